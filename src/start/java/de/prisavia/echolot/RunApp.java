/*
 * Runs the Screen test class through JUnitCore, so MainActivity starts under Robolectric's runner,
 * then renders the window and prints its status. The optional row number reaches the test as the
 * system property echolot.bottomRow, because JUnitCore creates Screen itself. Screen may first
 * connect the app to an EchoSounderStandIn. It then draws 80 frames, prints the three status texts
 * and writes the last frame as a PNG.
 */
package de.prisavia.echolot;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The start: runs Echolot in its host, Robolectric, as Android would. Without an argument the main
 * screen runs the demo; with a row number it first connects, through the app's own menu, to the
 * echo sounder stand-in, which sends the bottom from that row. Draws frames of the main screen,
 * prints what it shows and saves the window as target/echolot.png.
 */
public class RunApp {

	public static void main(String[] args) {
		if (args.length > 0) System.setProperty("echolot.bottomRow", args[0]);
		Result result = JUnitCore.runClasses(Screen.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);	// Robolectric leaves a non-daemon thread
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Screen {
		@Test
		public void run() throws Exception {
			String bottomRow = System.getProperty("echolot.bottomRow");
			// The device must be paired before the activity exists so the connect dialog lists it
			// at index 0; a row that is not a number throws and fails the run.
			if (bottomRow != null) new EchoSounderStandIn(Integer.parseInt(bottomRow));
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity activity = controller.get();
			if (bottomRow != null) {
				shadowOf(activity).clickMenuItem(MainActivity.MENU_VERBINDEN);
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
				// Up to 500 polls of 10 ms, about 5 s, each running queued main-thread messages so
				// the handler can take in a line.
				for (int wait = 0; wait < 500 && !MainActivity.korrekterBT_Empfang; ++wait) {
					Thread.sleep(10);
					shadowOf(Looper.getMainLooper()).idle();
				}
				System.out.println(MainActivity.korrekterBT_Empfang ? "connected to the echo sounder stand-in" : "no data from the echo sounder stand-in");
			}
			View window = activity.getWindow().getDecorView();
			// The decor view has its size only after setup; one bitmap serves all frames, so the
			// PNG holds the last.
			Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			for (int frame = 0; frame < 80; ++frame) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				window.draw(new Canvas(picture));	// runs EchoView.onDraw
			}
			System.out.println("depth: " + MainActivity.Tiefe_wert_View.getText() + " m, GPS status:"
					+ MainActivity.GPS_Status_View.getText() + ", satellites: " + MainActivity.GPS_Sat_Anzahl_View.getText());
			// FileOutputStream fails if the target folder does not exist.
			try (FileOutputStream png = new FileOutputStream("target/echolot.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			System.out.println("window saved as target/echolot.png");
			controller.pause().stop().destroy();
		}
	}
}
