/*
 * Base of all tests. Before each test it resets statics that carry over between tests, builds
 * MainActivity with setup and finds its EchoView. After each test it destroys the activity, which
 * stops the Bluetooth service and GPS. Subclasses drive the app with frame, which runs queued
 * main-thread work and one draw; with connect and receive for Echolot lines; and with fix for GPS
 * positions.
 */
package de.prisavia.echolot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as Android does, draws frames of its EchoView and plays the user's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class EcholotTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;
	EchoView echo;
	/**
	 * Only a drawing target; drawn reads texts from echo.bitmapCanvas, never from this bitmap.
	 */
	private final Canvas screen = new Canvas(Bitmap.createBitmap(320, 1200, Bitmap.Config.RGB_565));

	@Before
	public void start() {
		// Robolectric keeps the app's statics from test to test; a new process would start with these
		MainActivity.blockhoehe_aktuell = 3;
		EchoView.csvzeilenSchreibZeitpunkt = 0;
		SettingsActivity.csvzeilenintervall = 10;
		MainActivity.korrekterBT_Empfang = false;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		echo = activity.findViewById(R.id.echoView);
	}

	@After
	public void end() {
		controller.pause().stop().destroy();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One frame: EchoView.onDraw runs once. */
	void frame() {
		idle();
		// Clears the text history so drawn sees only this frame; before the first draw
		// bitmapCanvas can still be null.
		if (echo.bitmapCanvas != null) shadowOf(echo.bitmapCanvas).resetCanvasHistory();
		echo.draw(screen);
	}

	/** The texts that the last frame drew on the echo image. */
	List<String> drawn() {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadowOf(echo.bitmapCanvas).getTextHistoryCount(); ++i)
			texts.add(shadowOf(echo.bitmapCanvas).getDrawnTextEvent(i).text);
		return texts;
	}

	/** Connects to the echo sounder stand-in through the menu, as a user does, and waits for its data. */
	EchoSounderStandIn connect(int bottomRow) throws Exception {
		// Pairs the device before opening the menu so the dialog lists it as item 0.
		EchoSounderStandIn sounder = new EchoSounderStandIn(bottomRow);
		shadowOf(activity).clickMenuItem(MainActivity.MENU_VERBINDEN);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		receive();
		return sounder;
	}

	/** Waits until the app has taken in the newest lines from the echo sounder. */
	static void receive() throws InterruptedException {
		// The pause lets lines already sent arrive; the flag is then cleared so only a line
		// handled after this point counts. Fails after about 5 s without one.
		Thread.sleep(100);
		MainActivity.korrekterBT_Empfang = false;
		for (int wait = 0; wait < 500 && !MainActivity.korrekterBT_Empfang; ++wait) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(MainActivity.korrekterBT_Empfang);
	}

	LocationManager locationManager() {
		return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix, as the receiver reports it. */
	void fix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		// Delivers to GPS1's location listeners; idle runs what this queued on the main looper.
		shadowOf(locationManager()).simulateLocation(location);
		idle();
	}
}
