package com.fenrorex.common;

import android.view.KeyEvent;

/**
 * Key codes of the device's hardware keys: A and B open the conversation, the intercom key the
 * intercom.
 */
public class CommonConfig {

    private static CommonConfig instance;

    private int keyACode = KeyEvent.KEYCODE_F1;
    private int keyBCode = KeyEvent.KEYCODE_F2;
    private int intercomKeyCode = KeyEvent.KEYCODE_F3;

    public static synchronized CommonConfig getInstance() {
        if (instance == null) {
            instance = new CommonConfig();
        }
        return instance;
    }

    public int getKeyACode() {
        return keyACode;
    }

    public int getKeyBCode() {
        return keyBCode;
    }

    public int getIntercomKeyCode() {
        return intercomKeyCode;
    }
}
