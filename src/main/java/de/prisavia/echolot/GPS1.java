package de.prisavia.echolot;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Holds the latest GPS fix and satellite count. Until a fix arrives the getters return 0 for both
 * coordinates and 100 for accuracy.
 */
public class GPS1 implements GpsStatus.Listener, LocationListener {

	protected static final int UPDATE_LOCATION = 0;

	static LocationListener listener = null;

    private int satellitesTotal = 0;
	
	boolean canGetLocation=false;
	public LocationManager lm = null;
	private MainActivity SystemService = null;
	public double mLongitude = 0;
	public double mLatitude = 0;
	double accuracy = 100;

	public GPS1 (MainActivity sservice) { // Konstruktor
		SystemService = sservice;
		startLocationService();
	}
	
	public void startLocationService(){
		lm = ((LocationManager)SystemService.getSystemService(Context.LOCATION_SERVICE));

		if(lm != null){
			// Set only when the location service exists; nothing here resets it.
			canGetLocation=true;
			// The registrations that GPSabschalten removes again.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			lm.addGpsStatusListener(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		
		// The fix comes from the last known GPS location, not from the argument. If that is null,
		// the first getter throws and the catch keeps the previous coordinates and accuracy.
		Location mLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		try{
			mLongitude = mLocation.getLongitude();
			// runde auf 6 Kommastellen die genauigkeit ~0,1m bei einem Breitengrad
			mLongitude = Math.round(mLongitude*1000000);
			// Six decimals: 13.6361630451 rounds to 13636163, which becomes 13.636163.
			mLongitude = mLongitude/1000000.0;
			mLatitude = mLocation.getLatitude();
			// runde auf 6 Kommastellen die genauigkeit ~0,1m bei einem Breitengrad
			mLatitude = Math.round(mLatitude*1000000);
			mLatitude = mLatitude/1000000.0;
			accuracy = mLocation.getAccuracy();
		}
		catch (NullPointerException e)
		{
			Log.i("GPS1", "Null pointer exception " +mLongitude + "," + mLatitude);
			return;
		}

	} 

	public void GPSabschalten(){
		try {
			if (lm!=null){
				// Both registrations are removed before the manager is dropped; any exception is
				// only logged.
				lm.removeGpsStatusListener(this);
				lm.removeUpdates(this);
				lm = null;

			}
			if(listener != null) {
				listener = null;
			}
			
		} catch (Exception e) {
			Log.e("GPStracker", "Error in removeUpdates", e);
		}		
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

    // Satellitencheck
    @Override
    public void onGpsStatusChanged(int event) {

        GpsStatus mStatus = null;

        if (lm != null){

             mStatus = lm.getGpsStatus(null);
        }
        
		int satsUsed = 0;
        
        // Counts every satellite in the status list because the Iterable has no size.
        for (@SuppressWarnings("unused") GpsSatellite sat : mStatus.getSatellites()) // only way to count the satellites :-(
            {

        		satsUsed++;
            }
        setSatellitesTotal(satsUsed);

    }    
    /**
	 * Function to get latitude
	 * */
	public double getLatitude(){
		return mLatitude;
	}
	
	/**
	 * Function to get longitude
	 * */
	public double getLongitude(){
		return mLongitude;
	}
	
	/**
	 * Function to check whether the location service is available
	 * @return boolean
	 * */
	public boolean canGetLocation() {
		
		return canGetLocation;
	}

	/**
	 * Function to get the accuracy of position
	 * 
	 * */
	public double getAccuracy(){

		// One decimal: 12.34 m gives 123, which is returned as 12.3.
		long tensdigit = Math.round(accuracy*10);// Genauigkeit mit eine Kommastelle
		return (tensdigit / 10.0);
	}
	
	/**
	 * Function to check GPS enabled
	 * @return boolean
	 * */ 
	public boolean GPS_ist_eingeschaltet(){  
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);  
    }

	public int getSatellitesTotal() {
		return satellitesTotal;
	}

	public void setSatellitesTotal(int satellitesTotal) {
		this.satellitesTotal = satellitesTotal;
	}
}
