/*
 * Drives activities under Robolectric in the order the app starts them. launch starts the
 * package's launch intent and start builds and sets up one activity. follow builds every activity
 * started since the last call and destroys those that are finishing. start appends to controllers
 * and activities together, so the same index names the same activity in both lists, which rotate
 * relies on. waitFor alternates main-looper idling and follow until a condition holds.
 */
package com.xc.hdscreen.novicamkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app the way Android would under Robolectric: starts the manifest's launcher and builds
 * each activity the app starts, in order, letting the main looper and the network settle.
 */
public final class AppRunner {

    private final List<Activity> activities = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            // The intent must name a component; its class is loaded by name so any activity of the
            // app can be built.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup creates, starts and resumes the activity and makes it visible before it is
            // recorded.
            controllers.add(Robolectric.buildActivity(cls, intent).setup());
            Activity a = controllers.get(controllers.size() - 1).get();
            activities.add(a);
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds every activity started so far and destroys the finished ones, as Android does; returns the newest unfinished one. */
    public Activity follow() {
        // Finished activities are destroyed before new ones are built, so onDestroy runs for them
        // within this call.
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.destroy();
            }
        }
        Intent next;
        // Drains every started intent queued so far. Intents without a component have no class to
        // load and are dropped.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                start(next);
            }
        }
        return top();
    }

    /** Destroys every activity started, newest first: none outlives the test with its broadcast receivers. */
    public void close() {
        // Goes newest first; activities already destroyed by follow are skipped so none is
        // destroyed twice.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).destroy();
            }
        }
    }

    /** Turns the phone (e.g. "+land") and hands the change to the activity, as Android does. */
    public void rotate(Activity a, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Finds the controller by the activity's position in activities, so a must be an activity
        // returned by start.
        controllers.get(activities.indexOf(a)).configurationChange();
    }

    /** How many of the activities started are of cls and not finishing. */
    public int unfinished(Class<? extends Activity> cls) {
        int n = 0;
        for (Activity a : activities) {
            if (cls.isInstance(a) && !a.isFinishing()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Newest activity that is not finishing, or null when every one is finishing or none was
     * started.
     */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Idles the main looper and follows started activities until the condition holds (10 s at most). */
    public boolean waitFor(BooleanSupplier condition) {
        // 200 rounds with a 50 ms sleep make up the 10 s limit; the sleep gives other threads time
        // to post their work back.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as failed and restores the interrupt flag for the
                // caller.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
