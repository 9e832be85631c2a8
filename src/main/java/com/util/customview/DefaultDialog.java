package com.util.customview;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialog DefaultDialogBuilder fills; type 0 is the plain alert dialog.
 */
public class DefaultDialog extends AlertDialog {

	/**
	 * Every type gives the same AlertDialog on the given context.
	 */
	public DefaultDialog(Context context, int type) {
		super(context);
	}
}
