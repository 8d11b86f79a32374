/*
 * Reads the trimmed word when the search icon is tapped and looks it up table by table in
 * learnword.db, while the back control finishes the activity. Each search opens and closes its own
 * database handle, so no connection is kept between taps.
 */
package com.mirinex.learnword.search;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mirinex.learnword.Constants;
import com.mirinex.learnword.Learnword_DBManager;
import com.melnetix.learnword.R;

/**
 * Looks a word up in the local word books and shows its headword, phonetic, translation and
 * example; a word in no book clears the fields.
 */
public class SearchActivity extends Activity implements View.OnClickListener {
	private EditText etWord;
	private TextView tvWord, tvPhonetic, tvTrans, tvEg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		etWord = (EditText) findViewById(R.id.search_word_et);
		tvWord = (TextView) findViewById(R.id.head_word);
		tvPhonetic = (TextView) findViewById(R.id.Pron_tv);
		tvTrans = (TextView) findViewById(R.id.translation_tv);
		tvEg = (TextView) findViewById(R.id.orig_tv);
		findViewById(R.id.search_iv).setOnClickListener(this);
		findViewById(R.id.titleBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleBack) {
			finish();
		} else {
			search(etWord.getText().toString().trim());
		}
	}

	private void search(String word) {
		// All four fields are blanked first, so a word found in no table leaves them empty instead
		// of showing the previous result.
		tvWord.setText("");
		tvPhonetic.setText("");
		tvTrans.setText("");
		tvEg.setText("");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				Learnword_DBManager.DB_PATH + "/" + "learnword.db", null);
		// Tables are tried in the order of Constants.tableitems and the first one holding the word
		// wins; later tables are not queried.
		for (int i = 0; i < Constants.tableitems.length; i++) {
			// Both sides are lowercased, so a typed "Apple" finds a stored "apple". The selected
			// column order fixes the getString indexes below: 0 word, 1 trans, 2 phonetic, 3 eg.
			Cursor cursor = db.rawQuery("select word,trans,phonetic,eg from "
					+ Constants.tableitems[i] + " where lower(word)=? limit 1;",
					new String[] { word.toLowerCase() });
			boolean found = cursor.moveToFirst();
			if (found) {
				tvWord.setText(cursor.getString(0));
				tvTrans.setText(cursor.getString(1));
				tvPhonetic.setText(cursor.getString(2));
				tvEg.setText(cursor.getString(3));
			}
			cursor.close();
			if (found) {
				break;
			}
		}
		db.close();
	}
}
