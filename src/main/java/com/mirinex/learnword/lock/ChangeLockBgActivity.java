/*
 * Lets the user pick the lock-screen background from a 3D gallery. Each selected item is previewed
 * at once as the background of lockBg. Save stores the chosen gallery position under "bgimg" in
 * the "lockSetting" preferences and then closes; the back icon closes without saving. The lock
 * screens read that same key as an index into Constants.bgitems.
 */
package com.mirinex.learnword.lock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirinex.learnword.view.Gallery3DView;
import com.melnetix.learnword.R;

/**
 * 背景图片选择界面
 */
public class ChangeLockBgActivity extends Activity implements View.OnClickListener {

	private Gallery3DView gallery;

	private Button btnSave;

	private ImageView btnBack;

	private RelativeLayout lockBg;

	/**
	 * Gallery position of the last selected background. It stays 0 until a selection event
	 * arrives, so saving with no selection stores 0.
	 */
	private int bgImg;

	private Gallery3DAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_lock_bg);
		initViews();
	}

	public void initViews() {
		gallery = (Gallery3DView) findViewById(R.id.mygallery);
		lockBg = (RelativeLayout) findViewById(R.id.lockBg);
		adapter = new Gallery3DAdapter(ChangeLockBgActivity.this);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				bgImg = position;
				// Previews the image at this position in the adapter's imgs array; the same
				// position is what gets saved.
				lockBg.setBackgroundResource(adapter.imgs[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		btnSave = (Button) findViewById(R.id.btnSave);
		btnBack = (ImageView) findViewById(R.id.titleBack);
		btnSave.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == btnSave) {
            SharedPreferences sp = this.getSharedPreferences("lockSetting",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor et = sp.edit();
            et.putInt("bgimg", bgImg);
            // commit() writes synchronously, so the value is stored before the screen closes.
            et.commit();
            Log.i("Log", "LockBackground----------" + bgImg);
            finish();
		} else if (view == btnBack) {
            finish();
        }
	}

}
