package com.garvario.tamerhussni2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private DashboardActivity start() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private void choose(DashboardActivity dashboard, String className) {
        ListView list = dashboard.getListView();
        int position = java.util.Arrays.asList(DashboardActivity.CLASS_NAMES).indexOf(className);
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void listsEveryScreenAndTheStoreLink() {
        DashboardActivity dashboard = start();
        assertEquals(12, dashboard.getListAdapter().getCount());
        assertEquals("Playlist 1", dashboard.getListAdapter().getItem(0));
        assertEquals("Rate this app", dashboard.getListAdapter().getItem(11));
    }

    @Test
    public void storeLinkOpensTheStoreAppWhenOneAnswers() {
        DashboardActivity dashboard = start();
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        Intent market = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=com.garvario.tamerhussni2016"));
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(market, store);
        choose(dashboard, "Market70783");
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.garvario.tamerhussni2016", sent.getDataString());
    }

    @Test
    public void storeLinkFallsBackToTheWebPage() {
        DashboardActivity dashboard = start();
        choose(dashboard, "Market70783");
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=com.garvario.tamerhussni2016",
                sent.getDataString());
    }

    @Test
    public void aboutDialogShowsTheAppNameAndVersion() {
        AlertDialog dialog = AboutDialogFactory.createAboutDialog(start());
        dialog.show();
        assertEquals("About Playlists", shadowOf(dialog).getTitle().toString());
        TextView version = dialog.findViewById(R.id.app_version);
        assertEquals("Version 1.0", version.getText().toString());
    }
}
