/*
 * Draws a scrolling echo-sounder picture. Each frame takes a 240-row reading, either supplied
 * through set_datenvektor or produced by a simulated wandering ground when no Bluetooth connection
 * exists, and derives a depth row from it. It turns the reading into a grey column, shifts the
 * stored columns 4 pixels to the left, and paints the new column at the right edge of an
 * off-screen bitmap. onDraw drives the whole cycle and ends with invalidate, so frames follow each
 * other continuously. The reading, running mean, depth and search results are static fields shared
 * by all methods. The frame also writes CSV rows on a timer and GPX waypoints when a GPS gate
 * opens.
 */
package de.prisavia.echolot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

/**
 * View der App/des Echolots
 *
 */
public class EchoView extends View {

    public static final int BOTTOM = 1;
    public static final int CONTRAST = 2;
    /**
     * After this many waypoints onDraw writes the GPX file end, and the next waypoint starts a new
     * header.
     */
    private static final int WEGPUNKTE_PRO_DATEI = 10;

    private static final String TAG = "EchoView.java";
    static boolean isInitialized; // true, sobald init() Bitmap und Canvas angelegt hat

    /**
     * One reusable block rectangle, 4 pixels wide and blockhoehe_aktuell tall. The drawing loops
     * move it with set and offset instead of allocating new ones.
     */
    Rect DickPunkt;
    Paint paint;
    Paint textfarbe;
    Paint datenfarbe;
    Paint blau;
    Paint schwarz;


    private ScrollView scroller;


    CSVDatei csvdatei = new CSVDatei();


    private static final boolean D = true;
    /**
     * Time in ms of the last timed CSV row. 0 means no row yet, which berechneTiefe takes as the
     * signal to write the header first.
     */
    static long csvzeilenSchreibZeitpunkt = 0;
    static int TRESHOLD = 3;

    /**
     * Depth in row units, with 20 units per metre as onDraw converts it. It also goes into each
     * GPX waypoint.
     */
    public static int aktuelleTiefe = 0;
    static int Empfangslaenge = 10;
    /**
     * Row of the simulated bottom, cycling from 10 down to the last drawn row.
     */
    static int faketiefe = 10;
    static int pos, neg = 0;
    /**
     * 244 entries although readings have 240. berechneTiefe reads up to index 240 (x up to 237
     * plus 3), and the extra entries keep their start value.
     */
    static int datenvektor[] = new int[244];

    static int glaettvektor[] = new int[244 - 3];
    /**
     * Running mean per row, filled by berechneTiefe up to index 238 and read by the max display.
     */
    static double mittelwert[] = new double[244 - 3];
    static double differenzwert[] = new double[243 - 1];
    /**
     * Score per row from berechneTiefe. The row with the highest score becomes the depth.
     */
    static int anzahl[] = new int[240];
    // diese Arrays werden nicht gebraucht
    static int diff1[] = new int[240];
    static int diff2[] = new int[240];
    static int diff3[] = new int[240];
    static int diff4[] = new int[240];
    static int summe3diffs[] = new int[240];
    static int summe2diffs[] = new int[240];
    static int differenzvektor[] = new int[240];

    private int differenz1;
    private int differenz2;
    private int differenz3;
    private int faktor;

    /**
     * Placeholders until init replaces them with the bitmap size. Row loops use Canvashoehe /
     * blockhoehe_aktuell.
     */
    private static int Canvashoehe = 100;
    private static int Canvasbreite = 100;
    /**
     * Position of the last stored waypoint. The distance from it gates the next GPX write.
     */
    Wegpunkt Merkpunkt;

    /**
     * Depth of the previous frame, used to reject sudden depth jumps before a waypoint is stored.
     */
    private int vorigeTiefe;
    /**
     * On the first frame there is no earlier farbvektor to store, so updateScrollbild skips
     * kopiereVektor1 once.
     */
    boolean ist_erste_Messung = true;

    int farbarray[][];
    int farbvektor[];

