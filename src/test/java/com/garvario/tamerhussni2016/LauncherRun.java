package com.garvario.tamerhussni2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start under Robolectric, its host here: prints what the launcher shows and, with
 * -Dopen=ClassName, chooses that entry and prints what opens. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {
    @Test
    public void run() throws Exception {
        DashboardActivity launcher = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        System.out.println("== " + launcher.getTitle());
        print(launcher.getListAdapter());
        String open = System.getProperty("open");
        if (open == null || open.isEmpty()) {
            return;
        }
        int position = java.util.Arrays.asList(DashboardActivity.CLASS_NAMES).indexOf(open);
        shadowOf(launcher.getListView()).performItemClick(position);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            System.out.println("(nothing opened)");
        } else if (started.getComponent() == null) {
            System.out.println("-> " + started.getAction() + " " + started.getDataString());
        } else {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(
                    started.getComponent().getClassName());
            SystemHost host = new SystemHost();
            Activity activity = Robolectric.buildActivity(screen, started).setup().get();
            host.runStartedServices();
            System.out.println("== " + activity.getTitle());
            if (activity instanceof android.app.ListActivity) {
                print(((android.app.ListActivity) activity).getListAdapter());
            }
        }
    }

    private static void print(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            System.out.println((i + 1) + ". " + (item instanceof AudioItem ? ((AudioItem) item).getTitle() : item));
        }
    }
}
