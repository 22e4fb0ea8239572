/*
 * Encodes a native crash minidump as Base64 and throws it inside a SignalException; setup and the
 * test crash are native methods.
 */
package org.cocos2dx.lib;

import android.util.Base64;

public class SignalHandler {
    public static void signal(byte[] minidump) {
	String dump = null;
	try {
	    dump = Base64.encodeToString(minidump, Base64.DEFAULT);
	} catch (Exception ex) {
	    // If encoding fails, the exception's text is thrown in place of the dump.
	    dump = ex.toString();
	}
	throw new SignalException("\n"+dump);
    }

    public static native void setup(String dirpath);
    public static native void testSIGSEGV();
}
