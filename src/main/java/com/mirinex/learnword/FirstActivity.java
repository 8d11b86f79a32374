/*
 * Builds the guide at run time: one coloured page and one dot for each entry of pages, so adding a
 * colour adds a page and a dot. The dot of the current page is disabled and the others are
 * enabled. The start button shows only on the last page. Both the button and Back replace this
 * screen with MainActivity.
 */
package com.mirinex.learnword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetix.learnword.R;
import com.mirinex.learnword.view.MyScrollLayout;
import com.mirinex.learnword.view.OnViewChangeListener;

/**
 * First-run guide: a few pages swiped sideways with a dot per page; the button on the last page
 * (or Back) opens the main screen. Plain coloured pages stand for the guide's art.
 */
public class FirstActivity extends Activity implements OnViewChangeListener,
		View.OnClickListener {
	/**
	 * ARGB colours, one per page; the array's length sizes dots and decides which page is last.
	 */
	private static final int[] pages = { 0xFF0080E1, 0xFF2E7D32, 0xFFE65100 };

	private ImageView[] dots = new ImageView[pages.length];
	private View btn;
	private int currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_first);
		MyScrollLayout scrollLayout = (MyScrollLayout) findViewById(R.id.scrollLayout);
		LinearLayout pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < pages.length; i++) {
			View page = new View(this);
			page.setBackgroundColor(pages[i]);
			scrollLayout.addView(page);
			dots[i] = (ImageView) inflater.inflate(R.layout.wordlockimage, null)
					.findViewById(R.id.imageview);
			pointLayout.addView(dots[i]);
		}
		btn = findViewById(R.id.btn);
		btn.setOnClickListener(this);
		currentItem = 0;
		// Called directly with currentItem at 0, so the first dot is marked and the button hidden
		// before any swipe. With a single page, the button would show at once.
		onViewChange(0);
		scrollLayout.setOnViewChangeListener(this);
	}

	@Override
	public void onViewChange(int page) {
		// The old dot is re-enabled before the new one is disabled, so a repeated call for the
		// same page leaves its dot disabled.
		dots[currentItem].setEnabled(true);
		dots[page].setEnabled(false);
		currentItem = page;
		btn.setVisibility(page == pages.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		enterMain();
	}

	@Override
	public void onBackPressed() {
		enterMain();
	}

	private void enterMain() {
		startActivity(new Intent(this, MainActivity.class));
		// finish removes the guide from the back stack, so Back on the main screen does not return
		// here.
		finish();
	}
}
