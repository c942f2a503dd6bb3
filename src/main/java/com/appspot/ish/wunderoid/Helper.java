package com.appspot.ish.wunderoid;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the lookup tables that link wunderground feed keys to display labels and unit choices, and
 * turns a timestamp gap into localized "... ago" text.
 */
public class Helper {

	/**
	 * Maps feed keys to the labels used for display
	 * 
	 * @return formated_keys formatted keys to be stored in a HashMap
	 */
	public HashMap<String, String> getFormatedKeys() {
		// Metric and imperial keys for the same quantity share one label, e.g. temp_c and temp_f
		// both map to "Temperature", so the label alone does not show the unit.
		HashMap<String, String> formated_keys = new HashMap<String, String>();
		formated_keys.put("weather", "Summary");
		formated_keys.put("temp_c", "Temperature");
		formated_keys.put("temp_f", "Temperature");
		formated_keys.put("relative_humidity", "Humidity");
		formated_keys.put("wind_dir", "Wind direction");
		formated_keys.put("wind_degrees", "Wind degrees");
		formated_keys.put("wind_kph", "Wind");
		formated_keys.put("wind_mph", "Wind");
		formated_keys.put("pressure_mb", "Pressure");
		formated_keys.put("pressure_in", "Pressure");
		formated_keys.put("pressure_trend", "Pressure trend");
		formated_keys.put("dewpoint_c", "Dewpoint");
		formated_keys.put("dewpoint_f", "Dewpoint");
		formated_keys.put("heat_index_c", "Heat Index");
		formated_keys.put("heat_index_f", "Heat Index");
		formated_keys.put("feelslike_c", "Feels like");
		formated_keys.put("feelslike_f", "Feels like");
		formated_keys.put("visibility_mi", "Visibility");
		formated_keys.put("visibility_km", "Visibility");
		formated_keys.put("solarradiation", "Solar radiation");
		formated_keys.put("precip_1hr_in", "Precipitation [1 hr]");
		formated_keys.put("precip_1hr_metric", "Precipitation [1 hr]");
		formated_keys.put("precip_today_in", "Precipitation [24 hrs]");
		formated_keys.put("precip_today_metric", "Precipitation [24 hrs]");

		return formated_keys;
	}

	/**
	 * Stores Celsius units for display
	 * 
	 * @return celsius units for temperature, wind etc.
	 */
	public HashMap<String, String> getCelsius() {
		// Values are feed key names, not unit symbols. The map keys match getFahrenheit's, so a
		// caller can swap one map for the other and look up the same key.
		HashMap<String, String> celsius = new HashMap<String, String>();
		celsius.put("TEMP", "temp_c");
		celsius.put("WIND", "wind_kph");
		celsius.put("WIND_GUST", "wind_gust_kph");
		celsius.put("PRESSURE", "pressure_mb");
		celsius.put("DEWPOINT", "dewpoint_c");
		celsius.put("HEAT_INDEX", "heat_index_c");
		celsius.put("WINDCHILL", "windchill_c");
		celsius.put("FEELSLIKE", "feelslike_c");
		celsius.put("VISIBILITY", "visibility_km");
		celsius.put("PRECIP_1HR", "precip_1hr_metric");
		celsius.put("PRECIP_TODAY", "precip_today_metric");

		return celsius;
	}

	/**
	 * Stores Fahrenheit units for display
	 * 
	 * @return fahrenheit units for temperature, wind etc.
	 */
	public HashMap<String, String> getFahrenheit() {
		HashMap<String, String> fahrenheit = new HashMap<String, String>();
		fahrenheit.put("TEMP", "temp_f");
		fahrenheit.put("WIND", "wind_mph");
		fahrenheit.put("WIND_GUST", "wind_gust_mph");
		fahrenheit.put("PRESSURE", "pressure_in");
		fahrenheit.put("DEWPOINT", "dewpoint_f");
		fahrenheit.put("HEAT_INDEX", "heat_index_f");
		fahrenheit.put("WINDCHILL", "windchill_f");
		fahrenheit.put("FEELSLIKE", "feelslike_f");
		fahrenheit.put("VISIBILITY", "visibility_mi");
		fahrenheit.put("PRECIP_1HR", "precip_1hr_in");
		fahrenheit.put("PRECIP_TODAY", "precip_today_in");

		return fahrenheit;
	}