    /**
     * Off-screen image that all painting goes to. onDraw only copies it to the screen canvas.
     */
    Bitmap bitmap;
    Canvas bitmapCanvas;

    int Breite;



    /*
     * farbarray ist als [x][y] indiziert: x ist die Spalte, y die Zeile.
     */


    /**
     * Konstruktor für das Einbinden über das Layout
     *
     * @param context
     * @param attrs
     */
    public EchoView(Context context, AttributeSet attrs) {


        super(context, attrs);

        // Sized from static MainActivity fields at construction, so width and height must already
        // hold the display size when the layout creates this view.
        farbarray = new int[MainActivity.width][240];        // Breite MainActivity.width, Höhe 240
        farbvektor = new int[240];        // vektor für die Farb-Spalte in richtiger Reihenfolge

        DickPunkt = new Rect(4, 14, 8, 10);
        paint = new Paint();
        textfarbe = new Paint();
        datenfarbe = new Paint();
        blau = new Paint();
        schwarz = new Paint();
        // erzeugeFarbvector writes indices 0..239 here, so MainActivity.height must be at least
        // 260.
        kontrastvektor = new int[MainActivity.height - 20];
        gpx_zeilenzaehler = 0;

        textfarbe.setColor(Color.WHITE);
        blau.setColor(Color.BLUE);
        schwarz.setColor(Color.BLACK);
        schwarz.setTextScaleX(4);
        textfarbe.setTextSize(13);


        // Low baseline echo for every row, so the first columns come out nearly white.
        for (int i = 0; i < 244; ++i) {
            datenvektor[i] = 12;
        }
        datenvektor[40] = 100;    // Markierung im Startbild
        datenvektor[41] = 100;
        datenvektor[42] = 80;
        datenvektor[43] = 80;


        setFocusable(true);
        setFocusableInTouchMode(true);

        // Every stored column starts yellow until real columns have shifted in from the right.
        for (int j = 0; j < 240; ++j) {
            for (int i = 0; i < MainActivity.width; ++i) {
                farbarray[i][j] = Color.YELLOW;
            }
        }
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Bitmap creation waits for the first onDraw, because getWidth() is only meaningful after
        // layout.
        isInitialized = false;
    }
    // endview, Konstruktor


