/*
 * Gives each Robolectric test a freshly set-up MainActivity and swaps System.out so that what the
 * native side receives can be read back. It also offers helpers that drive SdkJniHelper by
 * reflection and query StubServer over HTTP. Before each test, two static fields are reset, and
 * System.out stays swapped until the After method puts it back. Helpers that trigger main-thread
 * work run the main looper afterwards, so dialogs, toasts and callbacks can be seen by the time
 * they return. The server, with every account and play time it records, lives for the whole run,
 * so all tests share its data.
 */
package com.zalbefen.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.zalbefen.sdk.core.ComponentFactory;
import com.zalbefen.sdk.helper.SdkJniHelper;
import com.zalbefen.sdk.myapplication.MainActivity;
import com.zalbefen.sdk.realnamesdk.HttpClient;
import com.zalbefen.sdk.realnamesdk.RealNameSdk;
import com.zalbefen.sdk.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub server once and the game's activity for each test, and reads what the native
 * game's stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String ADULT_ID = "110105199003071239";
    protected static final String MINOR_ID = "110105201506154562";
    /**
     * Must agree with REALNAME_URL in sdk_params.properties, because StubServer listens on that
     * URL's port and answers under its path.
     */
    protected static final String URL = "http://127.0.0.1:18765/realname";
    /**
     * Static so it outlives the per-test instances that JUnit creates; without it a second
     * StubServer.start would try to bind the same port again.
     */
    private static boolean serverStarted;
    /**
     * A new buffer comes with each test instance, so game() shows only the current test's output.
     */
    private final ByteArrayOutputStream gameOutput = new ByteArrayOutputStream();
    private PrintStream systemOut;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startGame() throws Exception {
        if (!serverStarted) {
            // The path is relative to the working directory, so it resolves only when the tests
            // run from the module's root folder.
            StubServer.start("src/main/assets/sdk_params.properties");
            serverStarted = true;
        }
        // each test gets new components for its own activity, as a new process would
        setStatic(ComponentFactory.class, "instance", null);
        setStatic(SdkJniHelper.class, "isNormalLogin", false);
        // Saved here and put back in restoreOut; everything printed from now on, including during
        // the activity's setup, goes to gameOutput.
        systemOut = System.out;
        System.setOut(new PrintStream(gameOutput, true));
        // setup() takes the activity through create, start and resume, so all of its start-up work
        // is done before the test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void restoreOut() {
        System.setOut(systemOut);
    }

    /** What the native game has received so far. */
    protected String game() {
        return gameOutput.toString();
    }

    /** Calls one of SdkJniHelper's static methods, as the game does through JNI. */
    protected static Object call(String name, Object... args) throws Exception {
        // Takes the first declared method with this name and argument count. Overloads that share
        // a count are not told apart, and getDeclaredMethods gives no fixed order. invoke unboxes
        // the arguments and wraps any exception thrown inside the method in
        // InvocationTargetException.
        for (Method m : SdkJniHelper.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object result = m.invoke(null, args);
                // Runs what the call posted to the main thread, such as a dialog or a toast,
                // before the test inspects it.
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    protected static void idle() {
        // Runs only the tasks already due on the main looper and does not wait for background
        // threads; await covers that case.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s and runs the main looper between polls, so results
        // posted from background threads get handled. The condition is checked first, so one that
        // is already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** Registers an account with the real-name server, as the entry dialog does. */
    protected static void register(String uid, String idCard) {
        // uid and idCard go into the JSON unescaped, so they must not contain quotes or
        // backslashes. The reply is not checked, so a rejected ID card leaves the account
        // unregistered without failing the test.
        HttpClient.doPost(URL, "{\"channelId\":\"mi\",\"openId\":\"" + uid + "\",\"name\":\"张三\",\"IDCard\":\"" + idCard + "\"}");
    }

    /** Logs in through SdkJniHelper as the game does, giving uid to the Xiaomi dialog. */
    protected void login(String uid) throws Exception {
        call("login");
        // The latest dialog must be the account dialog from MiCommplatform.miLogin, whose view is
        // a single EditText, or the casts fail. Pressing OK passes the trimmed text to the login
        // listener as the uid.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(uid);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The play seconds that the server holds for uid, or -1 when it holds none. */
    protected static int playTime(String uid) {
        try {
            // When the server holds no record, its data is an empty string, so getJSONObject
            // throws and the method returns -1; a failed request also ends in the catch.
            return new JSONObject(HttpClient.doGet(URL + "/playTime?projectId=security&channelId=mi&openId=" + uid))
                    .getJSONObject("data").getInt("playTime");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Waits until the play-time timer of uid has started and uploaded, then stops it. */
    protected static void stopPlayTimer(String uid) throws InterruptedException {
        // Any upload counts, including one left by an earlier test for the same uid, since the
        // server keeps play times for the whole run.
        await("play time upload", () -> playTime(uid) >= 0);
        Thread.sleep(300);
        RealNameSdk.getInstance().StopTimer();
    }

    /** Whether the Xiaomi stand-in logged a call containing text. */
    protected static boolean logged(String text) {
        return ShadowLog.getLogsForTag("MiCommplatform").stream().anyMatch(l -> l.msg.contains(text));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static Object field(Object target, String name) throws Exception {
        // Looks only at fields declared by the runtime class itself, so an inherited field gives
        // NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
