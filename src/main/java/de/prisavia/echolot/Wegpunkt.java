/*
 * Holds two doubles that speichern overwrites together and that breite and laenge return
 * unchanged.
 */
package de.prisavia.echolot;

// Klasse Wegpunkt

public class Wegpunkt {
	
	double ibreite;
	double ilaenge;

	void speichern( double breit, double laeng){

		ibreite = breit;
		ilaenge = laeng;

	}
	double breite(){
		return ibreite;
	}

	double laenge(){
		return ilaenge;
	}

}