    /**
     * Bitmap und BitmapCanvas anlegen.
     */
    void init() {
        Log.e(TAG, "init() beginnt");
        // One block of blockhoehe_aktuell pixels per row: 240 rows at block height 4 give 960
        // pixels. RGB_565 stores no alpha.
        bitmap = Bitmap.createBitmap(getWidth(), MainActivity.blockhoehe_aktuell * 240, Bitmap.Config.RGB_565);
        Log.e(TAG, "bitmap.getWidth() = " + bitmap.getWidth());
        Log.e(TAG, "getHeight() = " + bitmap.getHeight() + " (bitmap ist Basis f\ufffdr bitmapCanvas)");
        bitmapCanvas = new Canvas();
        bitmapCanvas.setBitmap(bitmap);
        // The green background shows wherever no column has been painted yet.
        bitmapCanvas.drawColor(Color.GREEN);
        Canvashoehe = bitmapCanvas.getHeight();
        Canvasbreite = bitmapCanvas.getWidth();
        Merkpunkt = new Wegpunkt();
        // Starting at latitude 0, longitude 0 means the first distance check measures from that
        // point.
        Merkpunkt.speichern(0, 0);
        isInitialized = true;
        Log.e(TAG, "init() endet");
        Log.e(TAG, "Canvashoehe = " + Canvashoehe);
        // Lets onMeasure size the view again to 240 blocks of the current block height.
        requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {


        if (!isInitialized) {
            init();
        }

        // Saved before the new depth is computed, so the waypoint gate can compare the two.
        vorigeTiefe = aktuelleTiefe;
        if (MainActivity.mChatService != null) {
            if (MainActivity.mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                // A real depth search runs only while the Bluetooth service reports a connection.
                berechneTiefe(240);
            } else {
                // The cast binds before the multiplication. faketiefe 12 gives 2.4, then 2, then
                // depth 10, so simulated depths step in multiples of 5.
                aktuelleTiefe = (int) fakeground() * 5; // Demo-Betrieb ohne Verbindung
            }
        } else {
            aktuelleTiefe = (int) fakeground() * 5; // Demo-Betrieb ohne Verbindung
        }


        // The bitmap is shown before this frame repaints it, so the screen lags one frame behind
        // the painting below.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Starts at the top-left block. The loops then paint every fourth stored column, row by
        // row.
        DickPunkt.set(0, 0, 4, MainActivity.blockhoehe_aktuell);        // links, oben, rechts, unten
        // The last 4 pixels are skipped because updateScrollbild paints the newest column there.
        // With 240 rows the inner loop paints rows 0..238.
        for (int x = 0; x < Canvasbreite - 4; x += 4) {
            for (int y = 0; y < (Canvashoehe / MainActivity.blockhoehe_aktuell) - 1; ++y) {
                paint.setColor(farbarray[x][y]);
                bitmapCanvas.drawRect(DickPunkt, paint);
                DickPunkt.offset(0, MainActivity.blockhoehe_aktuell);
            }
            // Moves 4 pixels right and back up by the 239 block heights just walked down, ready
            // for the next column.
            DickPunkt.offset(4, -MainActivity.blockhoehe_aktuell * ((Canvashoehe / MainActivity.blockhoehe_aktuell) - 1));
        }
        /*
         * Hier folgen die Testanzeigen
         */

        int b = SettingsActivity.Bereich;

        // Hardware test overlay with ten raw values starting at SettingsActivity.Bereich, so
        // Bereich + 9 must be a valid Messwert index.
        if (MainActivity.HW_TEST) {
            bitmapCanvas.drawRect(4, 4, 110, 20, blau);
            bitmapCanvas.drawText("Messwert " + b + " = " + String.valueOf(MainActivity.Messwert[b]), 5, 17, textfarbe);

            bitmapCanvas.drawRect(4, 24, 110, 41, blau);
            bitmapCanvas.drawText("Messwert " + (b + 1) + " = " + String.valueOf(MainActivity.Messwert[b + 1]), 5, 37, textfarbe);

            bitmapCanvas.drawRect(4, 44, 110, 61, blau);
            bitmapCanvas.drawText("Messwert " + (b + 2) + " = " + String.valueOf(MainActivity.Messwert[b + 2]), 5, 57, textfarbe);

            bitmapCanvas.drawRect(4, 64, 110, 81, blau);
            bitmapCanvas.drawText("Messwert " + (b + 3) + " = " + String.valueOf(MainActivity.Messwert[b + 3]), 5, 77, textfarbe);

            bitmapCanvas.drawRect(4, 84, 110, 101, blau);
            bitmapCanvas.drawText("Messwert " + (b + 4) + " = " + String.valueOf(MainActivity.Messwert[b + 4]), 5, 97, textfarbe);

            bitmapCanvas.drawRect(4, 104, 110, 121, blau);
            bitmapCanvas.drawText("Messwert " + (b + 5) + " = " + String.valueOf(MainActivity.Messwert[b + 5]), 5, 117, textfarbe);

            bitmapCanvas.drawRect(4, 124, 110, 141, blau);
            bitmapCanvas.drawText("Messwert " + (b + 6) + " = " + String.valueOf(MainActivity.Messwert[b + 6]), 5, 137, textfarbe);

            bitmapCanvas.drawRect(4, 144, 110, 161, blau);
            bitmapCanvas.drawText("Messwert " + (b + 7) + " = " + String.valueOf(MainActivity.Messwert[b + 7]), 5, 157, textfarbe);

            bitmapCanvas.drawRect(4, 164, 110, 181, blau);
            bitmapCanvas.drawText("Messwert " + (b + 8) + " = " + String.valueOf(MainActivity.Messwert[b + 8]), 5, 177, textfarbe);

            bitmapCanvas.drawRect(4, 184, 110, 201, blau);
            bitmapCanvas.drawText("Messwert " + (b + 9) + " = " + String.valueOf(MainActivity.Messwert[b + 9]), 5, 197, textfarbe);

            bitmapCanvas.drawRect(4, 204, 110, 221, blau);
            // Stores its result in the static maxValue and maxindex that the next line prints.
            getMaxValuePosition(datenvektor);
            bitmapCanvas.drawText("max:" + String.valueOf(maxValue) + " an " + String.valueOf(maxindex), 5, 217, textfarbe);

        }

        if (MainActivity.GPSsollgenutztwerden) {
            bitmapCanvas.drawRect(4, 244, 110, 261, blau);
            bitmapCanvas.drawText("Länge= " + String.valueOf(MainActivity.gps.getLongitude()), 5, 257, textfarbe);
            bitmapCanvas.drawRect(4, 264, 110, 281, blau);
            bitmapCanvas.drawText("Breite= " + String.valueOf(MainActivity.gps.getLatitude()), 5, 277, textfarbe);
            bitmapCanvas.drawRect(4, 284, 110, 301, blau);
            bitmapCanvas.drawText("accuracy= " + String.valueOf(MainActivity.gps.getAccuracy()) + " m", 5, 297, textfarbe);
        }

        // Rounds the running mean into glaettvektor for rows Streichwerte..239 and shows the
        // position of its maximum next to the raw one.
        if (MainActivity.MAX_ANZEIGE) {
            bitmapCanvas.drawRect(4, 204, 110, 221, blau);
            getMaxValuePosition(datenvektor);
            bitmapCanvas.drawText("max:" + String.valueOf(maxValue) + " an " + String.valueOf(maxindex), 5, 217, textfarbe);
            bitmapCanvas.drawRect(4, 224, 110, 241, blau);
            for (int i = SettingsActivity.Streichwerte; i < 240; ++i) {
                glaettvektor[i] = (int) Math.round(mittelwert[i]);
            }
            getMaxValuePosition(glaettvektor);
            bitmapCanvas.drawText("maxGM:" + String.valueOf(maxValue) + " an " + String.valueOf(maxindex), 5, 237, textfarbe);
        }
        // Drawn after the columns so the ruler stays on top of them.
        tiefenlineal();

        if (MainActivity.GPSsollgenutztwerden) {
            if (MainActivity.gps.GPS_ist_eingeschaltet()) {
                // Accuracy below 5 (metres, as the overlay labels it) counts as a good fix and
                // turns the status green.
                if (MainActivity.gps.getAccuracy() < 5) {
                    MainActivity.GPS_Status_View.setBackgroundColor(Color.GREEN);
                    MainActivity.GPS_Status_View.setText(" GPS: ok");
                } else {
                    MainActivity.GPS_Status_View.setBackgroundColor(Color.YELLOW);
                    MainActivity.GPS_Status_View.setText(" GPS: on");
                }
                MainActivity.GPS_Sat_Anzahl_View.setText(String.valueOf(MainActivity.gps.getSatellitesTotal()));
            } else {
                MainActivity.GPS_Status_View.setBackgroundColor(Color.RED);
                MainActivity.GPS_Status_View.setText(" GPS: off");
            }
            float[] results = new float[1];
            // distanceBetween puts the distance in metres into results[0].
            Location.distanceBetween(Merkpunkt.breite(), Merkpunkt.laenge(), MainActivity.gps.getLatitude(), MainActivity.gps.getLongitude(), results);
            float Abstand = results[0];
            // Because && binds tighter than ||, pressedM alone triggers a write. Otherwise
            // distance, accuracy, correct reception and depth must all pass; with a factor of 1.5
            // and a previous depth of 100, a depth up to 150 is accepted.
            if ((Abstand >= MainActivity.minSpeicherAbstand) && (MainActivity.gps.getAccuracy() < MainActivity.gpsMindestGenauigkeit) && MainActivity.korrekterBT_Empfang && (aktuelleTiefe <= (MainActivity.relTiefenaenderung * vorigeTiefe)) || (MainActivity.pressedM)) { // Falls die Messung weit genug von der letzten Position weg ist oder die M-Taste gedrückt wurde
                // Both triggers are consumed here, so one reception or one key press stores at
                // most one waypoint.
                MainActivity.korrekterBT_Empfang = false; // Wenn es beim nächsten Aufruf zu keiner Messung gekommen ist verhindert das, dass die Wegpunkte unbrauchbar gespeichert werden.
                MainActivity.pressedM = false;
                // From now on the distance is measured from this stored position.
                Merkpunkt.speichern(MainActivity.gps.getLatitude(), MainActivity.gps.getLongitude());
                Log.e(TAG, "MainActivity.gps.getLatitude()=" + MainActivity.gps.getLatitude());

                // A new GPX section needs its header first; the CSV header is written at the same
                // moment.
                if (MainActivity.noch_kein_GPXHeader) {
                    MainActivity.gpxdatei.schreibeHeader();
                    csvdatei.schreibeHeader();
                    MainActivity.noch_kein_GPXHeader = false;
                }
                MainActivity.gpxdatei.schreibeWegpunkt(MainActivity.gps.getLatitude(), MainActivity.gps.getLongitude(), MainActivity.gps.getAccuracy(), aktuelleTiefe, getContext());
                schreibeCSVZeile();
                // The 10th waypoint closes the GPX file and sets the header flag, so the 11th
                // starts a new header.
                ++gpx_zeilenzaehler;
                if (gpx_zeilenzaehler >= WEGPUNKTE_PRO_DATEI) {
                    MainActivity.gpxdatei.schreibeDateiende(); // DateiEnde Tag
                    MainActivity.noch_kein_GPXHeader = true;
                    gpx_zeilenzaehler = 0;
                }
            }
        }
        updateScrollbild();

        double tiefe_in_m = (double) aktuelleTiefe / 20;    // 1m Wassertiefe = 20 Tiefeneinheiten
        // ab 10 m auf eine Nachkommastelle abrunden
        if (tiefe_in_m > 10)
            tiefe_in_m = Math.floor(aktuelleTiefe * 10 / 20.0) / 10.0;
        // Above 10 m the value is rounded down to one decimal: depth 213 gives floor(2130 / 20.0)
        // = 106, so 10.6 instead of 10.65.
        MainActivity.Tiefe_wert_View.setText(String.valueOf(tiefe_in_m));

        // Schedules the next onDraw, so each frame adds exactly one column.
        invalidate();
    }
    // fertige onDraw-Methode

    int[] kontrastvektor; // braucht seine eigene Darstellung
    private int gpx_zeilenzaehler; // zum Beschränken der gpx-Datengröße

    protected void kopiereVektor1() {
        // Stores a copy of the previous column in the last stored slot, which onDraw paints and
        // the next shift moves left. The copy keeps it unchanged when farbvektor is recomputed.
        // farbarray must be wider than the bitmap minus 8.
        farbarray[bitmapCanvas.getWidth() - 8] = farbvektor.clone();        // Hinter dieses Feld kommt die nächste Spalte
    }

    protected void kopiereVektoren() {
        // Ascending order lets each slot read its right neighbour before that neighbour is
        // overwritten.
        for (int b = 0; b < Canvasbreite - 8; b += 4)
            farbarray[b] = farbarray[b + 4].clone();    // Kopie statt Referenz
    }

    // Erzeugt aus datenvektor die Farben der neuesten Spalte.
    protected void erzeugeFarbvector() {

        // Both extremes ignore rows below Streichwerte.
        int dunkelsterWert = getMaxValueValue(datenvektor);
        int hellsterWert = getMinValueValue(datenvektor);
        int spanne = dunkelsterWert - hellsterWert;
        // Integer division: a span of 100 gives factor 2, while a span above 255 gives 0 and an
        // all-white column.
        int KontrastFaktor = spanne > 0 ? (255 / spanne) : 0;

        if (MainActivity.autoKontrast) {    // Im KontrastModus wird der kleinste Wert weiß, die übrigen Werte werden auf die 255 Abstufungen gestreckt.
            for (int i = 0; i < 240; ++i) {
                kontrastvektor[i] = Math.max(0, Math.min(255, (datenvektor[i] - hellsterWert) * KontrastFaktor));
                // Subtracting k, k*0x100 and k*0x10000 from opaque white lowers red, green and
                // blue by k each, e.g. k = 0x10 gives 0xffefefef. The channels stay separate only
                // while k is within 0..255, so k is held there: rows before Streichwerte may lie
                // outside the span.
                farbvektor[i] = 0xffffffff - kontrastvektor[i] - (kontrastvektor[i] * 0x100) - (kontrastvektor[i] * 0x10000); // Grauwert: von Weiß wird in jedem Farbkanal kontrastvektor abgezogen
            }
        } else {
            // Fixed scaling uses the contrast setting instead of the reading's own range.
            for (int i = 0; i < 240; ++i) {
                // Fixed scaling: kontrast 20 doubles each value, e.g. 50 becomes 100; held at 255.
                kontrastvektor[i] = Math.min(255, (int) (SettingsActivity.kontrast / 10.0F * datenvektor[i]));
                farbvektor[i] = 0xffffffff - kontrastvektor[i] - (kontrastvektor[i] * 0x100) - (kontrastvektor[i] * 0x10000); // Grauwert: von Weiß wird in jedem Farbkanal kontrastvektor abgezogen
            }
        }
    }

    /**
     * Copies the first 240 values, so the input must hold at least 240. Empfangslaenge keeps the
     * real length. Being static, it needs no view instance.
     */
    public static void set_datenvektor(int[] bluetooth_to_view_data) {
        for (int x = 0; x < 240; ++x)
            datenvektor[x] = bluetooth_to_view_data[x];
        Empfangslaenge = bluetooth_to_view_data.length;
    }

    private void berechneTiefe(int laenge) { // sucht den stärksten Anstieg der Messkurve über ihren laufenden Mittelwert
        pos = 0;
        neg = 0;

        // The recursion m[x] = m[x-1]·x/(x+1) + d[x]/(x+1) carries the mean forward. For d0=10 and
        // d1=20, m0=15 and m1=17.5.
        mittelwert[0] = ((double) datenvektor[0] + (double) datenvektor[1]) / 2;        // laufender Mittelwert
        for (int x = 1; x < laenge - 1; ++x)
            mittelwert[x] = ((mittelwert[x - 1] * x) / (x + 1)) + ((double) datenvektor[x] / (x + 1));
        // Positive where a row lies above the mean of the rows before it. Index 0 is never set
        // here.
        for (int x = 1; x < laenge - 1; ++x)
            differenzwert[x] = (datenvektor[x] - mittelwert[x]);

        // If row x+1 exceeds Schwellwert, count the rows from x+1 that stay at or above the mean.
        // Then weight the count by the rise over two and three rows. Example: counts 3, with
        // d[x]=10, d[x+2]=30, d[x+3]=40, give 3·(20+30)=150. A falling curve scores negative.
        for (int x = 1; x < laenge - 2; ++x) {
            anzahl[x] = 0;    // zurücksetzen

            int y = 1;
            if (differenzwert[x + 1] > SettingsActivity.Schwellwert) {
                while (((x + y) < laenge) && (differenzwert[x + y] >= 0)) {
                    ++anzahl[x];
                    ++y;
                }
            }

            differenz2 = datenvektor[x + 2] - datenvektor[x];
            differenz3 = datenvektor[x + 3] - datenvektor[x];
            faktor = differenz2 + differenz3;
            anzahl[x] = faktor * anzahl[x];
        }
        // The check reads the depth left from the previous frame: above 230 this frame yields 0
        // without a search. Otherwise the best row is offset by einbauTiefe/5 in integer division,
        // so 23 adds 4.
        if (aktuelleTiefe > 230) {    // zu große Tiefe zurücksetzen
            aktuelleTiefe = 0;
        } else {
            aktuelleTiefe = getMaxValuePosition(anzahl) + MainActivity.einbauTiefe / 5;
        }


        // Subtracts one but never goes below 0, so 0 stays 0 and 50 becomes 49.
        if ((aktuelleTiefe - 1 < 0))
            aktuelleTiefe = 0;
        else
            --aktuelleTiefe;

        long aktuelleZeit = System.currentTimeMillis();
        long zeitDifferenz = aktuelleZeit - csvzeilenSchreibZeitpunkt;    // in ms
        // Every csvzeilenintervall seconds a CSV row; the first one creates folder and file.
        if (zeitDifferenz >= SettingsActivity.csvzeilenintervall * 1000L) {
            if (csvzeilenSchreibZeitpunkt == 0)
                csvdatei.schreibeHeader();
            csvzeilenSchreibZeitpunkt = aktuelleZeit;
            schreibeCSVZeile();
        }
    }

    private void schreibeCSVZeile() {
        // Writes rows 0..237 and then ends the line. The timer in berechneTiefe and each waypoint
        // in onDraw share the same csvdatei.
        for (int x = 0; x < 238; ++x) { // für alle datenpunkte der Zeile
            csvdatei.schreibecsvDaten(datenvektor[x]);
        }
        csvdatei.schreibeZeilenEnde(); // und das Zeilenende markieren
    }


    /**
     * Shared results of the last search. getMaxValueValue overwrites them too, so they must be
     * read right after the search they belong to.
     */
    private static int maxValue;
    private static int maxindex;

    public static int getMaxValuePosition(int[] vektor) {
        // Starts below any non-negative reading. Because of >, the first of several equal maxima
        // wins, so a curve without any rise gives the top row, not the bottom. Indices below
        // Streichwerte are ignored. The results stay in the static maxValue/maxindex, which
        // onDraw reads afterwards.
        maxValue = -10;
        maxindex = 0;

        for (int i = SettingsActivity.Streichwerte; i < 240; ++i) {
            if (vektor[i] > maxValue) {
                maxValue = vektor[i];
                maxindex = i;
            }
        }
        return maxindex;
    }

    /**
     * With >= the last of several equal maxima sets maxindex, unlike getMaxValuePosition. It
     * returns the value.
     */
    public static int getMaxValueValue(int[] vektor) {
        maxValue = -10;
        maxindex = 0;
        for (int i = SettingsActivity.Streichwerte; i < 240; ++i) {
            if (vektor[i] >= maxValue) {
                maxValue = vektor[i];
                maxindex = i;
            }
        }
        return maxValue;
    }

    public static int getMinValueValue(int[] vektor) {
        // Starts at 250, so if every row from Streichwerte on is 250 or more, the result is 250.
        int minValue = 250;
        for (int i = SettingsActivity.Streichwerte; i < 240; ++i) {
            if (vektor[i] < minValue)
                minValue = vektor[i];
        }
        return minValue;
    }


    /**
     * Wird bei jedem onDraw aufgerufen und schiebt das Bild um eine Spalte weiter.
     */
    public void updateScrollbild() {
        // Order matters: shift the columns, store the previous farbvektor, then compute the new
        // one from the current reading.
        kopiereVektoren();
        if (ist_erste_Messung) {
            erzeugeFarbvector();
            ist_erste_Messung = false;
        } else {
            kopiereVektor1();
            erzeugeFarbvector();
        }

        // Paints the newest column into the rightmost 4 pixels, rows 0..238.
        DickPunkt.set(Canvasbreite - 4, 0, Canvasbreite, MainActivity.blockhoehe_aktuell);
        for (int j = 0; j < (Canvashoehe / MainActivity.blockhoehe_aktuell) - 1; ++j) {
            datenfarbe.setColor(farbvektor[j]);
            bitmapCanvas.drawRect(DickPunkt, datenfarbe);
            DickPunkt.offset(0, MainActivity.blockhoehe_aktuell);
        }
    }

    // simuliert einen wandernden Grund, solange keine Verbindung besteht
    float fakeground() {
        // A bright row at faketiefe, with the row above reset to baseline, moves down one row per
        // frame.
        datenvektor[faketiefe] = 50;
        datenvektor[faketiefe - 1] = 12;
        // With a bitmap 240 blocks tall, the bottom moves to row 239 and then jumps back to 10. So
        // faketiefe - 1 never goes below 9.
        if (faketiefe < (bitmapCanvas.getHeight() / MainActivity.blockhoehe_aktuell) - 1)
            ++faketiefe;
        else
            faketiefe = 10;
        // faketiefe 25 returns 5.0.
        return faketiefe / 5.0f;
    }
    // endfake


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.e(TAG, "innerhalb onMeasure - heightMeasureSpec= " + heightMeasureSpec);
        // Replaces the size computed by super.onMeasure and ignores the parent's specs: always
        // displayStartWidth wide and 240 blocks tall.
        setMeasuredDimension(MainActivity.displayStartWidth, 240 * MainActivity.blockhoehe_aktuell);
    }
    // endonMeasure


