/*
 * Starts screens by routing intents through ActivityDispatcher. launchIntent wraps a ready-made
 * intent, while launchActivityByName resolves a class in the app's package. An activity class is
 * started with an intent; any other class is instantiated and has its runIntent methods called
 * directly.
 */
package com.garvario.tamerhussni2016;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class IntentLauncher {
    public static void launchIntent(Activity activity, Intent intent) {
        // The returned instance is not kept, and dispatch is then called statically with the
        // intent wrapped in an ActivityIntent.
        ActivityDispatcher.getInstance();
        ActivityDispatcher.dispatch(activity, new ActivityIntent(activity, intent));
    }

    public static void launchActivityByName(Activity activity, String className, String label) {
        // The name is resolved relative to the app's package; for example, package "com.example"
        // and className "Settings" give "com.example.Settings".
        String fullClassName = activity.getPackageName() + "." + className;

        try {
            Class<Activity> activityClass = Activity.class;
            Class<?> targetClass = Class.forName(fullClassName);
            // A non-activity class is created through its no-argument constructor, and every
            // declared method named runIntent is called with the activity. An exception thrown
            // inside runIntent is caught, and the loop moves on.
            if (!activityClass.isAssignableFrom(targetClass)) {

                Object instance = targetClass.newInstance();
                for (Method m : targetClass.getDeclaredMethods()) {
                    if (m.getName().equals("runIntent")) {
                        try {
                            m.invoke(instance, activity);
                        } catch (InvocationTargetException e) {
                        }
                    }
                }

            } else {

                Intent intent = new Intent(activity, targetClass);
                // With FLAG_ACTIVITY_CLEAR_TOP, if the activity is already in the task, the
                // activities above it are finished instead of a new copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityDispatcher.getInstance();
                ActivityDispatcher.dispatch(activity, new ActivityIntent(activity, intent));

            }
        } catch (ClassNotFoundException e) {
            // An unknown class, a failed construction or an inaccessible member ends the call
            // without starting anything.
            String logMessage = "Unknown class '" + fullClassName + "' for '" + label + "' activity.";
        } catch (InstantiationException | IllegalAccessException e) {
        }
    }
}
