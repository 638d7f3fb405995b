/*
 * Shows an about screen with no title bar: a made-by line, a version line and an advise image that
 * opens SuggestActivity when tapped. onCreate inflates the layout and binds the views, then
 * fillData fills them.
 */
package com.obvilix.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilix.utils.FinalVariable;
import com.obvilix.utils.PublicTools;
import com.obvilix.utils.Selector;

public class AboutActivity extends Activity {
	
	Application application;
	Selector selector;
	ImageView _mAdvise;
	TextView _mVersion, _mMadeBy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		selector = new Selector(AboutActivity.this);
		_mAdvise = (ImageView)findViewById(R.id.about_advise);
		_mVersion = (TextView)findViewById(R.id.about_version);
		_mMadeBy = (TextView)findViewById(R.id.about_made);
		// The three drawables go to selector.setBackground, and its result becomes the image's
		// background.
		_mAdvise.setBackgroundDrawable(selector.setBackground(R.drawable.advise, R.drawable.advise_select, R.drawable.advise_select));
		fillData();
	}
	private void fillData() {
		_mMadeBy.setText(getString(R.string.made_by));
		// The returned name is not used; the label below is built from FinalVariable.version.
		PublicTools.getAppVersionName(AboutActivity.this);
		_mVersion.setText(getString(R.string.app_version) + FinalVariable.version);
		// The listener field is set when the object is constructed, before onCreate runs, so it is
		// already non-null here.
		_mAdvise.setOnClickListener(listener);
	}
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AboutActivity.this, SuggestActivity.class);
			startActivity(intent);
		}
	};
}
