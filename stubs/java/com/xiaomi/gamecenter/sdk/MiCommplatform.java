// Stand-in for the Xiaomi game SDK (sign-in, billing, exit), which no registry serves: only what
// this project calls.
// Login asks for an account id in a plain dialog; pay answers unpaid unless a test's own call to
// setPaid says otherwise; exit asks in a plain confirm dialog. Each call is logged under "MiCommplatform".
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.EditText;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    public static final int EXIT_CONFIRMED = 10001;
    public static final int EXIT_CANCELLED = 10000;
    public static final int LOGIN_CANCELLED = -12;
    public static final int PAY_NOT_PAID = -18004;
    private static MiCommplatform instance;
    private static boolean paid = false;

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        instance = new MiCommplatform();
        Log.i(TAG, "Init " + appInfo);
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** For tests only: whether miUniPay answers paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void onMainActivityCreate(Activity activity) {
        Log.i(TAG, "onMainActivityCreate");
    }

    public void onMainActivityDestory(Activity activity) {
        Log.i(TAG, "onMainActivityDestory");
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final EditText account = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle("Account id").setView(account).setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> listener.finishLoginProcess(0,
                        new MiAccountInfo(account.getText().toString().trim(), UUID.randomUUID().toString())))
                .setNegativeButton("Cancel", (dialog, which) -> listener.finishLoginProcess(LOGIN_CANCELLED, null))
                .show();
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay " + buyInfo + (paid ? " paid" : " unpaid"));
        listener.finishPayProcess(paid ? 0 : PAY_NOT_PAID);
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity).setMessage("Exit the game?").setCancelable(false)
                .setPositiveButton("Exit", (dialog, which) -> listener.onExit(EXIT_CONFIRMED))
                .setNegativeButton("Cancel", (dialog, which) -> listener.onExit(EXIT_CANCELLED))
                .show();
    }

    public void submitRoleData(Activity activity, RoleData data) {
        Log.i(TAG, "submitRoleData " + data);
    }
}
