/*
 * Shows the app's preference list, built from one XML resource.
 */
package com.appspot.ish.wunderoid;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. The preferences are stored in the default shared preferences, where
 * DisplayWeatherActivity reads them.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference screen lists its entries in this resource's order, and
		// DisplayWeatherActivityTest checks that order key by key.
		addPreferencesFromResource(R.xml.preferences);
	}
}
