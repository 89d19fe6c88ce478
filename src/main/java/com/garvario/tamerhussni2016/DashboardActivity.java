package com.garvario.tamerhussni2016;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's start: lists the playlist screens and the store link, and opens the chosen one by its
 * class name. A screen that is not in the build is skipped by IntentLauncher without a message.
 */
public class DashboardActivity extends SherlockListActivity {
    /**
     * CLASS_NAMES and LABELS are parallel arrays. The row at a position opens the class at the
     * same position, so both must keep the same order and length.
     */
    static final String[] CLASS_NAMES = { "Audio77518", "Audio77519", "Audio77520", "Audio77521",
            "Audio77522", "Audio77524", "Audio77576", "Audio77583", "Audio77586", "Audio77590",
            "Audio77592", "Market70783" };
    private static final int[] LABELS = { R.string.audio77518_label, R.string.audio77519_label,
            R.string.audio77520_label, R.string.audio77521_label, R.string.audio77522_label,
            R.string.audio77524_label, R.string.audio77576_label, R.string.audio77583_label,
            R.string.audio77586_label, R.string.audio77590_label, R.string.audio77592_label,
            R.string.dashboard_rate_app };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Labels are resolved here, so the rows show the strings of the current locale.
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            labels[i] = getString(LABELS[i]);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The row's shown label is passed along with the class name.
        IntentLauncher.launchActivityByName(this, CLASS_NAMES[position],
                (String) getListAdapter().getItem(position));
    }
}
