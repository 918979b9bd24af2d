/*
 * Preference screen built from R.xml.prefs, its orientation fixed to portrait or landscape by
 * MainActivity.PortraitDisplay before the preferences load.
 */
package de.prisavia.echolot;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/** Activity that displays preferences. */
public class PrefsActivity extends PreferenceActivity {

	/**
	 * The suppression covers addPreferencesFromResource, a deprecated PreferenceActivity method.
	 */
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (MainActivity.PortraitDisplay){
	        	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else {// Display Size
            	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.prefs);
	}

}
