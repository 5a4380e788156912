/*
 * Static helper that shows a toast at once, with type passed as the toast duration.
 */
package com.zalnotix.xiangzhuapp.zhuitls;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void makeText(Context context, String msg, int type) {
        Toast.makeText(context, msg, type).show();
    }
}
