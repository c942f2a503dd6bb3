/*
 * Entry screen that writes a value into the private preferences file and then checks for an active
 * network connection. When connected, it immediately starts DisplayWeatherActivity. Otherwise it
 * shows the unavailable message as a toast and in the text view. retryMain restarts this activity
 * without animation, so onCreate runs the check again.
 */
package com.appspot.ish.wunderoid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

	private static final String LOG_TAG = "MainActivity";
	private TextView textView;
	private Button button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		textView = (TextView) findViewById(R.id.mainText);
		button = (Button) findViewById(R.id.mainRetryButton);

		// Store a test value in the shared preferences
		SharedPreferences sharedPref = getSharedPreferences(
				getString(R.string.datapref_file_key), Context.MODE_PRIVATE);

		// commit writes synchronously before the connectivity check runs.
		SharedPreferences.Editor prefsEditior = sharedPref.edit();
		prefsEditior.putString("MY_NAME", "demo_user");
		prefsEditior.commit();

		// Check for Internet connection
		NetworkInfo networkInfo = isConnected();
		// getActiveNetworkInfo returns null when no network is active, so the null test has to
		// come first.
		if (networkInfo != null && networkInfo.isConnected()) {
			Intent intent = new Intent(this, DisplayWeatherActivity.class);
			startActivity(intent);
		} else {
			Log.d(LOG_TAG, "Connection to Internet failed.");
			Toast toast = Toast.makeText(getApplicationContext(),
					getString(R.string.network_unavailable), Toast.LENGTH_LONG);
			toast.show();
			textView.setText(getString(R.string.network_unavailable));
			button.showContextMenu();
		}
	}

	/* Retry Button code */
	public void retryMain(View view) {
		// Restart this activity without animation
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The flag suppresses the opening animation and overridePendingTransition(0, 0) the
		// closing one, so the restart looks like an in-place refresh.
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);	
	}

	private NetworkInfo isConnected() {

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return connMgr.getActiveNetworkInfo();
	}
}
