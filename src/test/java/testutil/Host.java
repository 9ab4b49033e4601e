package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import store.jaldatia.StoreApp;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The host's part in a run: idling the main looper, starting requested activities, finding views. */
public final class Host {
    private Host() {
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    public static void until(BooleanSupplier condition) {
        // The deadline is checked only between polls, so a condition that never holds fails after
        // about 20 seconds. The failure message lists what Unity received, to show how far the run
        // got.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; Unity got " + UnityPlayer.messages);
            }
            // Idling runs the tasks queued on the main looper. The sleep gives other threads time
            // to post more tasks before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the n-th message to Unity (counting from 1) and returns it. */
    public static String unityMessage(int n) {
        // n counts from 1. With n of 0 or less the wait returns at once and the get below throws.
        until(() -> UnityPlayer.messages.size() >= n);
        return UnityPlayer.messages.get(n - 1);
    }

    /** The first view under root, depth first, that the test picks. */
    public static View find(View root, Predicate<View> pick) {
        if (pick.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), pick);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in the tree matches.
        return null;
    }

    /** Starts the next activity of this type that the app asked for, as Android would. */
    public static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Started intents for other activities, or with no component, are taken off the queue and
        // dropped. Each wait may take up to 20 seconds.
        do {
            until(() -> shadowOf(app).peekNextStartedActivity() != null);
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Installs the store app's services for the store's intents. */
    public static void bindStore(StoreApp store) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A bindService with one of these intents then connects to the store's own service
        // objects.
        app.setComponentNameAndServiceForBindServiceForIntent(StoreApp.LOGIN_INTENT, StoreApp.LOGIN_SERVICE, store.loginService);
        app.setComponentNameAndServiceForBindServiceForIntent(StoreApp.BILLING_INTENT, StoreApp.BILLING_SERVICE, store.billingService);
    }
}
