/*
 * Settings screen whose sliders, text field and checkbox write straight into static fields that
 * other classes read. Each slider listener turns progress into a setting and saves both, and
 * onCreate restores the sliders from the saved progress, not from the settings. Block height is
 * the exception: its slider value reaches MainActivity.blockhoehe_aktuell only when the touch
 * ends, and that step also clears EchoView.isInitialized. The automatic-contrast checkbox hides
 * the manual contrast slider and its label while it is on.
 */
package de.prisavia.echolot;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

public class SettingsActivity extends Activity {

	private CheckBox kontrastautomat;

	/**
	 * Each setting is paired with its slider progress; the progress field is what restores the
	 * slider when the screen opens again.
	 */
	static int blockhoehenprogress	= 0;
	public static int blockhoehenwert		= 3;
	static int csvzeilenintervall	= 10;
	static int kontrastprogress		= 25;
	public static int kontrast			= 20;
	static int Schwellwert_progress	= 30;
	public static int Schwellwert		= 3;

	static int streichwerteprogress = 10;
	public static int Streichwerte		= 1;

	static int bereichsprogress = 0;
	public static int Bereich		= 0;
	
	TextView value, blockhoehenanzeige;
	SeekBar seekbar, blockhoehenregler;
	
	TextView Schwellwert_anzeige;
	SeekBar Schwellwert_Regler;
	
	TextView Streichwerte_anzeige;
	SeekBar Streichwerte_Regler;
	
	TextView Bereich_anzeige;
	SeekBar Bereich_Regler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	       if (MainActivity.PortraitDisplay){
	        	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	       }
	       else {// Display Size
	        	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	       }

		setContentView(R.layout.settings);

		kontrastautomat = (CheckBox)findViewById(R.id.automatikcheckBox);
		// The box is set before its listener is attached, so restoring the stored state here does
		// not run onCheckedChanged.
		kontrastautomat.setChecked(MainActivity.autoKontrast);
		kontrastautomat.setOnCheckedChangeListener(new myCheckBoxChangeClicker());

		value 	= (TextView)findViewById(R.id.Kontrastwert);
		seekbar = (SeekBar)findViewById(R.id.seekBar1);
		
		seekbar.setProgress(kontrastprogress);
		// kontrast keeps its stored value until the slider moves and onProgressChanged recomputes
		// it from progress.
		value.setText(" manueller Kontrast ist " + kontrast );

		if (MainActivity.autoKontrast){
			seekbar.setVisibility(View.GONE);
			value.setVisibility(View.GONE);
		}	
			
		
// Blockhöhe ===========================================================================				
		blockhoehenprogress 	= (MainActivity.blockhoehe_aktuell - 3) * 5; // defaultblockhoehe=3, reglerstart bei 0
		blockhoehenanzeige 		= (TextView)findViewById(R.id.blockhoehentext);
		blockhoehenregler 		= (SeekBar)findViewById(R.id.seekBar6);

		blockhoehenregler.setProgress(blockhoehenprogress);
		// Seeding blockhoehenwert from the current height means a touch without movement makes
		// onStopTrackingTouch write back the same height.
		blockhoehenwert  	= MainActivity.blockhoehe_aktuell;			
		blockhoehenanzeige.setText("  Blockhöhe ist "+ blockhoehenwert);
//===================================================================================	
		
// Schwellwert ===========================================================================		
		Schwellwert_anzeige = (TextView)findViewById(R.id.Schwellwerttext);
		Schwellwert_Regler 	= (SeekBar)findViewById(R.id.seekBar5);

		Schwellwert_Regler.setProgress(Schwellwert_progress);
		Schwellwert_anzeige.setText(" Schwellwert ist " + Schwellwert );
//=========================================================================		

// Streichwerte ===========================================================================		
		Streichwerte_anzeige = (TextView)findViewById(R.id.Streichwerte);
		Streichwerte_Regler 	= (SeekBar)findViewById(R.id.seekBar3);

		Streichwerte_Regler.setProgress(streichwerteprogress);
		Streichwerte_anzeige.setText(" gestrichen werden: " + Streichwerte );
//=========================================================================

// Bereich ===========================================================================		
		Bereich_anzeige 		= (TextView)findViewById(R.id.Bereich);
		Bereich_Regler 	= (SeekBar)findViewById(R.id.seekBar4);
		
		Bereich_Regler.setProgress(bereichsprogress);
		Bereich_anzeige.setText(" Bereich ab " + Bereich );
//=========================================================================	

		final EditText Intervall = (EditText) findViewById(R.id.editIntervall);
		Intervall.setText(String.valueOf(csvzeilenintervall));

