/*
 * Shows the fixed about layout, whose AppVersion text the tests compare with the app_version
 * string.
 */
package com.appspot.ish.wunderoid;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
