package com.garvario.tamerhussni2016;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of a playlist: each row (ids row_state and row_title) shows its track's title, and the
 * current track's row shows the playlist's state: play while Playing, pause while Paused or
 * Preparing. The state image is invisible on the other rows and while Stopped.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    /**
     * Not final, because setPlaylist swaps it; null shows an empty list.
     */
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    /** Shows another playlist. */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    /** The AudioItem at that index. */
    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, which stay stable because a playlist's rows never change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and every view in it is set below, so nothing from its last
        // track stays.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
        // getView is only reached when there are rows, so the playlist is not null here.
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item == null ? "" : item.getTitle());
        ImageView stateView = (ImageView) row.findViewById(R.id.row_state);
        // The state is read once, so both tests below use the same value.
        PlaybackState state = playlist.getState();
        if (playlist.isCurrentIndex(position) && state == PlaybackState.Playing) {
            stateView.setImageResource(android.R.drawable.ic_media_play);
            stateView.setVisibility(View.VISIBLE);
        } else if (playlist.isCurrentIndex(position) && (state == PlaybackState.Paused || state == PlaybackState.Preparing)) {
            stateView.setImageResource(android.R.drawable.ic_media_pause);
            stateView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the titles line up on every row.
            stateView.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
