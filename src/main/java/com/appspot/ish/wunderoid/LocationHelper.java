/*
 * Finds personal weather stations near the device's current position and hands them to
 * DisplayWeatherActivity. The constructor shows the progress bar, reads the API key from the
 * default preferences and registers this object for location updates. Each location fix builds a
 * geolookup URL and starts a GetLocationData task. That task fetches and parses the JSON off the
 * UI thread into an AsyncTaskResult holding either a name-to-station-ID map or an error message.
 * onPostExecute then runs on the UI thread, hides the progress bar, and either passes the map to
 * processNearby or shows the error as a toast.
 */
package com.appspot.ish.wunderoid;

import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper implements LocationListener {

	/**
	 * Supplies resources, the progress bar view, the toast context and the processNearby callback;
	 * the helper and every task it starts keep this reference.
	 */
	private DisplayWeatherActivity weatherActivity;
	private Map<String, String> locationMap;
	/**
	 * Read once in the constructor from "pref_apikey" with an empty default, and inserted into the
	 * path of every lookup URL.
	 */
	private String APIkey;
	private String error_msg;

	/**
	 * Every failure in doInBackground is turned into an error message on the returned result
	 * rather than thrown, so onPostExecute always receives a result to inspect.
	 */
	private class GetLocationData extends
			AsyncTask<String, Void, LocationHelper.AsyncTaskResult> {

		/*
		 * @params - url
		 * 
		 * @returns - result holding a map of PWS location to PWS ID, or an error
		 */
		@Override
		protected AsyncTaskResult doInBackground(String... params) {

			String LOG_TAG = "doInBackground";

			// Does the fetching and parsing
			/* Creating instance of the class AsyncTaskResult */
			LocationHelper.AsyncTaskResult result = new LocationHelper.AsyncTaskResult();

			String url = params[0];

			InputStream is = null;
			HttpURLConnection conn = null;

			// Get input stream from the HTTPresponse
			try {
				// Malformed URLs and connection failures both arrive here as IOException.
				conn = getURLdata(url);
			} catch (IOException e) {
				Log.e(LOG_TAG, "getURLdata threw exception");
				result.setError(weatherActivity.getResources().getString(
						R.string.parsing_failed));
				return result;
			}

			// getURLdata has already read the response code, so for an error HTTP status this call
			// throws, and the user sees parsing_failed.
			try {
				is = conn.getInputStream();
			} catch (IOException e) {
				Log.e(LOG_TAG,
						"getInputStream from conn object threw exception: "
								+ e.toString());
				result.setError(weatherActivity.getResources().getString(
						R.string.parsing_failed));
				return result;
			}

			// If processJSON throws, result still refers to the fresh object created above, so the
			// error is set on a result whose map stays null.
			try {
				result = processJSON(is);

			} catch (IOException e) {
				Log.e(LOG_TAG,
						"processJSON exception while reading inputstream: "
								+ e.toString());
				result.setError(weatherActivity.getResources().getString(
						R.string.parsing_failed));

			} catch (JSONException e) {
				Log.e(LOG_TAG,
						"processJSON exception while reading JSON file: "
								+ e.toString());
				result.setError(weatherActivity.getResources().getString(
						R.string.parsing_failed));
			}

			conn.disconnect();
			return result;
		}

		/**
		 * Connect timeout is 15 s and read timeout 10 s. getResponseCode blocks until the response
		 * headers arrive, so network failures surface here as IOException.
		 */
		private HttpURLConnection getURLdata(String myurl) throws IOException {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			int response = conn.getResponseCode();
			Log.d(LOG_TAG, "The response is: " + response);
			return conn;
		}

		private AsyncTaskResult processJSON(InputStream is)
				throws IOException, JSONException {
			String KEY_ERROR = "keynotfound";
			String PWS_ERROR = "querynotfound";

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			JSONObject feed_error = null;

			AsyncTaskResult result = new AsyncTaskResult();
			String error_type;
			String error_description;

			// The whole body is buffered first because JSONObject parses only from complete text.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			is.close();
			String data = sb.toString();
			JSONObject json = new JSONObject(data);

			// Check if there is an error, display error msg if there is one
			try {
				// A normal feed has no response.error object, so the JSONException thrown here is
				// expected and just leaves feed_error null.
				JSONObject response = json.getJSONObject("response");
				feed_error = response.getJSONObject("error");
			} catch (JSONException e) {
				Log.d(LOG_TAG,
						"JSON feed doesn't contain error. This is good "
								+ e.toString());
			}

			if (feed_error != null) {
				error_type = feed_error.getString("type");
				error_description = feed_error.getString("description");
				// The two known error types map to localized messages; any other type shows the
				// feed's own description text.
				if (error_type.equals(KEY_ERROR)) {
					result.setError(weatherActivity.getResources().getString(
							R.string.wrong_apikey));
				} else if (error_type.equals(PWS_ERROR)) {
					result.setError(weatherActivity.getResources().getString(
							R.string.wrong_pws_location));
				} else {
					result.setError(error_description);
				}
				return result;
			}

			// If any of these keys is missing, the JSONException propagates to doInBackground and
			// becomes parsing_failed.
			JSONObject location = json.getJSONObject("location");
			JSONObject nearby_ws = location.getJSONObject("nearby_weather_stations");
			JSONObject pws = nearby_ws.getJSONObject("pws");
			JSONArray station = pws.getJSONArray("station");
			
			Map<String, String> localMap = new HashMap<String, String>();

			for (int i = 0; i < station.length(); i++) {
				JSONObject weatherStation = station.getJSONObject(i);
				String location_name;
				// The neighborhood is preferred and the city is used when it is empty. Names are
				// the map keys, so two stations both named "Downtown" leave one entry with the
				// later station's ID.
				if (weatherStation.getString("neighborhood").equals("")) {
					location_name = weatherStation.getString("city");
				} else {
					location_name = weatherStation.getString("neighborhood");
				}
				String pwsID = weatherStation.getString("id");
				localMap.put(location_name, pwsID);
			}

			result.setResult(localMap);
			return result;
		}

		/**
		 * A non-empty error takes precedence. A null map with no error falls back to the
		 * nearby_list_empty message.
		 */
		@Override
		protected void onPostExecute(AsyncTaskResult result) {
			progressBar.setVisibility(View.GONE);

			if (! result.getError().equals("")) {
				errorToast(result.getError());
			} else {
				if (result.getResultMap() != null) {
					/* Calling DisplayWeatherActivity's method */
					weatherActivity.processNearby(result.getResultMap());
				} else {
					errorToast(weatherActivity.getResources().getString(R.string.nearby_list_empty));
				}
			}
		}
	}

	ProgressBar progressBar = null;
	/**
	 * Starts with no map and an empty error string; onPostExecute reads an empty error as success.
	 */
	public class AsyncTaskResult {
		private Map<String, String> resultMap = null;
		private String error_message = "";
		
		public Map<String, String> getResultMap() {
			return resultMap;
		}
		public String getError() {
			return error_message;
		}
		public void setResult(Map<String, String> result) {
			resultMap = result;
		}
		public void setError(String error) {
			error_message = error;
		}
	}
	private String LOG_TAG = this.getClass().getName();

	public LocationHelper(LocationManager locationManager,
			DisplayWeatherActivity dwActivity) {
		
		// The bar stays visible until onPostExecute or errorToast hides it.
		progressBar = (ProgressBar) dwActivity.findViewById(R.id.pBar);
		progressBar.setVisibility(View.VISIBLE); 

		locationMap = new HashMap<String, String>();

		error_msg = ""; // Empty error message
		weatherActivity = dwActivity;
		// User set API key from the default preferences
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(dwActivity);
		APIkey = sharedPref.getString("pref_apikey", "");

		Criteria criteria = new Criteria();
		// With an empty Criteria and enabledOnly set to true, a null result means no provider is
		// enabled, so updates are never requested. Otherwise updates arrive at most every 60000 ms
		// and after 100 m of movement.
		String bestProvider = locationManager.getBestProvider(criteria, true);
		/* Listen for any location change */
		if (bestProvider == null)
			errorToast(weatherActivity.getResources().getString(R.string.gps_error));
		else
			locationManager.requestLocationUpdates(bestProvider, 60000, 100, this);
	}

	@Override
	public void onLocationChanged(Location location) {
		float lat, lng;

		lat = (float) location.getLatitude();
		lng = (float) location.getLongitude();

		// A reading where either coordinate is exactly zero is treated as having no usable fix.
		if (lat != 0.0f && lng != 0.0f) {
			/*
			 * Add lat and lon of current location in the URL's parameters and
			 * look up the weather stations near the current location
			 */
			String requestURL = "http://api.wunderground.com/api/" + APIkey
					+ "/geolookup/q/" + lat + "," + lng
					+ ".json";
			// Every later location update starts another lookup, so processNearby may be called
			// again with a fresh map.
			new GetLocationData().execute(requestURL);
		} else {
			errorToast(weatherActivity.getResources().getString(R.string.gps_error));
		}
	}


	/**
	 * Hides the progress bar before showing the message, so the bar does not keep spinning after a
	 * failure.
	 */
	private void errorToast(String error_msg) {
		progressBar.setVisibility(View.GONE);
		Toast toast = Toast.makeText(weatherActivity.getApplicationContext(),
				error_msg, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Disabling or enabling a provider does not unregister this listener or report anything to the
	 * user.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
