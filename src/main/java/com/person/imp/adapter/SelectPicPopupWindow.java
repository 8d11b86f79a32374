package com.person.imp.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.melnetix.learnword.R;

/**
 * Bottom sheet for the avatar: take a photo, pick one, or cancel. The two choices go to the
 * caller's listener; cancel and a touch outside the sheet close it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Context context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View menuView = inflater.inflate(R.layout.layout_pupdailog, null);
		Button takePhotoBtn = (Button) menuView.findViewById(R.id.takePhotoBtn);
		Button pickPhotoBtn = (Button) menuView.findViewById(R.id.pickPhotoBtn);
		Button cancelBtn = (Button) menuView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		takePhotoBtn.setOnClickListener(itemsOnClick);
		pickPhotoBtn.setOnClickListener(itemsOnClick);
		this.setContentView(menuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimationPreview);
		// A half-transparent background; with it a touch outside the window closes it too.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
