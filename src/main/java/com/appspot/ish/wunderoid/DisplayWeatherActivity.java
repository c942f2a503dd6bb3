/*
 * Shows current conditions for one personal weather station chosen in the settings. On start, once
 * a network is present and a station ID (and, if enabled, an API key) is set, it builds a request
 * URL and runs GetDataFromURL, which fetches an XML or a JSON feed off the UI thread. The parser
 * writes every field into a private preferences file that is cleared before each fetch.
 * displayResult then reads that file back, picks unit-specific keys and fills the header views and
 * the list. Missing or rejected settings send the user to SettingsActivity with a toast, and a
 * nearby-station picker writes a new station ID back to the default preferences.
 */
package com.appspot.ish.wunderoid;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DisplayWeatherActivity extends ListActivity {

	private static final String LOG_TAG = "DisplayWeatherActivity";
	/**
	 * Application context captured in onStart and later used by displayResult for the preferences,
	 * the adapter and the update-time text; it stays null until onStart has run.
	 */
	private Context ctx = null;
	/**
	 * Spinner shown while GetDataFromURL runs; it is looked up just before the task starts, since
	 * onPreExecute and displayResult both use it.
	 */
	private ProgressBar progressBar = null;

	/**
	 * Runs on every start, not only on creation, so coming back from SettingsActivity re-reads the
	 * preferences and fetches again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		ctx = getApplicationContext();
		setContentView(R.layout.activity_display_weather);

		// Fills in defaults from R.xml.preferences; with readAgain false, values the user already
		// set are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		String APIkey = null;
		// The defaults select the keyless XML feed; only a non-empty key with the key option on
		// switches to JSON.
		Boolean useAPIKey = false;
		Boolean useXML = true;

		// With no network, connected() has already shown a toast and nothing else happens, so the
		// layout stays without data.
		if (connected()) {
			progressBar = (ProgressBar) findViewById(R.id.pBar);
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);

			// getAPIInfo always returns exactly one entry, so this loop just unpacks the stored
			// key and its enable flag.
			for (Map.Entry<String, Boolean> e : getAPIInfo().entrySet()) {
				APIkey = e.getKey();
				useAPIKey = e.getValue();
			}
			String PWS = sharedPref.getString("pref_pws", "");
			Boolean isCelsius = sharedPref.getBoolean("pref_units", false);

			// A blank station ID stops here and opens settings; this activity is not finished, so
			// returning to it runs onStart again.
			if (PWS.equals("")) {
				goToSettings(getResources().getString(R.string.missing_pws));
				return;
			} else {
				// Example: with the key option on and key "", settings open; with the option off,
				// any stored key is ignored and XML is kept.
				if (useAPIKey && APIkey.equals("")) {
					goToSettings(getResources().getString(
							R.string.missing_apikey));
					return;
				} else {
					if (useAPIKey && !APIkey.equals(""))
						useXML = false;
				}
			}
			String requestURL = getRequestURL(APIkey, PWS, useXML);

			// All three arguments travel as strings; the booleans become "true" or "false" and are
			// compared as text inside the task.
			new GetDataFromURL().execute(requestURL,
					Boolean.toString(isCelsius), Boolean.toString(useXML));
		}
	}

	/**
	 * Packs the stored API key and its enable flag into a single-entry map keyed by the key text;
	 * the key defaults to an empty string and the flag to false.
	 */
	private Map<String, Boolean> getAPIInfo() {
		Boolean useAPIKey = false;
		Map<String, Boolean> resultMap = new HashMap<String, Boolean>();

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String APIkey = sharedPref.getString("pref_apikey", "");
		useAPIKey = sharedPref.getBoolean("pref_useapikey", false);
		resultMap.put(APIkey, useAPIKey);
		return resultMap;
	}

	/**
	 * Returns true only when an active network reports itself connected; otherwise it shows a long
	 * toast before returning false, so callers need not tell the user again.
	 */
	private Boolean connected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		Toast toast;
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else {
			toast = Toast.makeText(getApplicationContext(),
					R.string.network_unavailable, Toast.LENGTH_LONG);
			toast.show();
			return false;
		}
	}

	/**
	 * Builds the JSON conditions URL, which embeds the API key, when useXML is false, and the
	 * key-free XML station URL otherwise. The station ID is upper-cased with an English locale so
	 * locale-specific case rules cannot change it. Example: api "k", pws "abc" and useXML false
	 * end in /api/k/conditions/q/pws:ABC.json.
	 */
	private String getRequestURL(String api, String pws, Boolean useXML) {
		StringBuilder sb = new StringBuilder();
		String requestURL = null;
		String s = pws.toUpperCase(Locale.ENGLISH);
		if (!useXML) {
			requestURL = sb.append("http://api.wunderground.com/api/")
					.append(api).append("/conditions/q/pws:").append(s)
					.append(".json").toString();
		} else
			requestURL = sb
					.append("http://api.wunderground.com/weatherstation/WXCurrentObXML.asp?ID=")
					.append(s).toString();
		return requestURL;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_display_weather, menu);
		return true;
	}

	/**
	 * Restarts this screen: finishing first and passing zero animations makes the reload look in
	 * place, and the new instance runs onStart and fetches again.
	 */
	public void refreshActivity() {
		finish();
		overridePendingTransition(0, 0);
		startActivity(new Intent(this, DisplayWeatherActivity.class));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Nearby stations need the JSON key: unless the option is on and the key is non-empty,
		// this goes to settings and reports the item as not handled.
		case R.id.Nearby:
			String APIkey = "";
			Boolean useAPIKey = false;
			for (Map.Entry<String, Boolean> e : getAPIInfo().entrySet()) {
				APIkey = e.getKey();
				useAPIKey = e.getValue();
			}
			if (!useAPIKey || APIkey.equals("")) {
				goToSettings(getResources().getString(R.string.nearby_apikey));
				return false;
			} else {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// The helper is built with the location manager and this activity; the local
				// reference is dropped at once.
				@SuppressWarnings("unused")
				LocationHelper locationHelper = new LocationHelper(
						locationManager, this);
			}
			// Once the helper is created, the item is passed on to the superclass instead of
			// returning true.
			return super.onOptionsItemSelected(item);
		case R.id.Settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.About:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.RefreshIcon:
			refreshActivity();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Shows a single-choice dialog of nearby stations: the map keys become the labels and the map
	 * values the station IDs, paired by position in the two arrays. On OK the chosen ID is
	 * committed to pref_pws, a toast confirms it and the screen reloads; Cancel and no selection
	 * leave the stored station unchanged.
	 */
	public void processNearby(Map<String, String> resultMap) {

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The editor is final so the OK listener can capture it; commit writes synchronously, so
		// the new station is stored before refreshActivity starts the next instance.
		final SharedPreferences.Editor prefsEditor = sharedPref.edit();

		AlertDialog.Builder pwsAlertlist = new AlertDialog.Builder(this);
		final String[] pwsIDs = resultMap.values().toArray(new String[0]);
		String[] pwsLocation = resultMap.keySet().toArray(new String[0]);
		pwsAlertlist.setTitle(R.string.nearby_list_title);
		// -1 starts with no row checked; the empty listener only records the choice and leaves the
		// dialog open until a button is pressed.
		pwsAlertlist.setSingleChoiceItems(pwsLocation, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		pwsAlertlist.setPositiveButton(R.string.nearby_ok_text,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ListView lw = ((AlertDialog) dialog).getListView();
						// nothing selected: keep the current station
						if (lw.getCheckedItemPosition() == ListView.INVALID_POSITION)
							return;
						// The adapter's item ID for the checked row is used as the row index into
						// pwsIDs, passing through its string form to become an int.
						Long checkedItem = lw.getAdapter().getItemId(
								lw.getCheckedItemPosition());
						String newPWS = pwsIDs[Integer.parseInt(checkedItem
								.toString())];

						prefsEditor.putString("pref_pws", newPWS);
						prefsEditor.commit();

						Toast toast = Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.nearby_newpws_saved),
								Toast.LENGTH_LONG);
						toast.show();
						refreshActivity();
					}
				});
		pwsAlertlist.setNegativeButton(R.string.nearby_cancel_text,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		// Skips the dialog if the activity is already finishing by the time the results arrive.
		if (!isFinishing())
			pwsAlertlist.show();
	}

	/**
	 * Toasts the reason and opens SettingsActivity on top; this activity stays, so returning
	 * triggers onStart and a new fetch.
	 */
	private void goToSettings(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_LONG);
		toast.show();
		startActivity(new Intent(this, SettingsActivity.class));
	}

	/**
	 * A non-null error marks a failed fetch; the parsed weather data itself travels through the
	 * data preferences file, not through this object.
	 */
	public class AsyncTaskResult {
		private String result = null;
		private String error_message = null;

		public String getResult() {
			return result;
		}

		public String getError() {
			return error_message;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public void setError(String error) {
			this.error_message = error;
		}
	}

	/**
	 * Fetches and parses the feed on a background thread. Parsed fields go into the dataPrefs file
	 * as strings, and displayResult, run on the UI thread, reads them back. isCelsius and useXML
	 * are set in doInBackground and read later in onPostExecute and displayResult, so one instance
	 * serves one execute call.
	 */
	private class GetDataFromURL extends
			AsyncTask<String, Void, AsyncTaskResult> {

		String isCelsius = null;
		String useXML = null;

		/**
		 * Field initialisers run when the task is constructed on the UI thread, so the file and
		 * its editor exist before onPreExecute.
		 */
		SharedPreferences dataPrefs = getSharedPreferences(
				getString(R.string.datapref_file_key),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = dataPrefs.edit();

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
			// Clearing first means each display only sees keys from this fetch; absent keys fall
			// back to the "-" defaults in displayResult.
			prefsEditor.clear();
			prefsEditor.commit();
		}

		@Override
		protected AsyncTaskResult doInBackground(String... data) {

			HttpURLConnection conn;
			// setting local variables
			String requestURL = data[0];
			isCelsius = data[1];
			useXML = data[2];

			AsyncTaskResult result = new AsyncTaskResult();

			// A failure to open the connection returns at once with the url_failed message, which
			// onPostExecute toasts before opening settings.
			try {
				conn = getURLdata(requestURL);
			} catch (IOException e) {
				Log.e("doInBackground", "getURLdata threw exception");
				result.setError(getResources().getString(R.string.url_failed));
				return result;
			}

			InputStream is;
			try {
				is = conn.getInputStream();
			} catch (IOException e) {
				Log.e("doInBackground", "getInputStream from conn object threw exception: "
						+ e.toString());
				result.setError(getResources().getString(R.string.url_failed));
				return result;
			}

			// When a parser throws, result is still the empty object created above, so only its
			// error message is set.
			if (useXML.equals("false")) {
				try {
					result = processJSON(is);
				} catch (IOException e) {
					Log.e("doInBackground", "processJSON exception while reading inputstream: "
							+ e.toString());
					result.setError(getResources().getString(
							R.string.parsing_failed));
				} catch (JSONException e) {
					Log.e("doInBackground", "processJSON exception while reading JSON file: "
							+ e.toString());
					result.setError(getResources().getString(
							R.string.parsing_failed));
				}
			} else {
				try {
					result = processXML(is);
				} catch (XmlPullParserException e) {
					Log.e("doInBackground", "processXML exception while creating parser: "
							+ e.toString());
					result.setError(getResources().getString(
							R.string.parsing_failed));
				} catch (IOException e) {
					Log.e("doInBackground", "processXML exception while using parser file: "
							+ e.toString());
					result.setError(getResources().getString(
							R.string.parsing_failed));
				}
			}
			// Reached after both a successful and a failed parse, so the connection is released in
			// either case.
			conn.disconnect();
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult result) {
			// An error message is toasted on the way to settings; on success the screen is drawn
			// from the stored preferences using the Celsius flag captured in doInBackground.
			if (result.getError() != null)
				goToSettings(result.getError());
			else
				displayResult(isCelsius);
		}

        /**
         * Opens a GET connection with a 15 s connect and a 10 s read timeout. Reading the response
         * code makes the request complete; the code is only logged, so an HTTP error status is not
         * rejected here.
         */
        private HttpURLConnection getURLdata(String myurl) throws IOException {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query. Actual get transaction starts here
			conn.connect();
			int response = conn.getResponseCode();
			Log.d(LOG_TAG, "The response is: " + response);
			return conn;

		}

		/**
		 * Flattens the XML into key/value pairs: each text event under an open start tag is stored
		 * under that tag's name. Example: <temp_c>21.5</temp_c> stores temp_c as "21.5". Nested
		 * tags share one flat namespace and the last text for a repeated name wins. Whitespace
		 * right after a parent's start tag is stored under the parent's name, because the name is
		 * cleared only at an end tag.
		 */
		private AsyncTaskResult processXML(InputStream stream)
				throws XmlPullParserException, IOException {

			String LOG_TAG = "processXML";

			AsyncTaskResult result = new AsyncTaskResult();
			XmlPullParser parser = Xml.newPullParser();

			String startTag = "";
			// Input encoding is left null so the parser detects it
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			try {
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						startTag = parser.getName();
					} else if (eventType == XmlPullParser.TEXT) {
						if (!startTag.equals("")) {
							prefsEditor.putString(startTag, parser.getText());
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						startTag = "";
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "XML parsing error: " + e.toString());
				result.setError(getResources().getString(
						R.string.parsing_failed));
				return result;
			}

			// Makes sure that the InputStream is closed after the app is
			// finished using it.
			stream.close();
			// The commit must come before the check below, because reads from dataPrefs see only
			// committed values.
			prefsEditor.commit();
			// A response that stored no station_id is treated as empty and reported as
			// parsing_failed.
			if (dataPrefs.getString("station_id", "-").equals("-")) {
				Log.e(LOG_TAG, "Received XML has no data.");
				result.setError(getResources().getString(
						R.string.parsing_failed));
			}
			return result;
		}

		/**
		 * Reads the whole body into one string, line by line with a newline after each, and parses
		 * it as a single JSON object. A response.error object marks a failure reported by the
		 * service. Otherwise every field of current_observation is stored as a string, along with
		 * the full location name and a drawable ID for the icon.
		 */
		private AsyncTaskResult processJSON(InputStream stream)
				throws IOException, JSONException {

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream));
			StringBuilder sb = new StringBuilder();
			String line = null;
			JSONObject feed_error = null;
			AsyncTaskResult result = new AsyncTaskResult();


			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			stream.close();

			String data = sb.toString();
			JSONObject json = new JSONObject(data);
			// First check for errors
			try {
				// getJSONObject throws when either level is absent, so the catch below is the
				// normal success path and feed_error stays null.
				JSONObject response = json.getJSONObject("response");
				feed_error = response.getJSONObject("error");
			} catch (JSONException e) {
				Log.d(LOG_TAG,
						"JSON feed doesn't contain error. This is good "
								+ e.toString());
			}
			if (feed_error == null) {
				JSONObject current_obs = json
						.getJSONObject("current_observation");
				// location info
				JSONObject obs_location = current_obs
						.getJSONObject("observation_location");
				String key;
				String value;
				@SuppressWarnings("rawtypes")
				Iterator it = current_obs.keys();
				// Each field is stored under its own name, so the keys displayResult reads match
				// the feed's field names directly.
				while (it.hasNext()) {
					key = it.next().toString();
					value = current_obs.getString(key);
					prefsEditor.putString(key, value);
				}
				prefsEditor.putString("full", obs_location.getString("full"));
				int imgRes;
				// Reduces the icon URL to its file name without extension and looks up a drawable
				// of that name in this package. Example: "a/b/clear.gif" gives "clear", resolved
				// as drawable/clear; a name with no matching drawable yields 0 and falls back to
				// R.drawable.na.
				String iconFile = current_obs.getString("icon_url");
				int slashIndex = iconFile.lastIndexOf('/');
				int dotIndex = iconFile.lastIndexOf('.');
				iconFile = iconFile.substring(slashIndex + 1, dotIndex);
				String imgResource = new StringBuilder()
						.append("com.appspot.ish.wunderoid:drawable/")
						.append(iconFile).toString();
				imgRes = getResources().getIdentifier(imgResource, "drawable",
						getPackageName());
				if (imgRes == 0)
					imgRes = R.drawable.na;
				// Stored as an int under icon_url, replacing the URL string the loop wrote for the
				// same key; displayResult reads it back with getInt.
				prefsEditor.putInt("icon_url", imgRes);
				prefsEditor.commit();
			} else {
				String KEY_ERROR = "keynotfound";
				String PWS_ERROR = "querynotfound";
				String error_type = feed_error.getString("type");
				String error_description = feed_error.getString("description");
				System.out.println("type: " + error_type);
				System.out.println("desc: " + error_description);
				// The two known error types map to messages about the key and the station; any
				// other type gets the generic parsing_failed text.
				if (error_type.equals(KEY_ERROR))
					result.setError(getResources().getString(
							R.string.wrong_apikey));
				else if (error_type.equals(PWS_ERROR))
					result.setError(getResources().getString(
							R.string.wrong_pws));
				else
					result.setError(getResources().getString(
							R.string.parsing_failed));
			}

			return result;
		}

		/**
		 * Rebuilds the screen from the stored data: the header shows the city, and the list holds
		 * one line per option chosen in pref_displayMultiselect, in the set's iteration order.
		 * myMap from Helper turns logical names such as TEMP into the stored key for the selected
		 * units, and the unit labels are picked alongside it.
		 */
		private void displayResult(String isCelsius) {

			setContentView(R.layout.activity_display_weather);
			progressBar.setVisibility(View.GONE);

			List<String> listData = new ArrayList<String>();
			TextView tvLocation = (TextView) findViewById(R.id.Location);
			TextView tvTemperature = (TextView) findViewById(R.id.Temperature);
			TextView tvWeatherSummary = (TextView) findViewById(R.id.WeatherSummary);
			ImageView ivWeatherIcon = (ImageView) findViewById(R.id.WeatherIcon);

			Map<String, String> myMap = new HashMap<String, String>();
			Map<String, String> infoMap = new HashMap<String, String>();

			Helper helperObj = new Helper();

			String temp_unit;
			String precip_unit;
			String pressure_unit;
			String dist_unit;
			String speed_unit;

			if (isCelsius.equals("true")) {
				myMap = helperObj.getCelsius();
				temp_unit = "°C";
				pressure_unit = "mb";
				speed_unit = "km/h";
				precip_unit = "mm";
				dist_unit = "km";
			} else {
				myMap = helperObj.getFahrenheit();
				temp_unit = "°F";
				pressure_unit = "in";
				speed_unit = "m/h";
				precip_unit = "in";
				dist_unit = "mi";
			}
			// Missing epochs default to -1 and are handed to Helper.getUpdate as they are.
			long obsEpoch = Long.valueOf(dataPrefs
					.getString("observation_epoch", "-1"));
			long localEpoch = Long.valueOf(dataPrefs.getString("local_epoch",
					"-1"));
			String timeDiff = helperObj.getUpdate(ctx, localEpoch, obsEpoch);
			String cityLocation;
			String fullLocation = dataPrefs.getString("full", "-");
			// Keeps the text before the first comma as the city. Example: "Springfield, IL" gives
			// "Springfield"; a name without a comma is used whole.
			if (!fullLocation.equals("-")) {
				int commaIndex = fullLocation.indexOf(',');
				cityLocation = commaIndex < 0 ? fullLocation : fullLocation.substring(0, commaIndex);
			} else
				cityLocation = "-";
			String precipToday = dataPrefs.getString(myMap.get("PRECIP_TODAY"),
					"-")
					+ " " + precip_unit;
			String windSpeed = dataPrefs.getString((myMap.get("WIND")), "-");
			// The XML feed is handled differently: the update time is observation_time without its
			// first 16 characters, and in Celsius the precipitation text is cut at its first "mm"
			// and the wind comes from wind_mph.
			if (useXML.equals("true")) {
				String updateTime = dataPrefs.getString("observation_time", "-");
				timeDiff = updateTime.substring(16);
				if (isCelsius.equals("true")) {
					int endIndex = precipToday.indexOf("mm");
					precipToday = precipToday.substring(0, endIndex);
					String windValue = dataPrefs.getString("wind_mph", "-");
					System.out.println("weeeend: " + windValue);
					if (!windValue.equals("-")) {
						double doubleWind = Double.parseDouble(windValue);
						System.out.println("wind: "
								+ String.valueOf(doubleWind));
						// Scales the mph reading by 1.61 to match the km/h label, then formats it
						// with at most two decimals. Example: 10 gives 16.1.
						doubleWind = doubleWind * 1.61;
						System.out.println("wind: "
								+ String.valueOf(doubleWind));
						DecimalFormat df = new DecimalFormat("###.##");
						windSpeed = String.valueOf(df.format(doubleWind));
					}
				}
			}

			String feelslikeInfo = getString(R.string.feelslike_label)
					+ " : "
					+ dataPrefs
							.getString((myMap.get("FEELSLIKE")), "-")
					+ " " + temp_unit;
			String windInfo = getString(R.string.wind_label)
					+ " : " + windSpeed + " " + speed_unit + " "
					+ dataPrefs.getString("wind_degrees", "-") + '°' + " "
					+ dataPrefs.getString("wind_dir", "-");
			String windgustInfo = getString(R.string.windgust_label)
					+ " : "
					+ dataPrefs.getString((myMap.get("WIND_GUST")), "-") + " "
					+ speed_unit;
			String pressureInfo = getString(R.string.pressure_label)
					+ " : "
					+ dataPrefs.getString((myMap.get("PRESSURE")), "-") + " "
					+ pressure_unit;
			// The last-hour precipitation defaults to 0 rather than "-", unlike the other fields.
			String precipInfo = getString(R.string.precip_label) + " : "
					+ getString(R.string.last_hour) + " "
					+ dataPrefs.getString((myMap.get("PRECIP_1HR")), "0") + " "
					+ precip_unit + ". " + getString(R.string.today) + " "
					+ precipToday;
			String dewpointInfo = getString(R.string.dewpoint_label)
					+ " : "
					+ dataPrefs.getString((myMap.get("DEWPOINT")), "-") + " "
					+ temp_unit;
			String visibilityInfo = getString(R.string.visibility_label)
					+ " : "
					+ dataPrefs.getString((myMap.get("VISIBILITY")), "-") + " "
					+ dist_unit;
			String humidityInfo = getString(R.string.humidity_label) + " : "
					+ dataPrefs.getString("relative_humidity", "-");
			String solarradiation = dataPrefs.getString("solarradiation", "-");
			// An empty solar radiation value is shown as 0.
			if (solarradiation.equals(""))
				solarradiation = "0";
			String solarInfo = getString(R.string.solarradiation_label) + " : "
					+ solarradiation + ". "
					+ getString(R.string.uv_label) + " : "
					+ dataPrefs.getString("UV", "-");
			String windchillInfo = getString(R.string.windchill_label)
					+ " : "
					+ dataPrefs.getString((myMap.get("WINDCHILL")), "-") + " "
					+ temp_unit;
			String heatindexInfo = getString(R.string.heatindex_label)
					+ " : "
					+ dataPrefs.getString((myMap.get("HEAT_INDEX")), "-") + " "
					+ temp_unit;
			String locationInfo = getString(R.string.location_label)
					+ " : " + fullLocation;
			String lastupdatedInfo = getString(R.string.updated_label) + " : "
					+ timeDiff;

			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			// Null means no display options were ever chosen; the list then gets only the
			// temperature row in XML mode, and a toast asks for options.
			Set<String> displayDataSet = sharedPref.getStringSet(
					"pref_displayMultiselect", null);

			// These keys must match the values stored by the multi-select preference, since each
			// selected value is looked up here.
			infoMap.put("feelslikeInfo", feelslikeInfo);
			infoMap.put("windInfo", windInfo);
			infoMap.put("windgustInfo", windgustInfo);
			infoMap.put("pressureInfo", pressureInfo);
			infoMap.put("precipInfo", precipInfo);
			infoMap.put("dewpointInfo", dewpointInfo);
			infoMap.put("visibilityInfo", visibilityInfo);
			infoMap.put("humidityInfo", humidityInfo);
			infoMap.put("solarInfo", solarInfo);
			infoMap.put("windchillInfo", windchillInfo);
			infoMap.put("heatindexInfo", heatindexInfo);
			infoMap.put("locationInfo", locationInfo);
			infoMap.put("lastupdatedInfo", lastupdatedInfo);

			tvLocation.setText(cityLocation);
			// JSON mode fills the icon, temperature and summary header; XML mode stores no icon
			// ID, so the temperature becomes the first list row instead.
			if (useXML.equals("false")) {
				Drawable drawable = getResources().getDrawable(
						dataPrefs.getInt("icon_url", 0));
				ivWeatherIcon.setImageDrawable(drawable);
				tvTemperature.setText(dataPrefs.getString((myMap.get("TEMP")),
						"-")
						+ " " + temp_unit);
				tvWeatherSummary.setText(dataPrefs.getString("weather", "-"));
			} else {
				listData.add(getString(R.string.temperature_label)
						+ " : "
						+ dataPrefs.getString((myMap.get("TEMP")), "-") + " "
						+ temp_unit);
			}

			if (displayDataSet != null) {
				Iterator<String> iterator = displayDataSet.iterator();
				while (iterator.hasNext()) {
					String info = iterator.next();
					listData.add(infoMap.get(info));
				}
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.add_display_options, Toast.LENGTH_LONG).show();
			}

			// Each string becomes one row, laid out with R.layout.list_row.
			setListAdapter(new ArrayAdapter<String>(ctx, R.layout.list_row,
					listData));

			ListView listView = getListView();
			listView.setTextFilterEnabled(true);
		}

	}
}
