/*
 * Copies text to the system clipboard and reads it back, trimming surrounding whitespace both
 * ways; clipboard text that is null is returned as an empty string.
 */
package com.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.ClipboardManager;

@SuppressLint("NewApi")
public class TextManager {


    public static void copyText(final Context context, String text){

        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text.trim());
    }
    /***
     * 粘贴服务
     */

    public static String pasteText(Context context){

        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cmb.getText() != null ?cmb.getText().toString().trim():"";
    }
}
