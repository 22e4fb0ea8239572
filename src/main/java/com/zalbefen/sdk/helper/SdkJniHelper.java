/*
 * Bridges the game engine and the channel SDK components. Each request method posts its work to
 * SDKCore's main thread and looks up the user or anti-addiction component from ComponentFactory on
 * every call. Login and pay outcomes return through onLoginToCocos and onPayToCocos, which pass
 * them to native methods. The isNormalLogin flag is set by login() and consumed by the login
 * callbacks, so only a login started here is forwarded. Optional calls such as pause, login state,
 * back press and real-name info are reached only when the user component's direct superclass name
 * has the matching suffix.
 */
package com.zalbefen.sdk.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.zalbefen.sdk.core.ComponentFactory;
import com.zalbefen.sdk.core.IAntiAddiction;
import com.zalbefen.sdk.core.IUser;
import com.zalbefen.sdk.core.IUserEx;
import com.zalbefen.sdk.core.IUserEx2;
import com.zalbefen.sdk.core.IUserEx3;
import com.zalbefen.sdk.core.LoginResult;
import com.zalbefen.sdk.core.PayParams;
import com.zalbefen.sdk.core.PayResult;
import com.zalbefen.sdk.core.RoleParams;
import com.zalbefen.sdk.core.SDKCore;
import com.zalbefen.sdk.util.JsonUtil;

public class SdkJniHelper {

    /**
     * Set on the main thread by login() and reset by both login callbacks, so a login callback
     * with no login() before it is not forwarded.
     */
    private static Boolean isNormalLogin = false;
    private static Boolean isLogin = false;
    /**
     * Assigned by init; showTipDialog posts to it, so init must run before any tip is shown.
     */
    private static Handler mHandler;

    public static void init(Handler hd){
        mHandler = hd;
    }

    private static void showTipDialog(String info){

        // obtainMessage makes mHandler the message's target, so sendToTarget hands the text to
        // that handler's handleMessage.
        Message message = mHandler.obtainMessage();
        message.obj = info;
        message.sendToTarget();
    }

    private static void initSDK() {

    }

    private static void exitSDK() {

        SDKCore.getInstance().runOnMainThread(new Runnable() {
        @Override
        public void run() {
                // Looked up on each call; if no component is registered under 1, exit is silently
                // skipped.
                IUser user = (IUser)ComponentFactory.getInstance().getComponent(1);
                if (user != null){
                    user.exit();
                }
            }
        });

    }

    private static void login(){
        SDKCore.getInstance().runOnMainThread(new Runnable() {
        	@Override
	        public void run() {
                // The flag is raised inside the runnable, so it is already set on the main thread
                // before the component's login starts.
                isNormalLogin = true;
                IUser user = (IUser)ComponentFactory.getInstance().getComponent(1);
                if (user != null){
	                user.login();
                }
             }
        });
    }

