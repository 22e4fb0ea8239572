/*
 * Unchecked exception whose message is the dump text passed in.
 */
package org.cocos2dx.lib;

/**
 * A native crash, carrying its minidump as text.
 */
public class SignalException extends RuntimeException {
    public SignalException(String dump) {
        super(dump);
    }
}
