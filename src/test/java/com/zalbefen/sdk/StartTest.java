/*
 * Checks the app's wiring under Robolectric: which components ComponentFactory builds, how
 * activity lifecycle calls reach the SDK, and how SdkJniHelper's entry points answer the game,
 * including calls made without a login first. Results come from the captured game output,
 * MiCommplatform's log lines, toasts and private fields read by reflection.
 */
package com.zalbefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zalbefen.sdk.core.ComponentFactory;
import com.zalbefen.sdk.core.LoginResult;
import com.zalbefen.sdk.core.PayResult;
import com.zalbefen.sdk.helper.SdkJniHelper;
import com.zalbefen.sdk.mi.MIAntiAddiction;
import com.zalbefen.sdk.mi.MIPay;
import com.zalbefen.sdk.mi.MIUser;
import com.zalbefen.sdk.mi.MiAppApplication;
import com.zalbefen.sdk.realnamesdk.RealNameSdk;

import org.cocos2dx.lib.Cocos2dxApplication;
import org.cocos2dx.lib.SignalException;
import org.cocos2dx.lib.SignalHandler;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends SdkTestBase {

    @Test
    public void startCreatesComponentsAndHandsOnActivityCallbacks() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MiAppApplication);
        // Matches MiCommplatform.Init's log line, which is "Init " followed by MiAppInfo's text of
        // app id and orientation, so the orientation passed in is checked too.
        assertTrue(logged("Init app 2882303761500000001 horizontal"));
        assertTrue(ComponentFactory.getInstance().getComponent(1) instanceof MIUser);
        assertTrue(ComponentFactory.getInstance().getComponent(2) instanceof MIPay);
        assertTrue(ComponentFactory.getInstance().getComponent(3) instanceof MIAntiAddiction);
        // field() sees only fields declared by this object's own class.
        Object restriction = field(RealNameSdk.getInstance(), "mJuvenileRestriction");

        controller.pause();
        assertEquals(true, field(restriction, "isPaused"));
        controller.resume();
        assertEquals(false, field(restriction, "isPaused"));
        // Destroy follows pause and stop, keeping lifecycle order; the log line proves that
        // destroy reached MiCommplatform.
        controller.pause().stop().destroy();
        assertTrue(logged("onMainActivityDestory"));
    }

    @Test
    public void tipDialogShowsTheInfo() throws Exception {
        call("showTipDialog", "网络异常");
        // showTipDialog is expected to show a toast, and call() has already run the main looper so
        // the toast can be seen.
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesDirAndGoToTitleReachTheGame() throws Exception {
        assertEquals(activity.getFilesDir().toString(), SdkJniHelper.getFilesDir());
        // Called directly rather than through call(), so its output must be printed at once,
        // without any looper run.
        SdkJniHelper.gameGoToTitle();
        assertTrue(game().contains("goToTitle()"));
    }

    @Test
    public void realNameInfoGivesMinusTwoAsSixteen() {
        MIUser user = (MIUser) ComponentFactory.getInstance().getComponent(1);
        // Only -2 is turned into 16; -1 and 17 come back unchanged.
        user.setRealNameInfo(-2);
        assertEquals(16, SdkJniHelper.getRealNameInfo());
        user.setRealNameInfo(-1);
        assertEquals(-1, SdkJniHelper.getRealNameInfo());
        user.setRealNameInfo(17);
        assertEquals(17, SdkJniHelper.getRealNameInfo());
    }

    @Test
    public void stateCallsOfMIUserDoNothing() throws Exception {
        // The state is 0 before any login; the other two calls only have to return without
        // throwing.
        assertEquals(0, SdkJniHelper.getLoginState());
        call("gamePause");
        SdkJniHelper.androidBackPressed();
    }

    @Test
    public void loginResultThatNoLoginAskedForIsIgnored() {
        LoginResult result = new LoginResult("mi", "u1", "", "s1");
        // With no login in progress, both entries return false and nothing reaches the game.
        assertFalse(SdkJniHelper.onLoginToCocos(result));
        assertFalse(SdkJniHelper.onLoginToUnity("", result));
        assertFalse(game().contains("loginResult"));
    }

    @Test
    public void unityPairTakesOneLoginResultPerLogin() throws Exception {
        call("login");
        LoginResult result = new LoginResult("mi", "u1", "", "s1");
        assertTrue(SdkJniHelper.onLoginToUnity("", result));
        // A second result for the same login is refused; the pay call only has to return without
        // throwing.
        assertFalse(SdkJniHelper.onLoginToUnity("", result));
        SdkJniHelper.onPayToUnity("", new PayResult(true, "mi", "u1", "o1"));
    }

    @Test
    public void roleDataThatDoesNotParseIsDropped() throws Exception {
        // Cut-off JSON must be dropped before it reaches MiCommplatform.submitRoleData, which
        // would have logged it.
        call("submitRoleData", "{\"submitState\":");
        assertFalse(logged("submitRoleData"));
    }

    @Test
    public void crashHandOffAndCrashReportingApplication() {
        // A byte array and null must both end in SignalException; for the bytes, the message must
        // contain the asserted text.
        assertTrue(assertThrows(SignalException.class, () -> SignalHandler.signal(new byte[]{1, 2, 3})).getMessage().contains("AQID"));
        assertThrows(SignalException.class, () -> SignalHandler.signal(null));
        // onCreate of a plain Cocos2dxApplication must also run without throwing.
        new Cocos2dxApplication().onCreate();
    }
}
