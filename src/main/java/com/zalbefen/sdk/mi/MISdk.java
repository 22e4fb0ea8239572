/*
 * Wraps MiCommplatform for login, payment, role submission and exit, with RealNameSdk handling
 * anti-addiction. The class is a lazily created singleton. initSDK must run first because it
 * captures the activity context that every later call passes to MiCommplatform, and it also starts
 * RealNameSdk and the lifecycle hooks. Login goes from sdkLogin to a background getUserInfo, which
 * verifies the session with a signed POST. On success it records real-name data on the user
 * component and reports a LoginResult to SDKCore. Payment builds a MiBuyInfo and reports every
 * outcome through SDKCore.onPayResult.
 */
package com.zalbefen.sdk.mi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalbefen.sdk.core.ComponentFactory;
import com.zalbefen.sdk.core.IActivityListener;
import com.zalbefen.sdk.core.LoginResult;
import com.zalbefen.sdk.core.PayParams;
import com.zalbefen.sdk.core.PayResult;
import com.zalbefen.sdk.core.RoleParams;
import com.zalbefen.sdk.core.SDKCore;
import com.zalbefen.sdk.realnamesdk.HttpClient;
import com.zalbefen.sdk.realnamesdk.RealNameSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;

public class MISdk {
		/**
		 * Null until initSDK runs; every MiCommplatform call here uses it.
		 */
		private Activity mContext;
		public static MiAppInfo appInfo;
		private static MISdk instance;
		public static MISdk getInstance(){

				if (instance == null){
						// Created on the first call and reused afterwards.
						instance = new MISdk();
				}
				return instance;
		}

		public void initSDK(){

				mContext = SDKCore.getInstance().getContext();

				// The real-name URL and project name come from the SDK params.
				RealNameSdk.getInstance().initSDK(mContext, SDKCore.getInstance().getSDKParams().getString("REALNAME_URL"), SDKCore.getInstance().getSDKParams().getProjectName(),true );

				// Paired with onMainActivityDestory in the onDestroy hook registered below.
				MiCommplatform.getInstance().onMainActivityCreate(mContext);

				//注册activity的监听，
				SDKCore.getInstance().setActivityCallback(new IActivityListener() {

						@Override
						public void onNewIntent(Intent intent){}
						@Override
						public void onStop(){}

						@Override
						public void onDestroy(){

								MiCommplatform.getInstance().onMainActivityDestory(mContext);

						}

						@Override
						public void onResume(){
								// Resume and pause are forwarded so RealNameSdk follows the
								// activity lifecycle.
								RealNameSdk.getInstance().onResume();
						}
						@Override
						public void onPause(){
								RealNameSdk.getInstance().onPause();
						}

						@Override
						public void onActivityResult(int requestCode, int resultCode, Intent intent){}

						@Override
						public void onExit(){

						}

						@Override
						public void onRestart(){}
						@Override
						public void onBackPressed(){}
				});
		}

		/**
		 * 登陆游戏
		 */
		public void login(){

				sdkLogin();
		}

		/**
		 * 注销登录
		 */
		public void logout(){
		}

		/**
		 * 支付
		 * @param data
		 */
		public void pay(final PayParams data){
				sdkPay(data);
		}

		/**
		 * 游戏提交角色信息的接口
		 * @param params
		 */
		public void submitRoleData(final RoleParams params){
				// Only the create-role, login and level-up states are submitted; any other state
				// is ignored. serverId and serverName fill both the server fields and the zone
				// fields.
				if ( params.submitState == RoleParams.SUBMIT_STATE.SUBMIT_STATE_CREATEROLE.toNumber()
						 || params.submitState == RoleParams.SUBMIT_STATE.SUBMIT_STATE_LOGIN.toNumber()
						 || params.submitState == RoleParams.SUBMIT_STATE.SUBMIT_STATE_LEVELUP.toNumber()
				   ){

						RoleData data = new RoleData();
						data.setLevel(String.valueOf(params.roleLevel));
						data.setRoleId(params.roleId);
						data.setRoleName(params.roleName);
						data.setServerId(String.valueOf(params.serverId));
						data.setServerName(params.serverName);
						data.setZoneId(String.valueOf(params.serverId));
						data.setZoneName(params.serverName);
						MiCommplatform.getInstance().submitRoleData(mContext, data);
				}
		}

		/**
		 * 退出游戏界面
		 */
		public void exit(){

				MiCommplatform.getInstance().miAppExit(mContext, new OnExitListner() {
								@Override
								public void onExit(int code) {
										// Any other code leaves the process running.
										if (code == 10001){
											//点击退出按钮进行游戏退出操作
											android.os.Process.killProcess(android.os.Process.myPid());
										}
								}
				});
		}

