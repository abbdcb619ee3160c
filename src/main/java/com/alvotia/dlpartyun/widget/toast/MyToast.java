/*
 * Shows a custom toast with an icon and a message, built from the app's toast layout, centred and
 * shifted 70 dp down. getInstance lazily creates one shared instance with no context. Each
 * showToast call then fills the context, message and image fields and builds a fresh Toast, so
 * those fields only hold the values from the last call.
 */
package com.alvotia.dlpartyun.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.widget.utils.PixelFormat;

public class MyToast {
	Context context;
	String message;
	int image;
	TextView textMsg;
	ImageView imageView;
	public static MyToast myToast;

	public static MyToast getInstance() {

		if (myToast == null) {
			myToast = new MyToast();
		}

		return myToast;
	}

	public MyToast(Context context, String message, int image) {
		this.context = context;
		this.message = message;
		this.image = image;
	}

	public MyToast() {
		super();
	}

	public void showToast(Context cxt, String msg, int img) {
		message = msg;
		image = img;
		// Switches to the application context so no activity is held; a null argument makes the
		// method return without showing anything.
		context = cxt != null ? cxt.getApplicationContext() : null;
		try {
			if (context == null) {
				return;
			}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View viewToast = inflater.inflate(R.layout.toast_layout, null);

			imageView = (ImageView) viewToast.findViewById(R.id.toast_img);
			textMsg = (TextView) viewToast.findViewById(R.id.toast_text);
			imageView.setImageResource(image);
			textMsg.setText(message);

			Toast toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0,
					PixelFormat.formatDipToPx(context, 70));
			toast.setDuration(0);
			toast.setView(viewToast);
			toast.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
