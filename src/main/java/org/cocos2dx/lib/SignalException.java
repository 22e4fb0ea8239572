package org.cocos2dx.lib;

/**
 * A native crash, carrying its minidump as text.
 */
public class SignalException extends Exception {
    public SignalException(String dump) {
        super(dump);
    }
}
