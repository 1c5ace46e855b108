package com.business;

import android.os.Bundle;

/**
 * Opened from the About menu of every screen.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		activityContext = this;
	}
}
