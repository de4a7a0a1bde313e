/*
 * Shows the text passed in the "Exception" extra inside a full-screen ListView with a single row,
 * so long text can scroll.
 */
package com.garnetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ExceptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i  = getIntent();
		setTitle("Uncatched Exception");

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

		// This one view is created up front and returned for the list's only row.
		final TextView textView = new TextView(this);
		textView.setText(i.getStringExtra("Exception"));

		ListView listView = new ListView(this);

		// The adapter reports exactly one row and returns the same TextView for it every time,
		// ignoring convertView.
		listView.setAdapter( new BaseAdapter(){

			@Override
			public final int getCount() {
				return 1;
			}

			@Override
			public final Object getItem(int position) {
				return null;
			}

			@Override
			public final long getItemId(int position) {
				return position;
			}

			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
				return textView;
			}
		});

		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT));
		layout.addView(listView);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		// Back finishes only this screen.
		finish();
	}
}
