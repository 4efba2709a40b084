/*
 * Shared test plumbing: resetting process state for the SDK's singletons, granting permissions,
 * waiting by driving the main looper, and finding dialogs, views and toasts. freshProcess starts
 * and resets SdkServer, then restart puts back every non-final static field of the STATEFUL
 * classes. Called alone, restart leaves the server as it is. await and idle advance the main
 * looper's clock, which is how the SDK's posted and delayed work runs here.
 */
package sdktest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * What every test needs: the SDK server stand-in, a fresh process state for the SDK's singletons,
 * waiting for background requests, and finding the screen that shows.
 */
public final class Sdk {
    /**
     * Every class whose mutable statics are put back between tests; a class left off this list
     * keeps its statics from the previous test.
     */
    private static final Class<?>[] STATEFUL = {
            garmevik.jedigames.platform.GarmeVikPlatform.class, garmevik.jedigames.platform.GarmeVikSDKBean.class,
            garmevik.jedigames.platform.GarmeVikLocalUser.class, garmevik.jedigames.platform.GarmeVikUtil.class,
            garmevik.jedigames.platform.GarmeVikFloatView.class, jedi.cabbagesdk.module.CabbageSDK.class,
            channel.garmevik.sdk.CabbageClientSDK.class, com.jedi.cabbagesdk.base.CabbageSDKAPP.class,
            jedi.cabbagesdk.module.conf.CabbageConf.class, org.cocos2dx.javascript.localPush.PushManager.class,
            org.cocos2dx.javascript.TTAd.RewardVideoManager.class, org.cocos2dx.javascript.AppActivity.class};
    /**
     * Maps each field to the value it held at the first restart call, and lasts for the whole test
     * JVM.
     */
    private static Map<Field, Object> pristine;

    private Sdk() {
    }

    /** Starts the server, forgets its data, and puts the SDK's static state back as a new process has it. */
    public static void freshProcess() throws Exception {
        SdkServer.start();
        SdkServer.reset();
        restart();
    }

    /** Puts the SDK's static state back as a new process has it; the server and settings stay. */
    public static void restart() throws Exception {
        // The first call records the values, so it must run before any SDK code has changed them.
        // f.get on a class not yet initialized runs its static initializer, so the snapshot holds
        // initializer values. Later calls write those values back.
        if (pristine == null) {
            pristine = new HashMap<>();
            for (Class<?> c : STATEFUL) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        pristine.put(f, f.get(null));
                    }
                }
            }
        } else {
            for (Map.Entry<Field, Object> e : pristine.entrySet()) {
                // References are put back, not copies, so a collection the SDK changed in place
                // stays changed.
                e.getKey().set(null, e.getValue());
            }
        }
        // The data helper's instance is not in the snapshot; a new one replaces it on every call.
        Field helper = garmevik.jedigames.platform.GarmeVikDataHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, new garmevik.jedigames.platform.GarmeVikDataHelper());
    }

    public static void grantAll() {
        // Grants phone state, storage and both location permissions up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        // The 10 s limit is wall time. Each round advances the looper by 50 ms of its own clock,
        // tests the condition, then sleeps 10 ms of real time so background threads can progress.
        // At least one 50 ms step always runs before the first check.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for this much of its clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The newest showing dialog of this class. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks newest first and accepts only dialogs still showing; returns null when none
        // matches.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    public static <T extends Dialog> T awaitDialog(Class<T> type) {
        // Looks the dialog up again after the wait, so the newest showing one is returned.
        await(type.getSimpleName(), () -> dialog(type) != null);
        return dialog(type);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Dialog dialog, String id) {
        return (V) dialog.findViewById(id(id));
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity activity, String id) {
        return (V) activity.findViewById(id(id));
    }

    /**
     * Looks the id up by name in the app's own package; getIdentifier returns 0 when no such id
     * exists.
     */
    public static int id(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /**
     * The view must be a TextView or a subclass of it, such as EditText.
     */
    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    public static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    /**
     * Text of the newest toast, or null when none has been shown.
     */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
