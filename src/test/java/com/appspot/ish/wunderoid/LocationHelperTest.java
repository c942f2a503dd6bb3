package com.appspot.ish.wunderoid;

import static com.appspot.ish.wunderoid.DisplayWeatherActivityTest.assertOpensSettings;
import static com.appspot.ish.wunderoid.DisplayWeatherActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import wunderground.WeatherService;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

	private WeatherService service;

	@Before
	public void startService() throws IOException {
		service = new WeatherService(WeatherService.DATA);
		service.useAsProxy();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Menu Nearby, then a location fix at that position */
	private static void nearby(DisplayWeatherActivity activity, double latitude, double longitude) {
		shadowOf(activity).clickMenuItem(R.id.Nearby);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chosenNearbyStationIsSaved() {
		DisplayWeatherActivity activity = open("KCASANFR58", "DEMOKEY", false, "windInfo");
		nearby(activity, 37.755, -122.42);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> places = Arrays.asList(shadowOf(dialog).getItems());
		assertEquals(3, places.size());
		assertTrue(places.containsAll(Arrays.asList("Mission District", "Noe Valley", "Oakland")));
		shadowOf(dialog).clickOnItem(places.indexOf("Noe Valley"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("KCASANFR70", PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("pref_pws", ""));
		assertEquals(activity.getString(R.string.nearby_newpws_saved), ShadowToast.getTextOfLatestToast());
		assertEquals(DisplayWeatherActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nearbyErrors() {
		DisplayWeatherActivity activity = open("KCASANFR58", null, false, "windInfo");
		shadowOf(activity).clickMenuItem(R.id.Nearby);
		assertOpensSettings(activity, R.string.nearby_apikey);

		activity = open("KCASANFR58", "DEMOKEY", false, "windInfo");
		nearby(activity, 10, 10);
		assertEquals(activity.getString(R.string.wrong_pws_location), ShadowToast.getTextOfLatestToast());
		nearby(activity, 0, -122.42);
		assertEquals(activity.getString(R.string.gps_error), ShadowToast.getTextOfLatestToast());

		activity = open("KCASANFR58", "BADKEY", false, "windInfo");
		ShadowToast.reset();
		nearby(activity, 37.755, -122.42);
		assertEquals(activity.getString(R.string.wrong_apikey), ShadowToast.getTextOfLatestToast());
	}
}
