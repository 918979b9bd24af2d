/*
 * Tests the screens without a device. Covers the demo echo and its scrolling, the SettingsActivity
 * controls that write statics at once or on a later event, and Preferences switches that take
 * effect when MainActivity resumes.
 */
package de.prisavia.echolot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends EcholotTest {

	@Test
	public void withoutConnectionTheDemoMovesTheBottomAndScrollsTheImage() {
		frame();
		CharSequence depth = MainActivity.Tiefe_wert_View.getText();
		for (int i = 0; i < 5; ++i) {
			int bottom = EchoView.faketiefe;
			// The column 8 pixels from the right must reappear 4 pixels further left after one
			// frame, so each frame scrolls by 4.
			int[] newestColumn = echo.farbarray[echo.getWidth() - 8].clone();
			frame();
			// After each frame the demo bottom row reads 50 and the row above it 12.
			assertEquals(50, EchoView.datenvektor[bottom]);
			assertEquals(12, EchoView.datenvektor[bottom - 1]);
			assertArrayEquals(newestColumn, echo.farbarray[echo.getWidth() - 12]);
		}
		assertNotEquals(depth, MainActivity.Tiefe_wert_View.getText());
		// Depth labels from 1m to 12m are drawn on the echo image.
		for (int m = 1; m <= 12; ++m)
			assertTrue(drawn().contains(m + "m"));
	}

	@Test
	public void theMenuOpensTheSettingsWhoseControlsChangeTheValues() {
		shadowOf(activity).clickMenuItem(MainActivity.MENU_EINSTELLUNGEN);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

		CheckBox autoContrast = settings.findViewById(R.id.automatikcheckBox);
		autoContrast.setChecked(true);
		// The checkbox writes autoKontrast at once and hides seekBar1 while automatic contrast is
		// on.
		assertTrue(MainActivity.autoKontrast);
		assertEquals(View.GONE, settings.findViewById(R.id.seekBar1).getVisibility());
		autoContrast.setChecked(false);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.seekBar1).getVisibility());

		SeekBar blockHeight = settings.findViewById(R.id.seekBar6);
		blockHeight.setProgress(11);
		// setProgress alone leaves the block height; it changes when tracking stops, and progress
		// 11 ends in a bitmap 5 × 240 pixels high.
		assertEquals(3, MainActivity.blockhoehe_aktuell);
		shadowOf(blockHeight).getOnSeekBarChangeListener().onStopTrackingTouch(blockHeight);
		frame();
		assertEquals(5 * 240, echo.bitmap.getHeight());

		EditText interval = settings.findViewById(R.id.editIntervall);
		interval.setText("7");
		interval.onEditorAction(EditorInfo.IME_ACTION_DONE);
		interval.setText("sieben");
		interval.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// "sieben" is ignored and 7 stays; a new SettingsActivity shows it again.
		assertEquals(7, SettingsActivity.csvzeilenintervall);
		settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		assertEquals("7", ((EditText) settings.findViewById(R.id.editIntervall)).getText().toString());
	}

	@Test
	public void switchesOnThePreferencesScreenTakeEffectOnReturn() {
		frame();
		assertTrue(drawn().contains("Länge= 0.0"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		shadowOf(activity).clickMenuItem(MainActivity.MENU_PREFERENCES);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Pausing before the prefs screen and resuming after lets onResume read the changed
		// switches.
		controller.pause();
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
		((CheckBoxPreference) prefs.findPreference("GPSsollgenutztwerden")).setChecked(false);
		((CheckBoxPreference) prefs.findPreference("HW_TEST")).setChecked(true);
		((CheckBoxPreference) prefs.findPreference("MAX_ANZEIGE")).setChecked(true);
		((CheckBoxPreference) prefs.findPreference("PortraitDisplay")).setChecked(true);
		controller.resume();

		frame();
		// GPS off clears gps and drops the position text; HW_TEST draws raw values and MAX_ANZEIGE
		// the maxGM text.
		assertNull(MainActivity.gps);
		assertFalse(drawn().contains("Länge= 0.0"));
		assertTrue(drawn().contains("Messwert 0 = 0"));
		assertTrue(drawn().toString().contains("maxGM:"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}
}
