/*
 * Tests GPS1 and EchoView together: the status text and colour, the satellite count, the position
 * drawn on the echo image, and the waypoint and CSV files written to external storage. Positions
 * come from fix and satellite counts from the GpsStatusShadow on LocationManager. The files are
 * read back with files.
 */
package de.prisavia.echolot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GpsTest extends EcholotTest {

	@Test
	public void theMainScreenShowsGpsStatusSatellitesAndPosition() {
		frame();
		assertEquals(" GPS: on", MainActivity.GPS_Status_View.getText().toString());
		// Accuracy 3.04 is drawn as 3.0 m and latitude 52.51234567 as 52.512346.
		fix(52.51234567, 13.4, 3.04f);
		((GpsStatusShadow) Shadow.extract(locationManager())).setSatellites(7);
		frame();
		assertEquals(" GPS: ok", MainActivity.GPS_Status_View.getText().toString());
		assertEquals(Color.GREEN, ((ColorDrawable) MainActivity.GPS_Status_View.getBackground()).getColor());
		assertEquals("7", MainActivity.GPS_Sat_Anzahl_View.getText().toString());
		assertTrue(drawn().contains("Breite= 52.512346"));
		assertTrue(drawn().contains("Länge= 13.4"));
		assertTrue(drawn().contains("accuracy= 3.0 m"));
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		frame();
		assertEquals(" GPS: off", MainActivity.GPS_Status_View.getText().toString());
	}

	@Test
	public void aWaypointIsSavedAtDistanceWithACorrectReception() throws Exception {
		connect(100);
		frame();
		fix(52.5, 13.4, 3);
		frame();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wegpunkt gespeichert"));
		List<String> gpx = files("Android/data/GPXDaten/files").get(0);
		assertTrue(gpx.contains("<wpt lat=\"52.5\" lon=\"13.4\">"));
		// The waypoint is named after the depth shown, 4.9 for bottom row 100.
		assertTrue(gpx.contains("<name>4.9</name>"));
		List<String> csv = files("Android/data/CSVDaten/files").get(0);
		String[] row = csv.get(csv.size() - 1).split(";");
		assertEquals(239, row.length);
		// Bottom row 100 appears at index 100 as 200, while index 98 is still background 10.
		assertEquals("10", row[98]);
		assertEquals("200", row[100]);
		assertEquals("98", row[238]);
	}

	@Test
	public void theMKeySavesWaypointsAndTheTenthClosesTheGpxFile() throws Exception {
		for (int waypoint = 1; waypoint <= 11; ++waypoint) {
			if (waypoint == 11) Thread.sleep(1000);	// file names count seconds
			// Each M press makes the next frame save a waypoint, counted by its toast, without
			// Bluetooth or a fix.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M));
			frame();
			assertEquals(waypoint, ShadowToast.shownToastCount());
		}
		List<List<String>> gpx = files("Android/data/GPXDaten/files");
		// Ten waypoints fill a file and close it with </gpx>; the eleventh starts a new file with
		// its own XML header.
		assertEquals(2, gpx.size());
		assertEquals(10, gpx.get(0).stream().filter(line -> line.startsWith("<wpt ")).count());
		assertTrue(gpx.get(0).get(gpx.get(0).size() - 1).endsWith("</gpx>"));
		assertTrue(gpx.get(1).get(0).startsWith("<?xml"));
		assertEquals(1, gpx.get(1).stream().filter(line -> line.startsWith("<wpt ")).count());
	}

	@Test
	public void connectedACsvRowIsWrittenEveryInterval() throws Exception {
		// With interval 1, a second frame in the same second adds no row; the frame after the
		// one-second pause adds one.
		SettingsActivity.csvzeilenintervall = 1;
		connect(100);
		frame();
		frame();
		assertEquals(1, files("Android/data/CSVDaten/files").get(0).size());
		Thread.sleep(1000);
		frame();
		assertEquals(2, files("Android/data/CSVDaten/files").get(0).size());
	}

	/** The lines of the files that the app wrote into a folder under the external storage. */
	static List<List<String>> files(String folder) throws Exception {
		List<List<String>> files = new ArrayList<>();
		File[] found = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
		// listFiles gives null for a missing folder, so sort then throws; sorting by path makes
		// get(0) independent of listing order.
		Arrays.sort(found);
		for (File file : found)
			files.add(Files.readAllLines(file.toPath()));
		return files;
	}
}
