/*
 * Builds a centred loading dialog from a theme and a layout. It starts the frame animation when
 * the dialog gains window focus and stops it when focus is lost. setMessage changes the text shown
 * beneath the picture.
 */
package com.community.imp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetix.learnword.R;

/**
 * Borderless loading dialog: a turning picture (progress_round) above a short message.
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * This is private, so dialogs come only from createDialog, which sets the content view that
	 * the later findViewById calls rely on.
	 */
	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		// Changes the window attributes after setContentView, placing the dialog in the middle of
		// the screen.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	/**
	 * The frames of progress_round run only while the dialog has the focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		// The cast requires the background of loadingImageView to be an AnimationDrawable.
		AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
		if (hasFocus) {
			animation.start();
		} else {
			animation.stop();
		}
	}

	public void setMessage(String strMessage) {
		// Relies on the layout set in createDialog to contain id_tv_loadingmsg.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
	}
}
