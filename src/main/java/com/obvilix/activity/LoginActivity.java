/*
 * Android activity whose creation only performs the framework's default setup.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires this super call, or creation fails.
		super.onCreate(savedInstanceState);
	}

}
