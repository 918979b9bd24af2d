/*
 * Main screen that keeps the app's shared state in static fields for the other classes and turns
 * Echolot lines into measurements. Lines come from BluetoothChatService through a main-thread
 * handler. Only a line of exactly 240 integers replaces Messwert, is passed to
 * EchoView.set_datenvektor and sets korrekterBT_Empfang. onCreate fills the display size, paths
 * and mChatService before anything uses them. Every onResume, including the return from the
 * Preferences screen, reloads the settings, sets the orientation, and starts or drops GPS1.
 */
package de.prisavia.echolot;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Hauptbildschirm: GPS-Status, Satellitenanzahl und Tiefe über dem Echobild (EchoView). Hält den
 * Zustand, den die anderen Klassen lesen, in statischen Feldern.
 */
public class MainActivity extends Activity {

	static final int MENU_VERBINDEN = 1;
	static final int MENU_EINSTELLUNGEN = 2;
	static final int MENU_PREFERENCES = 3;

	static int width, height, displayStartWidth;		// Display, vor dem Layout gelesen
	static int blockhoehe_aktuell = 3;
	static BluetoothChatService mChatService;
	/**
	 * The handler assigns a freshly parsed array here rather than writing into the old one.
	 */
	static int[] Messwert = new int[240];				// die zuletzt empfangene Messung
	/**
	 * Set true by the handler after a valid line; nothing in this class sets it back to false.
	 */
	static boolean korrekterBT_Empfang;
	static boolean pressedM;
	static boolean noch_kein_GPXHeader;
	static boolean autoKontrast;

	// aus den Preferences (res/xml/prefs.xml, mit den Vorgaben)
	static boolean GPSsollgenutztwerden;
	static boolean HW_TEST;
	static boolean MAX_ANZEIGE;
	static boolean PortraitDisplay;
	static double minSpeicherAbstand;					// m
	static double gpsMindestGenauigkeit;				// m
	static double relTiefenaenderung;
	static int einbauTiefe;								// cm

	static GPS1 gps;
	static GPXDatei_ft gpxdatei;
	static File extern_Verzeichnis;
	static String externSpeicher;
	static String gpxpath;

	static TextView GPS_Status_View;
	static TextView GPS_Sat_Anzahl_View;
	static TextView Tiefe_wert_View;

	// Zeilen des Echolots aus dem BluetoothChatService, im Main-Thread
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A failed connect only shows a toast; Messwert and the flag keep their values.
			if (msg.what == BluetoothChatService.MESSAGE_FAILED) {
				Toast.makeText(MainActivity.this, "Keine Verbindung zum Echolot", Toast.LENGTH_LONG).show();
				return;
			}
			// split drops trailing empty fields, so "1;2;3" gives 3 parts and a line ending in ";"
			// counts one short; either way it is discarded.
			String[] teile = ((String) msg.obj).split(";");
			if (teile.length != 240) return;	// keine ganze Messung
			// Parsing into a new array means a bad field anywhere, such as "x" at index 0, leaves
			// Messwert unchanged; trim allows spaces around each number.
			int[] werte = new int[240];
			try {
				for (int i = 0; i < 240; ++i)
					werte[i] = Integer.parseInt(teile[i].trim());
			} catch (NumberFormatException e) {
				return;		// ungueltige Zeile wird verworfen
			}
			Messwert = werte;
			EchoView.set_datenvektor(Messwert);
			korrekterBT_Empfang = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// EchoView legt seine Felder im Konstruktor mit dieser Größe an
		DisplayMetrics display = getResources().getDisplayMetrics();
		width = display.widthPixels;
		height = display.heightPixels;
		displayStartWidth = width;

		extern_Verzeichnis = Environment.getExternalStorageDirectory();
		externSpeicher = extern_Verzeichnis.getAbsolutePath();
		gpxpath = externSpeicher + "/Android/data/GPXDaten/files/";
		new File(gpxpath).mkdirs();
		gpxdatei = new GPXDatei_ft();
		noch_kein_GPXHeader = true;		// die neue Datei braucht ihren Kopf