		private void sdkLogin(){

				try {
						MiCommplatform.getInstance().miLogin(mContext, new OnLoginProcessListener() {
										@Override
										public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
												// Only code 0 goes on to server verification. Any
												// other code ends the flow with no LoginResult, so
												// the game gets no login callback.
												switch (code) {
														case 0: // 登陆成功
																String uid = miAccountInfo.getUid();
																String session = miAccountInfo.getSessionId();
																getUserInfo(session,uid);
																break;
														default:
																break;
                                                    }
                                                }
                                            });
                } catch (Exception e)
                {
                        // A throw from miLogin is only printed, and no result is reported.
                        e.printStackTrace();
                }
		}

		private void sdkPay(final PayParams data)
		{
				try {

					final MiBuyInfo miBuyInfo = new MiBuyInfo();
					miBuyInfo.setCpOrderId(data.orderId);
					// Game user id, product id and extension joined by commas, e.g. "u1,p9,ext".
					miBuyInfo.setCpUserInfo(data.userId + "," + data.productId + "," + data.extension);
					// The cast truncates toward zero, so a coinNum of 650 gives 6.5, which becomes
					// 6.
					miBuyInfo.setAmount((int)(data.coinNum * 0.01f));  // 金额转换为元

					final Bundle mBundle = new Bundle();
					mBundle.putString("lv", String.valueOf(data.roleLevel));
					// partyName is always empty, and the serverName slot receives serverId.
					mBundle.putString("partyName", "");
					mBundle.putString("roleName", data.roleName);
					mBundle.putString("roleId", data.roleId);
					mBundle.putString("serverName", data.serverId);
					miBuyInfo.setExtraInfo(mBundle);
					MiCommplatform.getInstance().miUniPay(mContext,miBuyInfo,new OnPayProcessListener() {
									@Override
									public void finishPayProcess(int code) {
														// Only code 0 counts as success. Every code still
														// produces a PayResult with the channel id, user id
														// and order id.
														boolean isSuc = false;
														switch (code)
														{
																case 0:
																isSuc = true;
																break;
																default:
																break;
														}
														SDKCore.getInstance().onPayResult(new PayResult(isSuc,
														SDKCore.getInstance().getSDKParams().getChannelId(),
														data.userId,
														data.orderId));

									}
					});
				}catch(Exception e)
				{
						e.printStackTrace();
						// The failure result is also sent when building or starting the payment
						// throws, so the caller always gets a pay result.
						SDKCore.getInstance().onPayResult(new PayResult(false,
										SDKCore.getInstance().getSDKParams().getChannelId(),
										data.userId,
										data.orderId));
				}
		}

		public void getUserInfo(final String session,final String uid)
		{
			// The HTTP verification runs on its own thread because Android disallows network
			// access on the main thread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try
					{
                        //拼接 appId/session/uid 并用 HmacSHA1 生成 signature
						String signContent = String.format("appId=%s&session=%s&uid=%s",
													   SDKCore.getInstance().getSDKParams().getAppId(), session, uid);
						String signStr = HmacSHA1Encryption.HmacSHA1Encrypt(signContent,
																			SDKCore.getInstance().getSDKParams().getString("PRIVATE_KEY"));
						// A null or empty signature aborts the login with no result reported.
						if(signStr==null || signStr.equals("")){
							return;
						}
						
						// The signature covers exactly signContent, so the posted fields must stay in
						// the same order and form.
						String postStr = signContent + "&signature=" + signStr;
	
						String postResultStr = HttpClient.doPost(SDKCore.getInstance().getSDKParams().getString("LOGIN_VALIDATE_URL"),postStr);
						Log.d("MISDK","postResutlStr:" + postResultStr);
	
						JSONObject json = new JSONObject(postResultStr);
						// Only an errcode of 200 continues; any other response is logged and no
						// login result is sent.
						if (json.has("errcode") && json.getInt("errcode") == 200)
						{
							// Any running timer is stopped before the new account is set.
							RealNameSdk.getInstance().StopTimer();
							// The real-name library keeps the account for the anti-addiction calls.
							RealNameSdk.getInstance().SetUserId(uid,SDKCore.getInstance().getSDKParams().getChannelId());
	
							// The LoginResult at the end of this block is sent only when the
							// response contains "adult"; without it the login produces no
							// callback.
							if(json.has("adult")){
								// This assumes component 1 is an MIUser; a failed cast is caught
								// below and no result is sent.
								MIUser user = (MIUser)ComponentFactory.getInstance().getComponent(1);
								// 407 takes the response's age or 18. 408 takes the response's age
								// or 17, registers the user with RealNameSdk and starts its timer.
								// 409 stores -1. Any other value stores nothing but still reports
								// the login.
								switch(json.getInt("adult")){
									case 407:{
										if(json.has("age")){
											int age = json.getInt("age");
											user.setRealNameInfo(age);
										}else{
	
											user.setRealNameInfo(18);
										}
									} break;
									case 408:{
										int age = 17;
										if(json.has("age")){
											age = json.getInt("age");
										}
										user.setRealNameInfo(age);

										RealNameSdk.getInstance().setUserInfo(uid,SDKCore.getInstance().getSDKParams().getChannelId(),age);
	
										RealNameSdk.getInstance().StartTimer();
	
									} break;
	
									case 409:{
										user.setRealNameInfo(-1);
	
									} break;
								}
	
							// The user name is empty, and the session id serves as the token.
							SDKCore.getInstance().onLoginResult(new LoginResult(SDKCore.getInstance().getSDKParams().getChannelId(),uid, "", session));
	
	
							}
	
						} else {
							Log.e("MISDK","postResutlStr:" + postResultStr);
						}
					} 
					catch (Exception e) 
					{
						// A network error, a JSON error or a cast error is only printed, and no
						// login result is sent.
						e.printStackTrace();
					}
				}
			});
			thread.start();

		}
}
