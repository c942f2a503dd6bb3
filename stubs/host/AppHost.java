/*
 * Stand-in for the Android device: starts the app under Robolectric from its launcher activity,
 * as a user does, against the weather service stand-in (wunderground.WeatherService). The
 * settings that a user types into the Settings screen come from system properties: pws, units
 * (celsius or fahrenheit), apikey (turns "use API key" on) and display (infoMap keys, separated by
 * commas). It starts each activity that the app asks for and prints what the screens show.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import wunderground.WeatherService;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		WeatherService service = new WeatherService(WeatherService.DATA);
		service.useAsProxy();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		Application app = RuntimeEnvironment.getApplication();
		String apiKey = System.getProperty("apikey", "");
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("pref_pws", System.getProperty("pws", ""))
				.putBoolean("pref_units", "celsius".equals(System.getProperty("units")))
				.putBoolean("pref_useapikey", !apiKey.isEmpty()).putString("pref_apikey", apiKey);
		if (!System.getProperty("display", "").isEmpty())
			settings.putStringSet("pref_displayMultiselect",
					new HashSet<String>(Arrays.asList(System.getProperty("display").split(","))));
		settings.commit();

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Unlike a device, each requested activity is built and resumed in turn, while earlier
		// ones are never paused or stopped. The loop ends once nothing further is started, since
		// no dialog choice, button or Back press is ever made.
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
			System.out.println("== " + activity.getClass().getSimpleName());
			if (ShadowToast.shownToastCount() > 0)
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			print(activity.getWindow().getDecorView());
			intent = shadowOf(app).getNextStartedActivity();
		}
		service.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				System.out.println("  * " + list.getAdapter().getItem(i));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
	}
}
