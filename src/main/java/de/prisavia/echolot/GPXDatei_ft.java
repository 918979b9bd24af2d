/*
 * Builds a GPX file in three steps: schreibeHeader, any number of schreibeWegpunkt calls, then
 * schreibeDateiende. Each step opens path + Dateiname in append mode, writes, and closes it again,
 * so no file stays open between calls. The header call sets both the directory
 * (MainActivity.gpxpath) and a fresh time-based name, so it must run first. Otherwise waypoints go
 * to the name made at construction, under MainActivity.externSpeicher. Path and name are joined by
 * plain concatenation, so the path needs its trailing separator.
 */
package de.prisavia.echolot;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GPXDatei_ft {
	
	private static final boolean D = true;

	private static final String TAG = "GPXDatei_ft";
	
	FileWriter writer;
	String newline = "\n";
	/**
	 * Running id written into each waypoint's ftid element; it starts at 1486 and rises by one
	 * after each waypoint written without an IOException.
	 */
	int ftid = 1486;
    Date file_and_header_Datum = new Date();
    boolean VERSION_2_2PLUS = true;
    File extern_Verzeichnis = null;
    String externSpeicher = null;
    String Bounds = "<bounds minlat=\"52.341177575\" minlon=\"13.636163045\" maxlat=\"52.373702964\" maxlon=\"13.703133445\"/>";
    
    // als Formatvorlage für die Zeitstempel wird hier bereits das GPS Format übernommen
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
	static { dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC")); } // 'Z' steht für UTC
    // Formatvorlage für das Osmand Favourites Format
    private static final SimpleDateFormat osmfavourites_FORMAT = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");

    private static final String TAG_GPX = "<gpx version=\"1.0\"  creator=\"BluetoothEcholot - http://echolot.example\" " +
    		"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
    		"xmlns=\"http://www.topografix.com/GPX/1/0\" " +
    		"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">";
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * File name pattern is day.month.year_hour-minute-second, with no colons; two headers written
	 * within the same second get the same name and append to one file.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy_HH-mm-ss");
	String Dateiname = sdf.format(new Date())+ ".gpx";
	String path = MainActivity.externSpeicher; // Basispfad
	
    public void schreibeHeader() {

		Dateiname = sdf.format(new Date())+ ".gpx";
		Log.w(TAG,"GPXDatei-schreibeHeader von Datei: "+ Dateiname +"\n");
		Log.e(TAG,"path anfangs in schreibeHeader: "+ path+"\n");

		path = MainActivity.gpxpath;   // Pfad wird festgelegt
		Log.e(TAG,"path in schreibeHeader: \n"+ path+"\n");		    

		// Only the header depends on MainActivity.extern_Verzeichnis. When it is null, no header
		// is written, yet path and Dateiname are already updated above, and later waypoint and end
		// calls still append to that file.
		if (MainActivity.extern_Verzeichnis!=null){

				try {
					writer = new FileWriter(path + Dateiname, true);
						writer.write(XML_HEADER);//  XML_HEADER Konstante
						writer.write(newline);
						writer.write(TAG_GPX);//     Haupt-Element
						writer.write(newline);
						// Zeitstempel
						String Zeitstempel = dateFormatter.format( new Date() );
						writer.write("<time>" + Zeitstempel + "</time>");
						writer.write(newline);
						// The bounds element is the fixed string from the field, not derived from
						// the waypoints written later.
						writer.write(Bounds); // ein paar fette Beispiel-Daten
						writer.write(newline);
						writer.flush();
						writer.close();
					} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

 
		/*******************************  Wegpunkt  ***************************************/
		public void schreibeWegpunkt(double ibreite, double ilaenge, double iaccuracy, int tiefe, Context ctx) {

		String breitStr = String.valueOf(ibreite);
		String laengStr = String.valueOf(ilaenge);
		String accStr = String.valueOf(iaccuracy);
   
			// Tiefenanzeige in Dezimeter, runden
		    int tiefe_gerundet = (int)Math.floor(tiefe/2);
		    // tiefe/2 is integer division, so the floor changes nothing; dividing by 10 then gives
		    // one decimal, e.g. tiefe 57 → 28 → 2.8, and tiefe -5 → -2 → -0.2.
		    float tiefe_mit_Kommastelle = ((float)tiefe_gerundet / 10);
		    String tiefStr = String.valueOf(tiefe_mit_Kommastelle);
		    
		    // Zeitstempel
			String Zeitstempel = osmfavourites_FORMAT.format( new Date() ); // Format xxxx-xx-xx xx:xx:xx

			// The waypoint timestamp comes from osmfavourites_FORMAT, which has no time zone set
			// and so uses the device's default zone, unlike the UTC header time.
			try {
				writer = new FileWriter(path + Dateiname, true);

					writer.write
					(newline
							+"<wpt lat=\"" + breitStr + "\" lon=\"" + laengStr + "\">" + newline
							+"<ele></ele>" + newline
							+"<name>"      + tiefStr + "</name>" + newline
							+"<cmt>"  + "gps-accuracy= "   + accStr   + "</cmt>" + newline
							+"<desc>" + "</desc>"    + newline
							+"<sym>116</sym>" + newline
							+"<ftanzeigenhoehe>3</ftanzeigenhoehe>" + newline
							+"<ftid>" + ftid + "</ftid>" + newline
							+"<ftdatum>"  + Zeitstempel   + "</ftdatum>" + newline
							+"</wpt>" + newline
					);

				 writer.flush();
				 writer.close();
			     // Incremented only after close succeeds, so a failed write leaves the id free for
			     // the next waypoint.
			     ftid=ftid+1; // favourite Id ++

			String txt = "Wegpunkt gespeichert" 
				   +"\n" + String.valueOf(ibreite)
				   +"\n" + String.valueOf(ilaenge)
				   +"\n" + tiefStr;
				   Toast.makeText(ctx, txt, Toast.LENGTH_LONG).show();  // ohne speichern in Variable
			Log.e(TAG,txt +"\n" + " in Datei: "+ Dateiname +"\n"+Zeitstempel);// Status wird ins Logbuch geschrieben
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} // scheibeWegpunkt

		/****************************  Dateiende  *******************************************/
		public void schreibeDateiende() { // letzte Zeile wird beschrieben

			try {
				writer = new FileWriter(path + Dateiname, true);
				// Written without a trailing newline; each call appends another closing tag, so
				// this must run exactly once, after the last waypoint.
				writer.write("</gpx>");// Dateiende-Tag auf letzte Zeile schreiben

				writer.flush();
				writer.close();
				String Zeitstempel = dateFormatter.format( new Date() );
				Log.e(TAG,"GPXDateiEnde in Datei: "+ Dateiname +"\n"+Zeitstempel);// Status wird ins Logbuch geschrieben
			} catch (IOException e) {
				e.printStackTrace();
			}
		}// Ende schreibeDateiende
		
		
}// Ende GPXDatei()