		// The handler field already exists here, and the service keeps it for all its messages.
		mChatService = new BluetoothChatService(mHandler);
		// With readAgain false, the defaults from prefs.xml are written only once, so values the
		// user has changed are not overwritten.
		PreferenceManager.setDefaultValues(this, R.xml.prefs, false);

		setContentView(R.layout.main);
		GPS_Status_View = (TextView) findViewById(R.id.GPS_Status);
		GPS_Sat_Anzahl_View = (TextView) findViewById(R.id.GPS_Sat_Anzahl);
		Tiefe_wert_View = (TextView) findViewById(R.id.Tiefe_wert);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// auch nach der Rückkehr vom Preferences-Bildschirm
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Each read uses the current static as its default, so a key missing from the preferences
		// keeps the previous value.
		GPSsollgenutztwerden = prefs.getBoolean("GPSsollgenutztwerden", GPSsollgenutztwerden);
		HW_TEST = prefs.getBoolean("HW_TEST", HW_TEST);
		MAX_ANZEIGE = prefs.getBoolean("MAX_ANZEIGE", MAX_ANZEIGE);
		PortraitDisplay = prefs.getBoolean("PortraitDisplay", PortraitDisplay);
		minSpeicherAbstand = zahl(prefs, "minSpeicherAbstand", minSpeicherAbstand);
		gpsMindestGenauigkeit = zahl(prefs, "gpsMindestGenauigkeit", gpsMindestGenauigkeit);
		relTiefenaenderung = zahl(prefs, "relTiefenaenderung", relTiefenaenderung);
		// Truncated to whole centimetres: "50.9" gives 50.
		einbauTiefe = (int) zahl(prefs, "einbauTiefe", einbauTiefe);

		if (PortraitDisplay) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// A new GPS1 is built only when none exists, so repeated resumes never start a second one.
		if (!GPSsollgenutztwerden) {
			gpsAbschalten();
		} else if (gps == null) {
			gps = new GPS1(this);
		}
	}

	/**
	 * Number preferences are stored as strings; text such as "weit" fails to parse and returns
	 * bisher, so the previous number stays.
	 */
	private static double zahl(SharedPreferences prefs, String name, double bisher) {
		try {
			return Double.parseDouble(prefs.getString(name, String.valueOf(bisher)));
		} catch (NumberFormatException e) {
			return bisher;	// ungueltige Eingabe, bisheriger Wert bleibt
		}
	}

	/**
	 * A second call finds gps already null and does nothing.
	 */
	private static void gpsAbschalten() {
		if (gps != null) {
			gps.GPSabschalten();
			gps = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mChatService.stop();
		gpsAbschalten();
	}

	// Die M-Taste speichert mit dem nächsten Bild einen Wegpunkt
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_M) {
			pressedM = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_VERBINDEN, Menu.NONE, "Echolot verbinden");
		menu.add(Menu.NONE, MENU_EINSTELLUNGEN, Menu.NONE, "Einstellungen");
		menu.add(Menu.NONE, MENU_PREFERENCES, Menu.NONE, "Preferences");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_VERBINDEN:
			// Auswahl unter den gekoppelten Geräten
			final BluetoothDevice[] geraete = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray(new BluetoothDevice[0]);
			String[] namen = new String[geraete.length];
			for (int i = 0; i < geraete.length; ++i)
				namen[i] = geraete[i].getName();
			new AlertDialog.Builder(this)
				.setTitle("Echolot verbinden")
				.setItems(namen, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mChatService.connect(geraete[which]);
					}
				})
				.show();
			return true;
		case MENU_EINSTELLUNGEN:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case MENU_PREFERENCES:
			startActivity(new Intent(this, PrefsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
