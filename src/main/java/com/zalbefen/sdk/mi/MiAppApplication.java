/*
 * Initializes MiCommplatform when the process starts, using the app id, key and orientation read
 * by reflection from the app's BuildConfig class.
 */
package com.zalbefen.sdk.mi;

import android.app.Application;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.util.List;

public class MiAppApplication extends Application {

		public static MiAppInfo appInfo;
		public void onCreate() {

				super.onCreate();

				String appid = "";
				String appkey = "";
				String orientation = "";
				try {

						// Reflection lets this module build without a compile-time dependency on
						// the app's BuildConfig. Because the fields are static, the object passed
						// to get is ignored. If reading fails, the values keep their initial
						// contents and initialization still goes ahead.
						Class buildConfigClass = Class.forName("com.zalbefen.sdk.myapplication.BuildConfig");
						appid = buildConfigClass.getField("APP_ID").get(buildConfigClass).toString();
						appkey = buildConfigClass.getField("APP_KEY").get(buildConfigClass).toString();
						orientation = buildConfigClass.getField("ORIENTATION").get(buildConfigClass).toString();

				} catch (Exception e) { 
						e.printStackTrace();
				}

				ScreenOrientation mOrientation = ScreenOrientation.horizontal;
				// Only the exact string "landscape" selects horizontal. Any other value, including
				// one left by a failed read, selects vertical.
				if( orientation.equals("landscape") ){
						mOrientation = ScreenOrientation.horizontal;
				}else{
						mOrientation = ScreenOrientation.vertical;
				}

				appInfo = new MiAppInfo();
				appInfo.setAppId(appid);
				appInfo.setAppKey(appkey);
				appInfo.setOrientation(mOrientation);

				// Both listener callbacks are empty, so neither the splash end nor the init result
				// is acted on here.
				MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {

								@Override
								public void onMiSplashEnd() {

								}

								@Override
								public void finishInitProcess(List<String> list, int code) {

								}
				});
		}
}
