package com.garvario.tamerhussni2016;

/**
 * One SHOUTcast status line (the body of the server's /7.html):
 * "current,status,peak,max,unique,bitrate,songtitle".
 */
final class StreamMetadata {
    /**
     * All counts are zero and status 0 reads as offline. empty() returns this one instance, so an
     * identity check finds it.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    private StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * Reads a status line; the song title is the rest of the line and may hold commas. Throws
     * NumberFormatException or ArrayIndexOutOfBoundsException for anything else.
     */
    static StreamMetadata parse(String line) {
        // The limit of 7 keeps commas inside the title: "3,1,9,100,5,128,A, B" gives the title "A,
        // B". A line with fewer than seven fields fails on the missing index.
        String[] values = line.split(",", 7);
        return new StreamMetadata(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
                Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6]);
    }

    /** The shared "no metadata" result; callers compare with ==. */
    static StreamMetadata empty() {
        return EMPTY;
    }

    /** 0 when the stream's source is offline. */
    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    /** In kbit/s. */
    int getBitrate() {
        return bitrate;
    }

    /** The title now playing, never null. */
    String getSongTitle() {
        return songTitle;
    }
}
