/*
 * Payment component that passes every pay request to the shared MISdk.
 */
package com.zalbefen.sdk.mi;

import com.zalbefen.sdk.core.PayBase;
import com.zalbefen.sdk.core.PayParams;

public class MIPay extends PayBase{

	@Override
	public void pay(PayParams data){

		MISdk.getInstance().pay(data);

	}
}
