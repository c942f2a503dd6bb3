/*
 * Robolectric tests of the weather screen. Each test writes the preferences that
 * DisplayWeatherActivity reads, builds the activity, and checks the rows, header views, toasts and
 * started intents it leaves behind. Network requests go through the JVM proxy settings to a local
 * WeatherService loaded from its data file, so station ids and keys such as DEMOKEY and BADKEY
 * only mean what that file makes them mean. The Nearby tests also feed a location fix and idle the
 * main looper, because that flow only moves on after a fix arrives.
 */
package com.appspot.ish.wunderoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import wunderground.WeatherService;

@RunWith(RobolectricTestRunner.class)
public class DisplayWeatherActivityTest {

	/**
	 * A new server is started for every test, so stopping it early in one test leaves the others
	 * unaffected.
	 */
	private WeatherService service;

	@Before
	public void startService() throws IOException {
		// DATA is a relative path, so the tests must run from the directory that holds the stubs
		// folder.
		service = new WeatherService(WeatherService.DATA);
		// The proxy properties are JVM-wide and are not cleared in stopService; each test's
		// startService overwrites them with its own server's port.
		service.useAsProxy();
		// The fetch runs at once, its result is handed to the main looper as on a device
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Saves the settings as the Settings screen does, then opens the weather screen */
	private static DisplayWeatherActivity open(String pws, String apiKey, boolean celsius, String... display) {
		SharedPreferences.Editor settings = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		settings.putString("pref_pws", pws).putBoolean("pref_units", celsius)
				.putBoolean("pref_useapikey", apiKey != null).putString("pref_apikey", apiKey == null ? "" : apiKey);
		if (display.length > 0)
			settings.putStringSet("pref_displayMultiselect", new HashSet<String>(Arrays.asList(display)));
		// commit writes synchronously, so the activity built next already sees these values.
		settings.commit();
		// setup runs the whole start-up lifecycle, and the assertions that follow rely on the
		// screen being filled or the error shown by the time it returns.
		return Robolectric.buildActivity(DisplayWeatherActivity.class).setup().get();
	}

	/**
	 * Checks both halves of an error path: the latest toast carries the message, and the next
	 * started intent targets SettingsActivity. getNextStartedActivity takes the intent off the
	 * queue, so a later call sees only later starts.
	 */
	private static void assertOpensSettings(Activity activity, int message) {
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Reads the adapter rather than the row views, so rows that are off screen still count; each
	 * item is cast to String.
	 */
	private static List<String> rows(DisplayWeatherActivity activity) {
		ListAdapter adapter = activity.getListView().getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add((String) adapter.getItem(i));
		return rows;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void noStationOpensSettings() {
		assertOpensSettings(open("", null, false), R.string.missing_pws);
	}

	@Test
	public void emptyApiKeyOpensSettings() {
		// pref_useapikey is on but the key is empty, which is reported differently from an empty
		// station id.
		assertOpensSettings(open("KCASANFR58", "", false), R.string.missing_apikey);
	}

	@Test
	public void xmlFeedShowsTemperatureAndChosenRowsInCelsius() {
		// With no API key the XML feed is used, and the lowercase id must still find the station.
		// Four rows means the temperature plus the three chosen ones.
		List<String> rows = rows(open("kcasanfr58", null, true, "windInfo", "precipInfo", "lastupdatedInfo"));

		assertEquals(4, rows.size());
		// Temperature is the first row. The other rows are checked with contains, because their
		// order is not asserted.
		assertEquals("Temperature : 16.2 °C", rows.get(0));
		// km/h computed from wind_mph
		assertTrue(rows.toString(), rows.contains("Wind : 16.1 km/h 250° WSW"));
		// The today figure has no unit and ends with a space, exactly as the activity formats it.
		assertTrue(rows.toString(), rows.contains("Precipitation : Last hour 0.5 mm. Today 3.0 "));
		// The update time is matched by a pattern, because the service stamps the observation
		// relative to the current clock.
		assertTrue(rows.toString(), rows.stream().anyMatch(
				row -> row.matches("Updated : \\w+ \\d+, \\d+:\\d\\d [AP]M [-+]\\d\\d:\\d\\d")));
	}

	@Test
	public void apiShowsConditionsInFahrenheit() {
		DisplayWeatherActivity activity = open("KCASANFR58", "DEMOKEY", false, "feelslikeInfo",
				"humidityInfo", "lastupdatedInfo");

		assertEquals("Mission District", text(activity, R.id.Location));
		assertEquals("61.2 °F", text(activity, R.id.Temperature));
		assertEquals("Partly Cloudy", text(activity, R.id.WeatherSummary));
		// getCreatedFromResId gives the resource the drawable came from. Either the day or the
		// night icon passes, since the service adds nt_ according to the station's local hour at
		// run time.
		int icon = shadowOf(((ImageView) activity.findViewById(R.id.WeatherIcon)).getDrawable())
				.getCreatedFromResId();
		assertTrue(icon == R.drawable.partlycloudy || icon == R.drawable.nt_partlycloudy);
		// Compared as sets because row order is not fixed. With these three options there is no
		// Temperature row, unlike the XML case. The double space before 3 comes from the leading
		// space that Helper.getUpdate returns.
		assertEquals(new HashSet<String>(Arrays.asList("Feels like : 61.2 °F", "Humidity : 72%",
				"Updated :  3 minutes ago")), new HashSet<String>(rows(activity)));
		// a place with no neighborhood and no state
		assertEquals("Oslo", text(open("IOSLO123", "DEMOKEY", true), R.id.Location));
	}

	@Test
	public void noDisplayOptionsAsksForThem() {
		// Robolectric gives each test fresh preferences, so pref_displayMultiselect is absent
		// here.
		List<String> rows = rows(open("KCASANFR58", null, false));

		assertEquals(Arrays.asList("Temperature : 61.2 °F"), rows);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_display_options),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedErrorsOpenSettings() {
		// Each open saves new settings and builds a new activity: a bad key, an unknown station
		// with a key, and an unknown station without one each give their own message.
		assertOpensSettings(open("KCASANFR58", "BADKEY", false), R.string.wrong_apikey);
		assertOpensSettings(open("NOSUCHPWS", "DEMOKEY", false), R.string.wrong_pws);
		// Without a key, the XML feed answers an unknown station with an empty current_observation
		// element, which the activity reports as a parse failure.
		assertOpensSettings(open("NOSUCHPWS", null, false), R.string.parsing_failed);
		// The proxy properties still point at the stopped server's port, so the next request
		// cannot connect and url_failed is shown.
		service.stop();
		assertOpensSettings(open("KCASANFR58", null, false), R.string.url_failed);
	}

	@Test
	public void menuOpensSettingsAboutAndRefresh() {
		DisplayWeatherActivity activity = open("KCASANFR58", null, false, "windInfo");

		// The started intent is built into a real SettingsActivity, so its preference screen can
		// be read. The key order checked here must match the keys that open writes.
		shadowOf(activity).clickMenuItem(R.id.Settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++)
			keys.add(settings.getPreferenceScreen().getPreference(i).getKey());
		assertEquals(Arrays.asList("pref_pws", "pref_units", "pref_useapikey", "pref_apikey",
				"pref_displayMultiselect"), keys);

		shadowOf(activity).clickMenuItem(R.id.About);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(about.getString(R.string.app_version), text(about, R.id.AppVersion));

		// Refresh finishes this activity and starts a new DisplayWeatherActivity rather than
		// updating in place.
		shadowOf(activity).clickMenuItem(R.id.RefreshIcon);
		assertTrue(activity.isFinishing());
		assertEquals(DisplayWeatherActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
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
		// This position lies within reach of three stations in the data file, so the dialog lists
		// three places.
		nearby(activity, 37.755, -122.42);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> places = Arrays.asList(shadowOf(dialog).getItems());
		assertEquals(3, places.size());
		// The places are compared without order, because the service lists them nearest first.
		assertTrue(places.containsAll(Arrays.asList("Mission District", "Noe Valley", "Oakland")));
		shadowOf(dialog).clickOnItem(places.indexOf("Noe Valley"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The id saved is the chosen station's id, not its label, and the screen restarts to show
		// it.
		assertEquals("KCASANFR70", PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("pref_pws", ""));
		assertEquals(activity.getString(R.string.nearby_newpws_saved), ShadowToast.getTextOfLatestToast());
		assertEquals(DisplayWeatherActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nearbyErrors() {
		DisplayWeatherActivity activity = open("KCASANFR58", null, false, "windInfo");
		// Without an API key, Nearby goes to Settings without needing a location fix.
		shadowOf(activity).clickMenuItem(R.id.Nearby);
		assertOpensSettings(activity, R.string.nearby_apikey);

		activity = open("KCASANFR58", "DEMOKEY", false, "windInfo");
		// 10, 10 is far from every station, so the lookup gets querynotfound, which is shown as
		// wrong_pws_location.
		nearby(activity, 10, 10);
		assertEquals(activity.getString(R.string.wrong_pws_location), ShadowToast.getTextOfLatestToast());
		// A fix with latitude 0 is reported as gps_error rather than looked up.
		nearby(activity, 0, -122.42);
		assertEquals(activity.getString(R.string.gps_error), ShadowToast.getTextOfLatestToast());

		activity = open("KCASANFR58", "BADKEY", false, "windInfo");
		// Opening with BADKEY already toasts wrong_apikey from the conditions fetch. Resetting
		// here makes the assertion below see only the toast from the Nearby lookup.
		ShadowToast.reset();
		nearby(activity, 37.755, -122.42);
		assertEquals(activity.getString(R.string.wrong_apikey), ShadowToast.getTextOfLatestToast());

		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// With every provider disabled, Nearby fails at once with gps_error, and no fix is
		// simulated.
		for (String provider : locationManager.getAllProviders())
			shadowOf(locationManager).setProviderEnabled(provider, false);
		shadowOf(activity).clickMenuItem(R.id.Nearby);
		assertEquals(activity.getString(R.string.gps_error), ShadowToast.getTextOfLatestToast());
	}
}
