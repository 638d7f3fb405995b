/*
 * Shows the help layout without a title bar and closes when close is clicked.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 新手帮助
 */
public class HelpShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
	}

	public void close(View v) {
		finish();
	}
}
