/*
 * Checks that Helper.getUpdate turns the gap between its two times, in seconds, into one whole
 * unit with a leading space, or unknown.
 */
package com.appspot.ish.wunderoid;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

	@Test
	public void updateTellsTheGapInTheLargestUnit() {
		Context ctx = RuntimeEnvironment.getApplication();
		Helper helper = new Helper();

		assertEquals(" 59 seconds ago", helper.getUpdate(ctx, 1059, 1000));
		// 119 seconds gives 1 minute, so the count is rounded down, and the unit is singular for
		// 1.
		assertEquals(" 1 minute ago", helper.getUpdate(ctx, 119, 0));
		assertEquals(" 2 hours ago", helper.getUpdate(ctx, 7500, 0));
		// 259205 seconds is past three whole days, so days is the largest unit.
		assertEquals(" 3 days ago", helper.getUpdate(ctx, 3 * 86400 + 5, 0));
		assertEquals(" unknown", helper.getUpdate(ctx, 0, 10));
	}
}