		Intervall.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    boolean handled = false;
			    if (actionId == EditorInfo.IME_ACTION_DONE) {
			    	
			    	try {
			    		// Empty or non-numeric text keeps the previous interval; any parsed int is
			    		// accepted, zero and negatives included.
			    		csvzeilenintervall = Integer.parseInt(Intervall.getText().toString());
			    	} catch (NumberFormatException e) {
			    		// ungueltige Eingabe, bisheriger Wert bleibt
			    	}
			    	
					InputMethodManager imm = (InputMethodManager)getSystemService(
					      INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			        // Returning true consumes the Done action once the keyboard has been hidden.
			        handled = true;
			    }
				return handled;
			}
	   
		   });// End of setOnEditorActionListener	
		
		//OnFocusChangeListener on EditText
		
		Intervall.setOnFocusChangeListener(new OnFocusChangeListener() {

		    @Override
			public void onFocusChange(View v, boolean hasFocus) {
		    	try {
		    		// Runs on both gaining and losing focus, so the value is also taken when the
		    		// user leaves the field without pressing Done.
		    		csvzeilenintervall = Integer.parseInt(Intervall.getText().toString());
		    	} catch (NumberFormatException e) {
		    		// ungueltige Eingabe, bisheriger Wert bleibt
		    	}
		    } 
		});
	       
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				kontrastprogress = progress;
				// Integer division: progress 25 → 6 + 10 = 16, so the value rises by one for every
				// four progress steps.
				kontrast = progress / 4 + 10;
				
		    	value.setText(" Kontrast ist "+ kontrast +" (20)");
			}
		});		

		Schwellwert_Regler.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				Schwellwert_progress = progress;
				// progress 30 → 3, and 37 also → 3, since the division truncates.
				Schwellwert = progress  / 10;
				
				Schwellwert_anzeige.setText(" Schwellwert ist "+ Schwellwert +" (3)");
			}
		});		

//  Blockhöhe ----------------------------------------

		blockhoehenregler.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// The height is committed only here, so MainActivity sees one change per drag
				// rather than one per progress step.
				MainActivity.blockhoehe_aktuell = blockhoehenwert;
				EchoView.isInitialized = false; // EchoView wird neu initialisiert
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				blockhoehenprogress 	= progress;
				// Every five progress steps add one to the height, starting at 3: progress 12 → 2
				// + 3 = 5.
				blockhoehenwert 	= progress / 5 + 3;
				
				blockhoehenanzeige.setText(" Blockhöhe ist "+ blockhoehenwert +" (3)");
			}
		});
//		------------------------ Ende  Blockhöhe ---------------		
		
		
		Streichwerte_Regler.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				streichwerteprogress = progress;
				// progress 7 → 1; progress 0 to 4 gives 0.
				Streichwerte = progress  / 5;
				
				Streichwerte_anzeige.setText(" gestrichen werden: "+ Streichwerte +" (1)");
			}
		});
		
		Bereich_Regler.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				bereichsprogress = progress;
				// immer ganze zehner
				Bereich = (int) Math.floor(progress  / 4 ) * 10;
				// progress / 4 is already integer division, so the floor changes nothing: progress
				// 27 → 6 → 60. The cap is reached at progress 92 (23 × 10 = 230), and anything
				// higher, e.g. 96 → 240, is clamped to 230.
				if (Bereich > 230) Bereich = 230;
				Bereich_anzeige.setText(" Bereich ab "+ Bereich);
			}
		});
		
		
	} // eof onCreate
   
	/**
	 * Keeps MainActivity.autoKontrast and the visibility of the manual contrast slider and its
	 * label in step with the checkbox.
	 */
	public class myCheckBoxChangeClicker implements android.widget.CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// kontrastautomat
			
			if (isChecked)
			{
				// Only the automatic-contrast box registers this listener, so in the shown code
				// the source check always matches.
				if( buttonView == kontrastautomat  )
				{
					Log.e("kontrastautomat","checked");
					MainActivity.autoKontrast = true;
					seekbar.setVisibility(View.GONE);
					value.setVisibility(View.GONE);
				}
			}
			else
			{
				if( buttonView == kontrastautomat  )
				{
					Log.e("kontrastautomat","unchecked");
					MainActivity.autoKontrast = false;
					seekbar.setVisibility(View.VISIBLE);
					value.setVisibility(View.VISIBLE);					
				}
			}		
		} // eof onCheckedChanged
	} // eof myCheckBoxChangeClicker

} // eof Class SettingsActivity
