/*
 * Keeps one shared progress dialog in a static field; showing replaces any visible dialog, and
 * cancelling dismisses it.
 */
package com.obvilix.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {
	private static ProgressDialog progressDialog;

	public static void showProgress(Context context) {
		// Cancel the visible dialog before the field is overwritten, or it could no longer be
		// reached.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		progressDialog = ProgressDialog.show(context, "", "操作正在进行, 请稍候 ...",
				true);
	}

	public static void cancelProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
}
