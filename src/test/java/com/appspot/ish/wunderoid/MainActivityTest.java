/*
 * Robolectric tests of the launcher activity. Online, it hands over to DisplayWeatherActivity.
 * Offline, it shows network_unavailable both as a toast and in mainText, and its retry button
 * starts MainActivity again and finishes the current instance.
 */
package com.appspot.ish.wunderoid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startOnlineOpensWeatherScreen() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent is taken from the manifest, so this test also fails if the launcher
		// entry stops pointing at MainActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertEquals(DisplayWeatherActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startOfflineShowsErrorAndRetryChecksAgain() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for being offline. The first test relies on Robolectric's
		// default connected network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		String unavailable = main.getString(R.string.network_unavailable);
		assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
		assertEquals(unavailable, ((TextView) main.findViewById(R.id.mainText)).getText().toString());

		// Retry relaunches the activity instead of rechecking in place, so the connectivity check
		// runs again in the new instance.
		main.findViewById(R.id.mainRetryButton).performClick();
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(true, main.isFinishing());
	}
}