    private static void pay(final String payParam){
        SDKCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The JSON is parsed on the main thread inside the runnable, which is why payParam
                // is final and captured.
                PayParams data = (PayParams) JsonUtil.toObject(PayParams.class, payParam);
                SDKCore.getInstance().pay(data);
            }
        });
    }

    private static void antiAddictionQuery(){
        SDKCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IAntiAddiction antiAddiction =
                     (IAntiAddiction)ComponentFactory.getInstance().getComponent(3);
                if (antiAddiction != null){
                    antiAddiction.antiAddictionQuery();
                }
            }
        });
    }

    private static void antiAddictionRegister(){
        SDKCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                    IAntiAddiction antiAddiction =
                         (IAntiAddiction)ComponentFactory.getInstance().getComponent(3);
                    if (antiAddiction != null){
                        antiAddiction.antiAddictionRegister();
                    }
            }
        });

    }

    private static void submitRoleData(final String roleParam) {
        SDKCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null parse result skips submission without any error being reported.
                RoleParams data = (RoleParams) JsonUtil.toObject(RoleParams.class, roleParam);
                if (data != null){
                    IUser user = (IUser)ComponentFactory.getInstance().getComponent(1);
                    if (user != null){
                        user.submitRoleData(data);
                    }
                }
            }
        });

    }

    public static boolean onLoginToCocos(LoginResult callbackParams) {
        boolean result = false;

        // The real-name check runs first: a negative value shows the blocking dialog, clears the
        // flag and returns false even if a login was pending. A value of 16, mapped from -2,
        // passes the check.
        if (SdkJniHelper.getRealNameInfo() < 0){
            showUnrealNameError();
            isNormalLogin = false;
        }else{
            if (isNormalLogin){
                String channelId = callbackParams.getChannelId();
                String uid = callbackParams.getAccessId();
                String username = callbackParams.getUserName();
                String token  = callbackParams.getToken();
                // Hands the channel id, access id, user name and token to the engine; the flag is
                // then cleared so a repeated callback is not forwarded twice.
                loginResult(channelId, uid, username, token);
                isNormalLogin = false;
                SdkJniHelper.isLogin = true;
                result = true;
            }
        }

        return  result;
    }

    private native static void loginResult(String channelId, String uid, String username, String token);

    public static boolean onLoginToUnity(String obj, final LoginResult ret) {
        boolean result = false;

        // Unlike the Cocos path, this path applies no real-name check; it only consumes the flag
        // and marks the session as logged in.
        if (isNormalLogin){
            JsonUtil.toJson(LoginResult.class, ret);
            result = true;
            isNormalLogin = false;
            SdkJniHelper.isLogin = true;
        }
        return result;

    }

    public static void onPayToCocos(PayResult ret) {
        // Every pay result, successful or not, is serialized to JSON and handed to the native
        // payResult.
        String value = JsonUtil.toJson(PayResult.class, ret);
        payResult(value);
    }

    public static void onPayToUnity(String obj, PayResult ret) {
        JsonUtil.toJson(PayResult.class, ret);
    }

    private native static void payResult(String value);

    private static void gamePause(){

        SDKCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only the component's direct superclass is inspected, so the suffix test fails
                // for a class that inherits UserBaseEx through a further subclass.
                String baseClassName = ComponentFactory.getInstance().getComponent(1).getClass().getSuperclass().getName();
                if(baseClassName.endsWith("UserBaseEx")||baseClassName.endsWith("UserBaseEx2")){
						IUserEx user = (IUserEx)ComponentFactory.getInstance().getComponent(1);
						if (user != null){
												user.pause();
						}
				}
            }
        });

    }

    public static int getLoginState() {

        // Runs on the calling thread, not the main thread; returns 0 whenever the component's
        // superclass does not end with UserBaseEx2.
        String baseClassName = ComponentFactory.getInstance().getComponent(1).getClass().getSuperclass().getName();
				if(baseClassName.endsWith("UserBaseEx2")){
						IUserEx2 user = (IUserEx2)ComponentFactory.getInstance().getComponent(1);
						if (user != null){
								return user.getLoginState();
						}
				}
        return 0;
    }

    public static void logout() {
        SDKCore.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                IUser user = (IUser)ComponentFactory.getInstance().getComponent(1);
                if (user != null){
                    user.logout();
                }
            }
        });
    }

    public static void androidBackPressed()
				{
						// The class test runs on the calling thread, and only the back-press call
						// itself is posted to the main thread.
						String baseClassName = ComponentFactory.getInstance().getComponent(1).getClass().getSuperclass().getName();
						if (baseClassName.endsWith("UserBaseEx2")){
								SDKCore.getInstance().runOnMainThread(new Runnable() {
										@Override
										public void run() {
						IUserEx2 user = (IUserEx2) ComponentFactory.getInstance().getComponent(1);
						if (user != null) {
								user.androidBackPressed();
						}
										}
								});
						}
				}

    public native static void exitApp();

    public static void gameGoToTitle()
    {
        // Public entry that forwards to the private native goToTitle.
        SdkJniHelper.goToTitle();
    }

    private native static void goToTitle();

	public static String getFilesDir()
	{
		// Absolute path of the app's internal files directory, from the SDKCore context.
		return SDKCore.getInstance().getContext().getFilesDir().toString();
	}

	/** 不支持实名信息时返回 -1，-2 转换为 16 */
    public static int getRealNameInfo(){
		// Only a component whose direct superclass ends with UserBaseEx4 is asked; any other type
		// yields -1. A reported value of 17 passes through unchanged, while -1 makes
		// onLoginToCocos show the blocking dialog.
		String baseClassName = ComponentFactory.getInstance().getComponent(1).getClass().getSuperclass().getName();
		int realNameInfo;

		if (baseClassName.endsWith("UserBaseEx4")) {
				IUserEx3 user = (IUserEx3) ComponentFactory.getInstance().getComponent(1);
				realNameInfo = user != null && user.getRealNameInfo() == -2 ? 16 : user.getRealNameInfo();
		} else {
				realNameInfo = -1;
		}
		return realNameInfo;
	}

	/**错误弹窗*/
	public static void showUnrealNameError(){

		// Built on the main thread because the dialog needs the UI thread. It is not cancelable,
		// so only the button closes it, and that button only dismisses it. The message says the
		// account has no real-name verification and asks the player to verify or switch accounts.
		SDKCore.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(SDKCore.getInstance().getContext())
					.setMessage("该账号未实名，无法进行游戏。\n请进行实名认证，或者更换已实名认证账号。")
					.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(false).create();
				dialog.show();
			}
		});
	}
}
