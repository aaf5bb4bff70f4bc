package com.norvilix.gpsinstaller;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows a message as a centred long toast, as the other screens do.
 */
public class ShowToast {

	public ShowToast(Context context) {
	}

	public void PrintMessage(String message, Context context) {
		Toast t1 = Toast.makeText(context, message, Toast.LENGTH_LONG);
		t1.setGravity(Gravity.CENTER, 0, 0);
		t1.show();
	}
}
