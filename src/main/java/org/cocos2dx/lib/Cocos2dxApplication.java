/*
 * Application subclass marked for ACRA crash reporting; its onCreate only defers to the platform.
 */
package org.cocos2dx.lib;

import android.app.Application;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
    formKey = ""
)
public class Cocos2dxApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
