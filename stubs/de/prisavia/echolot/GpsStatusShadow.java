/*
 * Satellites from setSatellites are all marked used in fix and announced to every listener added;
 * getGpsStatus reports them with a first-fix time of 0.
 */
package de.prisavia.echolot;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Host stand-in, not part of the app: Robolectric's LocationManager on SDK 35 refuses the legacy
 * GpsStatus calls that GPS1 makes and that a device serves to an app with target SDK 17. This
 * shadow keeps GPS1's GpsStatus listeners and answers getGpsStatus with the satellites last set.
 * Registered for every test and the start in robolectric.properties.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {

	private final List<GpsStatus.Listener> listeners = new CopyOnWriteArrayList<>();
	private GnssStatus satellites = new GnssStatus.Builder().build();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		listeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		listeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		return GpsStatus.create(satellites, 0);
	}

	/** The receiver now sees this many GPS satellites; the listeners are told, as a device does. */
	public void setSatellites(int count) {
		GnssStatus.Builder builder = new GnssStatus.Builder();
		for (int svid = 1; svid <= count; ++svid)
			builder.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 35f, 45f, 90f, true, true, true, false, 0f, false, 0f);
		satellites = builder.build();
		for (GpsStatus.Listener listener : listeners)
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
	}
}
