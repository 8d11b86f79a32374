/*
 * onCreate reads a ReviewWordBean, copies the word list for each day in its timeList into words in
 * the same order, writes the day and word totals into the header, and gives the list an inner
 * expandable adapter. The adapter reads both data.timeList and words, so index i of one must
 * belong to index i of the other. Both are filled once in onCreate and not changed afterwards.
 */
package com.mirinex.learnword.fragment1;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mirinex.learnword.bean.ReviewWordBean;
import com.melnetix.learnword.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Study history: number of days and words learned, then the days newest first, each opening to
 * the words learned that day.
 */
public class ReviewWordActivity extends Activity implements View.OnClickListener {
	private ReviewWordBean data;
	/**
	 * Holds one word list per entry of data.timeList, in the same order; a group position indexes
	 * both.
	 */
	private List<List<String>> words;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_review_word);
		data = new ReviewWordBean();
		words = new ArrayList<List<String>>();
		// getWords is called once per day here, so scrolling the list only reads these stored
		// lists.
		for (String day : data.timeList) {
			words.add(data.getWords(day));
		}
		((TextView) findViewById(R.id.tv_daySum)).setText("已学习" + data.daySum + "天");
		((TextView) findViewById(R.id.tv_wordSum)).setText("共" + data.wordSum + "个单词");
		ExpandableListView expandList = (ExpandableListView) findViewById(R.id.expandlist);
		expandList.setAdapter(new TimelineAdapter());
		// The title back view is the only view given this listener, so onClick closes the screen
		// without checking which view was tapped.
		findViewById(R.id.titleBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private class TimelineAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return data.timeList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return words.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return data.timeList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return words.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Ids are plain positions, so they are declared unstable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A recycled row keeps its inflated layout, and only its texts are replaced.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_timeline_group, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_time))
					.setText(data.timeList.get(groupPosition));
			((TextView) convertView.findViewById(R.id.tv_num))
					.setText(words.get(groupPosition).size() + "个");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_timeline_child, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_word))
					.setText(words.get(groupPosition).get(childPosition));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning false keeps word rows from taking clicks; they are for display only.
			return false;
		}
	}
}