	/**
	 * Updates time when WU observation was last done.
	 * 
	 * This method translates the difference in seconds to use keywords like
	 * minute(s), hour(s) etc.
	 * 
	 * @param local_time
	 *            - local computer's current time
	 * @param update_time
	 *            - time when wunderground server updated the weather values.
	 * @return - string that describes the difference between local_time and
	 *         update_time better than seconds.
	 */
	public String getUpdate(Context ctx, long local_time, long update_time) {
		// Both times are in seconds. For example, 7500 - 0 = 7500 falls in the hours branch, and
		// 7500 / 3600 gives "2 hours ago".
		long diff_time = local_time - update_time; // in seconds
		String last_update = "";
		String ago = ctx.getString(R.string.ago);
		// A negative gap, an update time ahead of the local time, falls through to the final else.
		if (diff_time >= 0 && diff_time < 60) // seconds
			last_update = " " + String.valueOf(diff_time) + " "
					+ sOrNoS(ctx, diff_time, "seconds") + " " + ago;
		else if (diff_time >= 60 && diff_time < 3600) // minutes
		{
			// Integer division truncates, so 119 seconds shows as "1 minute".
			diff_time /= 60;
			last_update = " " + String.valueOf(diff_time) + " "
					+ sOrNoS(ctx, diff_time, "minutes") + " " + ago;
		} else if (diff_time >= 3600 && diff_time < 86400) // hours
		{
			diff_time /= 3600;
			last_update = " " + String.valueOf(diff_time) + " "
					+ sOrNoS(ctx, diff_time, "hours") + " " + ago;
		} else if (diff_time >= 86400 && diff_time < 2592000) // days
		{
			diff_time /= 86400;
			last_update = " " + String.valueOf(diff_time) + " "
					+ sOrNoS(ctx, diff_time, "days") + " " + ago;
		} else if (diff_time >= 2592000 && diff_time < 31536000) // months
		{
			// A month is counted as 2592000 s (30 days), and a year below as 31536000 s (365
			// days).
			diff_time /= 2592000;
			last_update = " " + String.valueOf(diff_time) + " "
					+ sOrNoS(ctx, diff_time, "months") + " " + ago;
		} else if (diff_time >= 31536000) {
			diff_time /= 31536000;
			last_update = " " + String.valueOf(diff_time) + " "
					+ sOrNoS(ctx, diff_time, "years") + " " + ago;
		} else
			last_update = " " + ctx.getString(R.string.unknown);

		// Every branch returns text that starts with a space.
		return last_update;
	}

	/**
	 * 
	 * Displays time in better human readable manner.
	 * 
	 * @param update_num
	 *            - "numeric time" displayed in the form of seconds, days etc.
	 * @param time_string
	 *            - string that needs to be changed to support single or
	 *            plurality
	 * @return - Returns the localized word for the time unit, singular or
	 *         plural depending on update_num.
	 */
	private String sOrNoS(Context ctx, long update_num, String time_string) {
		// The map is rebuilt on every call. Its keys are the English unit names that getUpdate
		// passes in.
		Map<String, String> plurality_map = new HashMap<String, String>();
		plurality_map.put("second", ctx.getString(R.string.second));
		plurality_map.put("seconds", ctx.getString(R.string.seconds));
		plurality_map.put("minute", ctx.getString(R.string.minute));
		plurality_map.put("minutes", ctx.getString(R.string.minutes));
		plurality_map.put("hour", ctx.getString(R.string.hour));
		plurality_map.put("hours", ctx.getString(R.string.hours));
		plurality_map.put("day", ctx.getString(R.string.day));
		plurality_map.put("days", ctx.getString(R.string.days));
		plurality_map.put("month", ctx.getString(R.string.month));
		plurality_map.put("months", ctx.getString(R.string.months));
		plurality_map.put("year", ctx.getString(R.string.year));
		plurality_map.put("years", ctx.getString(R.string.years));

		// Only exactly 1 picks the singular, so 0 reads as plural. Dropping the last character
		// turns "minutes" into "minute". time_string must therefore end in "s" and be a map key,
		// or get returns null.
		if (update_num == 1) // Remove last "s"
		{
			return plurality_map.get(time_string.substring(0, time_string.length() - 1));
		} else
			return plurality_map.get(time_string);
	}
}
