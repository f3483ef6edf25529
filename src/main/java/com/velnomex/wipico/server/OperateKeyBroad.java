/*
 * Forwards soft-keyboard input as broadcasts through the stored Context: write sends the text in
 * the key_value extra with a submit action, and delete sends a delete action with no extras.
 */
package com.velnomex.wipico.server;

import android.content.Context;
import android.content.Intent;

/**
 * 功能描述：软键盘操作类
 *
 */

public class OperateKeyBroad {

    private static OperateKeyBroad instance;

    private Context mContext;

    public OperateKeyBroad(Context context) {
        this.mContext = context;
    }

    /**
     * Lazily creates one shared instance; later calls return it and ignore their context argument.
     */
    public static OperateKeyBroad getInstance(Context context) {
        if (instance == null) {
            instance = new OperateKeyBroad(context);
        }
        return instance;
    }

    /**
     * 软键盘输入字符
     */
    public void write(String text) {
        Intent intent = new Intent();
        intent.setAction("com.keyboard.KEYBOARD_SUBMIT");
        intent.putExtra("key_value", text);
        mContext.sendBroadcast(intent);
    }

    /**
     * 软键盘删除字符
     */
    public void delete() {
        Intent intent = new Intent();
        intent.setAction("com.keyboard.KEYBOARD_DELETE");
        mContext.sendBroadcast(intent);
    }
}
