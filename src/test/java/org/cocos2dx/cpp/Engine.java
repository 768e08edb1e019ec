/*
 * Stands in for the game engine, both for the tests and for the command line. launch restores
 * every non-final static field of AppActivity, Cocos2dxActivity, MobileAds and ConsentInformation
 * to the value captured when Engine was first loaded, and empties FileProvider's cache, so each
 * launch acts like a fresh process while files and SharedPreferences remain. invoke finds a static
 * helper of AppActivity by name and argument count through reflection; call also idles the main
 * looper so work the helper posted runs. main hands its arguments to the play test through a
 * system property; play launches, runs each line as a call and prints through report what the app
 * did since the previous report.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The game engine's part: Android launches AppActivity, then the game's C++ side calls its static
 * helpers by name, as JNI does, whatever their Java access. Run by the README's start command with
 * one argument a call, a helper's name and its arguments, e.g. "tweet hello".
 */
@RunWith(RobolectricTestRunner.class)
public class Engine {
    /** The static fields as a new process has them, taken before the first launch. */
    private static final Map<Field, Object> NEW_PROCESS = new HashMap<>();

    static {
        // Only these four classes are reset; static state in any other class carries over from one
        // launch to the next.
        for (Class<?> type : Arrays.asList(AppActivity.class, Cocos2dxActivity.class, MobileAds.class, ConsentInformation.class)) {
            for (Field field : type.getDeclaredFields()) {
                // Final statics are skipped because Field.set cannot write a static final field
                // even after setAccessible.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        // The stored value is the reference the field held, so an object kept in a
                        // static keeps whatever changes are made to its contents.
                        NEW_PROCESS.put(field, field.get(null));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** Launches AppActivity in a new process, as Android starts the launcher activity. */
    static AppActivity launch() throws Exception {
        for (Map.Entry<Field, Object> entry : NEW_PROCESS.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        // FileProvider keeps each authority's paths for the life of the process.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // setup() drives the activity through create, start, resume and making it visible.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs what startup posted to the main looper, such as the consent stubs' callbacks,
        // before a test reads any state.
        idle();
        return activity;
    }

    /** Calls a static helper as the engine's JNI does, without letting the main thread run. */
    static Object invoke(String name, String... args) throws Exception {
        for (Method method : AppActivity.class.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // The first static method with this name and argument count wins; if two overloads
            // share both, getDeclaredMethods order decides which one runs.
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) && types.length == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    // Only int and String parameters are supported: "bannerSetVisible 0" passes
                    // Integer 0 to an int parameter, a non-number there throws
                    // NumberFormatException, and any other type receives the String and makes
                    // invoke fail.
                    values[i] = types[i] == int.class ? Integer.valueOf(args[i]) : args[i];
                }
                method.setAccessible(true);
                // An exception thrown by the helper comes back wrapped in
                // InvocationTargetException.
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    /** Calls a static helper, then lets the main thread run what it posted. */
    static Object call(String name, String... args) throws Exception {
        Object answer = invoke(name, args);
        idle();
        return answer;
    }

    static void idle() {
        // Runs what is queued on the main looper, including tasks those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void main(String[] args) {
        System.setProperty("engine.calls", String.join("\n", args));
        Result result = JUnitCore.runClasses(Engine.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 1 if any failure was printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Indices into the log and shown-dialog lists of how far report has already printed, so each
     * item is printed once.
     */
    private int logs = 0;
    private int dialogs = 0;

    @Test
    public void play() throws Exception {
        AppActivity activity = launch();
        System.out.println("launched " + activity.getComponentName().flattenToShortString());
        report();
        // With no property set, the single empty line is skipped and play only launches.
        for (String line : System.getProperty("engine.calls", "").split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // {files} becomes the app's files directory, then the line splits on whitespace, so no
            // argument can contain a space; "lineDoImage {files}/share/shot.png" gives the helper
            // name and one path.
            String[] words = line.trim().replace("{files}", activity.getFilesDir().getPath()).split("\\s+");
            Object answer = call(words[0], Arrays.copyOfRange(words, 1, words.length));
            System.out.println("call " + line + " -> " + answer);
            report();
        }
    }

    /** Prints what the app did since the last report: its log, the activities it started and the dialogs it showed. */
    private void report() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logs < items.size(); logs++) {
            System.out.println("  log " + items.get(logs).tag + ": " + items.get(logs).msg);
        }
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so every started activity is
        // printed once and the queue ends empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  started action=" + intent.getAction() + " data=" + intent.getData()
                    + " type=" + intent.getType() + " extras=" + intent.getExtras());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            // Dialogs that are not AlertDialogs still advance the counter but are not printed.
            if (shown.get(dialogs) instanceof AlertDialog) {
                ShadowAlertDialog dialog = shadowOf((AlertDialog) shown.get(dialogs));
                System.out.println("  dialog " + dialog.getTitle() + ": " + dialog.getMessage());
            }
        }
    }
}
