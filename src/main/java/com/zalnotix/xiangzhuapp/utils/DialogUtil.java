/*
 * Keeps at most one loading dialog app-wide, held in a static field.
 */
package com.zalnotix.xiangzhuapp.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待网络数据的dialog
 */
public class DialogUtil {

	private static ProgressDialog dialog;

	public static void showDialog(Context context) {
		// Closes any earlier dialog first, so only the newest one is tracked.
		dismiss();
		dialog = ProgressDialog.show(context, null, "正在加载中.....");
	}

	public static void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Cleared so a later dismiss does nothing and the old dialog is no longer referenced.
			dialog = null;
		}
	}
}
