/*
 * User component that delegates login, logout, exit and role submission to the MISdk singleton,
 * and initializes it on construction. Because its superclass ends with UserBaseEx4, SdkJniHelper
 * queries it for real-name info. The UserBaseEx and UserBaseEx2 suffix checks do not match it, so
 * the pause, login-state and back-press paths there skip it.
 */
package com.zalbefen.sdk.mi;

import com.zalbefen.sdk.core.RoleParams;
import com.zalbefen.sdk.core.UserBaseEx4;

public class MIUser extends UserBaseEx4{

		public MIUser() {
				// MISdk.initSDK reads the SDKCore context, so that context must exist before this
				// component is built.
				initSDK();
		}

		public void initSDK(){

				MISdk.getInstance().initSDK();
		}

		@Override
		public void login() {
				MISdk.getInstance().login();
		}

		@Override
		public void logout() {
				MISdk.getInstance().logout();
		}

		@Override
		public void exit() {

				MISdk.getInstance().exit();
		}

		@Override
		public void pause() {

		}

		@Override
		public int getLoginState() {
				return 0;
		}

		@Override
		public void openUserCenter() {
		}

		@Override
		public void submitRoleData(RoleParams data) {

				MISdk.getInstance().submitRoleData(data);
		}

		@Override
		public void androidBackPressed(){
		}

		@Override
		public void querySkuCurrency(String skuDetails) {
		}
}
