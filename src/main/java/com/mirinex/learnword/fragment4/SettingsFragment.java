/*
 * Fragment for the learning settings, backed by the private "learnSetting" preferences.
 * onCreateView inflates the layout and opens the preferences before initViews. initViews fills the
 * word-book and daily-count labels from stored indexes and registers the fragment as click
 * listener on five rows. onClick shows a single-choice dialog for the two indexed settings. For
 * the other three rows it opens LockSettingActivity, NotificationSettingActivity or
 * WidgetSettingActivity.
 */
package com.mirinex.learnword.fragment4;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirinex.learnword.Constants;
import com.melnetix.learnword.R;

public class SettingsFragment extends Fragment implements OnClickListener {
	private SharedPreferences sp;
	private View view;
	/**
	 * Pending selection for the open dialog. It is reset from storage on open, updated on each tap
	 * and committed only by the confirm button, so cancelling keeps the old value.
	 */
	private int checkedItem;
	private TextView tv_book, tv_num;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, hence the lint suppression. The view is kept in a field so
		// initViews can look up its children.
		view = inflater.inflate(R.layout.fragment4, null);
		sp = getActivity().getSharedPreferences("learnSetting",
				Context.MODE_PRIVATE);
		initViews();
		return view;
	}

	private void initViews() {
		tv_book = (TextView) view.findViewById(R.id.tv_learnBook);
		// "table" holds an index into Constants.bookitems, default 0; "number" below works the
		// same way with Constants.learntimesitems.
		tv_book.setText(Constants.bookitems[sp.getInt("table", 0)]);
		view.findViewById(R.id.learnBook).setOnClickListener(this);

		tv_num = (TextView) view.findViewById(R.id.tv_learnNumber);
		tv_num.setText(Constants.learntimesitems[sp.getInt("number", 0)]);
		view.findViewById(R.id.learnNumber).setOnClickListener(this);

		view.findViewById(R.id.rl_1).setOnClickListener(this);
		view.findViewById(R.id.rl_2).setOnClickListener(this);
		view.findViewById(R.id.rl_3).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// A builder is created on every click, including the three rows that only start an
		// activity and never show it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (view.getId()) {
		case R.id.learnBook:
			builder.setTitle("选择词库");
			checkedItem = sp.getInt("table", 0);
			builder.setSingleChoiceItems(Constants.bookitems, checkedItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkedItem = which;
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor et = sp.edit();
							et.putInt("table", checkedItem);
							et.commit();
							// commit is synchronous, so reading "table" back returns the index
							// just chosen.
							tv_book.setText(Constants.bookitems[sp.getInt(
									"table", 0)]);
						}
					});
			builder.create().show();
			break;
		case R.id.learnNumber:
			builder.setTitle("每日词数");
			checkedItem = sp.getInt("number", 0);
			builder.setSingleChoiceItems(Constants.learntimesitems,
					checkedItem, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkedItem = which;
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor et = sp.edit();
							et.putInt("number", checkedItem);
							et.commit();
							// Same read-back as the book row, using the "number" key.
							tv_num.setText(Constants.learntimesitems[sp.getInt(
									"number", 0)]);
						}
					});
			builder.create().show();
			break;
		case R.id.rl_1:
			startActivity(new Intent(getActivity(), LockSettingActivity.class));
			break;
		case R.id.rl_2:
			startActivity(new Intent(getActivity(),
					NotificationSettingActivity.class));
			break;
		case R.id.rl_3:
			startActivity(new Intent(getActivity(),
					WidgetSettingActivity.class));
			break;
		}
	}
}
