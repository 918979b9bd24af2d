/*
 * Writes integer readings to a CSV file on external storage whose name comes from the current
 * time. It reopens the file in append mode for every write. schreibeHeader picks a fresh name and
 * creates the directory and an empty file, so it should run before data is written.
 * schreibecsvDaten appends semicolon-terminated values, and schreibeZeilenEnde ends each row.
 */
package de.prisavia.echolot;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CSVDatei {
	
	 private static final String TAG = "GPXDatei";

	 FileWriter writer1;  
	
	 private static final boolean D = true;							// Debugging Ein/Aus 
	 
	 SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy_HH-mm-ss");
	 /**
	  * The pattern avoids slashes and colons, so it is usable as a file name. Two calls within the
	  * same second produce the same name and append to one file.
	  */
	 String Dateiname = sdf.format(new Date())  + ".csv" ;
	 
	 File Verzeichnis = Environment.getExternalStorageDirectory();
	 String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/" + "CSVDaten" + "/files/";
	 
	 public String verzeichnis() {
		 return path;
	 }
	 
	 public void schreibeHeader() {

		 Dateiname = sdf.format(new Date())  + ".csv" ;

		 if(Verzeichnis != null){
		    	boolean exists = (new File(path)).exists();
		    	if (!exists){new File(path).mkdirs();}
		    	
		    	 try{
		 			 // Opening with append and writing nothing creates an empty file if it is
		 			 // missing and leaves an existing one unchanged.
		 			 writer1 = new FileWriter(path + Dateiname, true);   
			 		 writer1.flush();
			 		 writer1.close();  

			 		 if (D) Log.e(TAG, "CSVDatei-schreibeHeader von Datei: " + Dateiname +  "\n" ); 
		    	 }catch (IOException e){ e.printStackTrace();}
		     }
	 }
	
	 public void schreibecsvDaten(int messwert) {
		 try{
			 writer1 = new FileWriter(path + Dateiname, true); 
			 // Every value ends with a semicolon, so each row also ends with a separator.
			 writer1.write(String.valueOf(messwert) + ";");
			 writer1.flush();
			 writer1.close(); 	 
			 
			}catch (IOException e){ e.printStackTrace();} 
	 }

	 public void schreibeZeilenEnde(){
		 try{
			 writer1 = new FileWriter(path + Dateiname, true); 
			 // The static current depth is written last, after the readings added since the
			 // previous row ended.
			 writer1.write(String.valueOf(EchoView.aktuelleTiefe) + ";");
			 writer1.write("\r\n");
			 writer1.flush();
			 writer1.close(); 	 
			 
			}catch (IOException e){ e.printStackTrace();} 
	 }
	 
	 public void schreibeDateiende() {
		 
		 try{
				 writer1 = new FileWriter(path + Dateiname, true);
				 // A CSV file needs no closing text; its last row already ends with CRLF.
		 		 writer1.flush();
		 		 writer1.close(); 	 
		 		 
				}catch (IOException e){ e.printStackTrace();} 

	 }
	
	
}
