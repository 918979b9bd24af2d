/*
 * Tests that number preferences, read again on resume, decide whether a waypoint is saved and
 * shift the depth shown. afterPreference writes each value between pause and resume, as a return
 * from the Preferences screen does.
 */
package de.prisavia.echolot;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PreferencesTest extends EcholotTest {

	/** Changes a preference as the Preferences screen does, returns to the main screen and draws a frame. */
	private void afterPreference(String key, String value) {
		controller.pause();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, value).commit();
		controller.resume();
		frame();
	}

	@Test
	public void theNumbersFeedTheWaypointRuleAndTheDepth() throws Exception {
		connect(100);
		frame();
		fix(52.5, 13.4, 3);
		// each limit in turn is the only one that keeps the waypoint back
		afterPreference("minSpeicherAbstand", "10000000");	// 10000 km: farther than the fix from 0/0
		afterPreference("minSpeicherAbstand", "weit");	// keeps 10000 km
		afterPreference("gpsMindestGenauigkeit", "2");
		afterPreference("minSpeicherAbstand", "10");
		afterPreference("relTiefenaenderung", "0.5");
		afterPreference("gpsMindestGenauigkeit", "10");
		// Each of the six settings left one limit unmet, so no waypoint yet; relTiefenaenderung
		// 1.5 lets all pass.
		assertEquals(0, ShadowToast.shownToastCount());
		afterPreference("relTiefenaenderung", "1.5");
		assertEquals(1, ShadowToast.shownToastCount());

		assertEquals("4.9", MainActivity.Tiefe_wert_View.getText().toString());
		// 50 cm adds 0.5 m: 4.9 becomes 5.4.
		afterPreference("einbauTiefe", "50");
		assertEquals("5.4", MainActivity.Tiefe_wert_View.getText().toString());
	}
}
