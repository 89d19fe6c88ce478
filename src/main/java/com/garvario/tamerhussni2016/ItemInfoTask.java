package com.garvario.tamerhussni2016;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's SHOUTcast status from its server's /7.html on a background thread and
 * hands it to the listener on the UI thread; StreamMetadata.empty() when it cannot be read.
 */
final class ItemInfoTask extends AsyncTask<String, Void, StreamMetadata> implements CurrentTask {
    /**
     * Not final, because onCancelled drops it.
     */
    private ExtendedInfoListener listener;

    ItemInfoTask(ExtendedInfoListener extendedInfoListener) {
        this.listener = extendedInfoListener;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        try {
            URL status = new URL(new URL(urls[0]), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) status.openConnection();
            // A SHOUTcast server sends its status page only to browsers; others get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    page.write(buffer, 0, n);
                }
                // The page is the status line wrapped in HTML tags.
                return StreamMetadata.parse(page.toString("UTF-8").replaceAll("<[^>]*>", "").trim());
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return StreamMetadata.empty();
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata result) {
        // Null after a cancel, so a screen that has gone gets nothing.
        if (listener != null) {
            listener.onMetadataReceived(result);
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task's screen may have gone: no result reaches it.
        listener = null;
    }
}
