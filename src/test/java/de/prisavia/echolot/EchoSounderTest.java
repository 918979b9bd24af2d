/*
 * Tests the way from Bluetooth lines to the depth shown: EchoSounderStandIn lines move the depth,
 * and malformed lines leave Messwert as it was. They also cover the HW_TEST display and the failed
 * connect, which gives a toast while the demo keeps drawing.
 */
package de.prisavia.echolot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;

public class EchoSounderTest extends EcholotTest {

	@Test
	public void connectedTheDepthFollowsTheEchoAndBadLinesAreDropped() throws Exception {
		EchoSounderStandIn sounder = connect(100);
		assertEquals(3, MainActivity.mChatService.getState());
		frame();
		// Rows 100 and 160 show 4.9 and 7.9, so the 60 rows between them make 3.0 m, 0.05 m a row.
		assertEquals("4.9", MainActivity.Tiefe_wert_View.getText().toString());
		sounder.bottomRow = 160;
		receive();
		frame();
		assertEquals("7.9", MainActivity.Tiefe_wert_View.getText().toString());
		sounder.bottomRow = 240;	// no echo rises anywhere: no depth, not the deepest row
		receive();
		frame();
		assertEquals("0.0", MainActivity.Tiefe_wert_View.getText().toString());

		// the device sends lines that are no measurement
		sounder.interrupt();
		// The sounder is stopped and its remaining lines handled first, so only the two bad lines
		// arrive afterwards.
		sounder.join();
		Thread.sleep(100);
		idle();
		int[] measured = MainActivity.Messwert.clone();
		MainActivity.korrekterBT_Empfang = false;
		OutputStream device = shadowOf(sounder.socket).getInputStreamFeeder();
		// The first line has 3 fields, the second 240 with "x" first; one fails on count, the
		// other on parsing.
		device.write(("1;2;3\n" + "x" + new String(new char[239]).replace("\0", ";7") + "\n").getBytes());
		device.flush();
		Thread.sleep(100);
		idle();
		assertFalse(MainActivity.korrekterBT_Empfang);
		assertArrayEquals(measured, MainActivity.Messwert);
	}

	@Test
	public void theTestDisplayShowsTheReceivedValuesFromBereichOn() throws Exception {
		MainActivity.HW_TEST = true;
		SettingsActivity.Bereich = 100;
		connect(105);
		frame();
		// Reset before the asserts so a failing assert does not leave Bereich set for later tests
		// in the same process.
		SettingsActivity.Bereich = 0;
		assertTrue(drawn().contains("Messwert 100 = 10"));
		assertTrue(drawn().contains("Messwert 104 = 10"));
		assertTrue(drawn().contains("Messwert 105 = 200"));
		assertTrue(drawn().contains("Messwert 109 = 200"));
	}

	@Test
	public void aDeviceOutOfReachGivesAToastAndTheDemoGoesOn() throws Exception {
		EchoSounderStandIn sounder = new EchoSounderStandIn(100);
		shadowOf(sounder.socket).setConnectException(new IOException("out of reach"));
		sounder.socket.close();	// Robolectric's socket fails its connect only once closed
		shadowOf(activity).clickMenuItem(MainActivity.MENU_VERBINDEN);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		for (int wait = 0; wait < 500 && ShadowToast.shownToastCount() == 0; ++wait) {
			Thread.sleep(10);
			idle();
		}
		sounder.interrupt();
		assertEquals("Keine Verbindung zum Echolot", ShadowToast.getTextOfLatestToast());
		// 0 is STATE_NONE, set when the failed thread ran beenden.
		assertEquals(0, MainActivity.mChatService.getState());
		frame();
		int bottom = EchoView.faketiefe;
		frame();
		assertEquals(50, EchoView.datenvektor[bottom]);
	}
}