    // Tiefenlineal mit Markierungen von 1 bis 12 Meter Wassertiefe
    private void tiefenlineal() {
        // 240 rows at 20 depth units per metre make 12 m, so Canvashoehe/12 is one metre and /24
        // gives the half-metre ticks. At a height of 960, the 1 m mark sits at 80 pixels.
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe / 24, schwarz);
        bitmapCanvas.drawText("1m", Canvasbreite - 44, Canvashoehe / 12, textfarbe);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe / 12, schwarz);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 3 / 24, schwarz);
        bitmapCanvas.drawText("2m", Canvasbreite - 44, Canvashoehe * 2 / 12, textfarbe);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 2 / 12, schwarz);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 5 / 24, schwarz);
        bitmapCanvas.drawText("3m", Canvasbreite - 44, Canvashoehe * 3 / 12, textfarbe);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 3 / 12, schwarz);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 7 / 24, schwarz);
        bitmapCanvas.drawText("4m", Canvasbreite - 44, Canvashoehe * 4 / 12, textfarbe);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 4 / 12, schwarz);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 9 / 24, schwarz);
        bitmapCanvas.drawText("5m", Canvasbreite - 44, Canvashoehe * 5 / 12, textfarbe);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 5 / 12, schwarz);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 11 / 24, schwarz);
        bitmapCanvas.drawText("6m", Canvasbreite - 44, Canvashoehe * 6 / 12, textfarbe);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 6 / 12, schwarz);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 13 / 24, schwarz);
        bitmapCanvas.drawText("7m", Canvasbreite - 44, Canvashoehe * 7 / 12, textfarbe);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 7 / 12, schwarz);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 15 / 24, schwarz);
        bitmapCanvas.drawText("8m", Canvasbreite - 44, Canvashoehe * 8 / 12, textfarbe);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 8 / 12, schwarz);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 17 / 24, schwarz);
        bitmapCanvas.drawText("9m", Canvasbreite - 44, Canvashoehe * 9 / 12, textfarbe);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 9 / 12, schwarz);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 19 / 24, schwarz);
        // Two-digit labels start 6 pixels further left to fit the extra character.
        bitmapCanvas.drawText("10m", Canvasbreite - 50, Canvashoehe * 10 / 12, textfarbe);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 10 / 12, schwarz);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 21 / 24, schwarz);
        bitmapCanvas.drawText("11m", Canvasbreite - 50, Canvashoehe * 11 / 12, textfarbe);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 11 / 12, schwarz);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 23 / 24, schwarz);
        bitmapCanvas.drawText("12m", Canvasbreite - 50, Canvashoehe * 12 / 12, textfarbe);
        bitmapCanvas.drawText("-", Canvasbreite - 24, Canvashoehe * 12 / 12, schwarz);
    }


}
