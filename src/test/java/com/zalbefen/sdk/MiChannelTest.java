/*
 * Runs the channel components through the SdkTestBase helpers, sending calls as the game would. It
 * then checks what reaches the game, the channel log, the dialogs and the process. Tests that
 * start a minor's play timer stop it at the end.
 */
package com.zalbefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.zalbefen.sdk.helper.SdkJniHelper;
import com.zalbefen.sdk.realnamesdk.RealNameSdk;
import com.zalbefen.sdk.realnamesdk.RealNameSimpleView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class MiChannelTest extends SdkTestBase {

    @Test
    public void adultLogsIn() throws Exception {
        register("adult1", ADULT_ID);
        login("adult1");
        // Matches only the start of the result line, so the token at its end may be any value.
        await("loginResult", () -> game().contains("loginResult(mi, adult1, , "));
        // In these tests ADULT_ID gives age 36 and MINOR_ID gives age 11.
        assertEquals(36, SdkJniHelper.getRealNameInfo());
    }

    @Test
    public void minorLogsInAndPlayTimeStarts() throws Exception {
        register("minor1", MINOR_ID);
        login("minor1");
        await("loginResult", () -> game().contains("loginResult(mi, minor1, , "));
        assertEquals(11, SdkJniHelper.getRealNameInfo());
        // A minor's login starts the play timer, whose first upload records a play time of 0 for
        // the account.
        await("play time upload", () -> playTime("minor1") == 0);
        stopPlayTimer("minor1");
    }

    @Test
    public void unverifiedAccountGetsTheDialogAndTheGameNothing() throws Exception {
        login("nobody1");
        // An account that never registered gets the alert, and no login result reaches the game.
        await("not-verified dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("该账号未实名"));
        assertFalse(game().contains("loginResult"));
    }

    @Test
    public void cancelledLoginGivesNothing() throws Exception {
        call("login");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The sleep and the idle let any late callback from the cancelled dialog run before
        // checking that nothing arrived.
        Thread.sleep(300);
        idle();
        assertFalse(game().contains("loginResult"));
    }

    @Test
    public void payReportsUnpaidThenPaidWithAmountInYuan() throws Exception {
        String order = "{\"orderId\":\"o1\",\"userId\":\"u1\",\"productId\":\"p1\",\"coinNum\":650,\"roleId\":\"r1\",\"serverId\":\"s1\"}";
        call("pay", order);
        // coinNum 650 is in fen; the log shows amount 6, so the value is cut to whole yuan.
        assertTrue(logged("order o1 amount 6 "));
        assertTrue(game().contains("payResult({\"isSuc\":false,\"channelId\":\"mi\",\"userId\":\"u1\",\"orderId\":\"o1\"})"));
        // Makes the next payment report success. It is reset in finally so that later tests see
        // unpaid again.
        MiCommplatform.setPaid(true);
        try {
            call("pay", order);
        } finally {
            MiCommplatform.setPaid(false);
        }
        assertTrue(game().contains("payResult({\"isSuc\":true,"));
    }

    @Test
    public void exitEndsTheProcessOnlyWhenConfirmed() throws Exception {
        // Cleared first so that a kill from an earlier test can't make the last assert pass.
        ShadowProcess.clearKilledProcesses();
        call("exitSDK");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        call("exitSDK");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void roleDataReachesXiaomiOnlyForCreateLoginAndLevelUp() throws Exception {
        // States 0 and 4 lie outside SUBMIT_STATE and must not be reported.
        for (int state = 0; state <= 4; state++) {
            call("submitRoleData", "{\"submitState\":" + state + ",\"roleId\":\"role" + state + "\",\"serverId\":7,\"serverName\":\"s7\"}");
        }
        assertFalse(logged("role role0"));
        assertTrue(logged("role role1 "));
        assertTrue(logged("role role2 "));
        assertTrue(logged("role role3 "));
        assertFalse(logged("role role4"));
        // The numeric serverId and its name are used for both the server and the zone.
        assertTrue(logged("server 7 s7 zone 7 s7"));
        SdkJniHelper.logout();
    }

    @Test
    public void antiAddictionQuerySetsTheAgeOfARegisteredAccount() throws Exception {
        register("anti1", ADULT_ID);
        // Sets the account that antiAddictionQuery reads, as a login would.
        RealNameSdk.getInstance().SetUserId("anti1", "mi");
        call("antiAddictionQuery");
        await("age", () -> SdkJniHelper.getRealNameInfo() == 36);
    }

    @Test
    public void antiAddictionQueryForAnUnregisteredAccountRegistersThroughTheDialog() throws Exception {
        RealNameSdk.getInstance().SetUserId("anti2", "mi");
        call("antiAddictionQuery");
        // anti2 was never registered, so the query opens the entry dialog; filling it in with
        // MINOR_ID registers age 11.
        await("entry dialog", () -> latestDialog() instanceof RealNameSimpleView && latestDialog().isShowing());
        ((EditText) latestDialog().findViewById(com.zalbefen.sdk.realnamesdk.R.id.til_idCardNum)).setText(MINOR_ID);
        ((EditText) latestDialog().findViewById(com.zalbefen.sdk.realnamesdk.R.id.til_name)).setText("李四");
        latestDialog().findViewById(com.zalbefen.sdk.realnamesdk.R.id.ok).performClick();
        await("age", () -> SdkJniHelper.getRealNameInfo() == 11);
        // Registering a minor starts the play timer, so it is stopped here.
        stopPlayTimer("anti2");
    }

    @Test
    public void antiAddictionRegisterOpensTheEntryDialog() throws Exception {
        call("antiAddictionRegister");
        // The dialog opens synchronously, so no await is needed.
        assertTrue(latestDialog() instanceof RealNameSimpleView && latestDialog().isShowing());
    }
}
