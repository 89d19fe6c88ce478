package com.garvario.tamerhussni2016;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
    @Test
    public void theShareItemOfAScreensMenuHoldsItsShareIntent() throws Exception {
        SystemHost host = new SystemHost();
        Audio77524 screen = Robolectric.buildActivity(Audio77524.class).setup().get();
        host.runStartedServices();
        screen.openOptionsMenu();
        SystemHost.idle();

        // The provider hands the intent to ActionBarSherlock's chooser model of the history file.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getMethod("get", android.content.Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent shared = (Intent) getIntent.invoke(get.invoke(null, screen, "share_history.xml"));
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(screen.getString(R.string.listening_to, screen.getTitle()),
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
