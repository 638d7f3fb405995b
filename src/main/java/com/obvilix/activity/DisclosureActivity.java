/*
 * Shows a screen whose content is the disclosure layout, set when the activity is created.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.os.Bundle;

public class DisclosureActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.disclosure);
		super.onCreate(savedInstanceState);
	}
}
