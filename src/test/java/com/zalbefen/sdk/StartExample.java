/*
 * Plays one round of optional register, then login and pay, and prints to standard error because
 * standard output is being captured.
 */
package com.zalbefen.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.text.TextUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start: plays the native game's part against the app under Robolectric and the stub
 * server. Not part of the test run: mvn -B test -Dtest=StartExample -Daccount=ID [-Didcard=NUMBER]
 * (with an ID card number the account is first registered with the real-name server).
 */
public class StartExample extends SdkTestBase {

    @Test
    public void play() throws Exception {
        String account = System.getProperty("account", "player1");
        String idCard = System.getProperty("idcard", "");
        if (!idCard.isEmpty()) {
            register(account, idCard);
        }
        login(account);
        // Waits at most 20 × 100 ms for the login result and pays even if none has arrived.
        for (int i = 0; i < 20 && !game().contains("loginResult"); i++) {
            Thread.sleep(100);
            idle();
        }
        call("pay", "{\"orderId\":\"order1\",\"userId\":\"" + account + "\",\"productId\":\"gems60\",\"coinNum\":600}");
        // Never null here, since the login dialog was an alert dialog; that one has no message, so
        // text appears only if pay opened a later one.
        CharSequence shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        System.err.println("The game got:\n" + game() + (!TextUtils.isEmpty(shown) ? "Dialog shown: " + shown + "\n" : ""));
    }
}
