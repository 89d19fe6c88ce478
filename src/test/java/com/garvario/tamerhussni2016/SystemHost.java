package com.garvario.tamerhussni2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the Android system's part under Robolectric, for the tests and the start command: it
 * creates the app's two bound services and answers bindService with their binders, and runs the
 * services the app starts (a bound service's onStartCommand, an IntentService's onHandleIntent),
 * delivering the broadcasts in between.
 */
final class SystemHost {
    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> bound = new HashMap<String, Service>();

    SystemHost() {
        // Robolectric's MediaPlayer plays only described sources: every track lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        bind(AudioCacheService.class);
        bind(AudioService.class);
    }

    private void bind(Class<? extends Service> type) {
        Service service = Robolectric.buildService(type).create().get();
        bound.put(type.getName(), service);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                service.onBind(new Intent()));
        // The last default answers every bind; the cache's START intent gets its own answer.
        Intent cacheStart = new Intent("com.garvario.tamerhussni2016.AudioCache.action.START", null, app, type);
        if (type == AudioCacheService.class) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheStart,
                    new ComponentName(app, type), service.onBind(cacheStart));
        }
    }

    /** The bound instance of AudioService or AudioCacheService. */
    <T extends Service> T get(Class<T> type) {
        return type.cast(bound.get(type.getName()));
    }

    /** Runs every service the app has started, in order, until none is left. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void runStartedServices() throws Exception {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class type = Class.forName(intent.getComponent().getClassName());
            Service service = bound.get(type.getName());
            if (service != null) {
                service.onStartCommand(intent, 0, 1);
            } else if (IntentService.class.isAssignableFrom(type)) {
                IntentService intentService = (IntentService) Robolectric.buildIntentService(type, intent)
                        .create().get();
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(intentService, intent);
            } else {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
