/*
 * Shows a single centered loading dialog with an animated image. createDialog keeps the dialog in
 * a static field, cancelling any earlier one before it builds and shows a new one.
 * onWindowFocusChanged starts the image's frame animation once the window has focus.
 */
package com.brilanix.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brilanix.R;

/**
 * @ClassName: CustomeProgressDialog
 * @Description: show loading dialog
 * 
 */
public class CustomeProgressDialog extends Dialog {
	/**
	 * Shared by all callers, so at most one dialog made by createDialog is open at a time.
	 */
	private static CustomeProgressDialog customeProgressDialog = null;
	private Context context = null;

	public CustomeProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomeProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomeProgressDialog createDialog(Context context) {
		if (customeProgressDialog != null) {
			customeProgressDialog.cancel();
		}
		customeProgressDialog = new CustomeProgressDialog(context,
				R.style.CustomProgressDialog);
		customeProgressDialog.setContentView(R.layout.customprogressdialog);
		// Gravity is written straight into the window's attribute object; the setAttributes call
		// below applies it together with the dim change.
		customeProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		Window window = customeProgressDialog.getWindow();  
		WindowManager.LayoutParams params = window.getAttributes();  
		params.dimAmount = 0; // no dimming behind the dialog
		window.setAttributes(params);

		customeProgressDialog.show();

		return customeProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Guard for focus changes that come before createDialog has built the shared dialog.
		if (customeProgressDialog == null) {
			return;
		}

		ImageView imageView = (ImageView) customeProgressDialog
				.findViewById(R.id.loadingImageView);
		// The loading image's background must be an AnimationDrawable or this cast fails. Starting
		// it here rather than at creation waits until the window is shown.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	public CustomeProgressDialog setTitile(String strTitle) {
		return customeProgressDialog;
	}

	public CustomeProgressDialog setMessage(String strMessage) {
		return customeProgressDialog;
	}
}
