package pl.norralor.android.weather.stacjapogpody;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Settings screen; every editable value shows its current value in the summary, and an empty entry
 * is rejected so the stored value and summary stay unchanged.
 */
public class Ustawienia extends PreferenceActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.ustawienia);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // przypisanie wartości i zarządzanie guzikiem edycji ID stacji
        final EditTextPreference editTextNumerStacji = (EditTextPreference)findPreference("numer_stacji");

		// dodanie do podsumowania bieżącej wartości
		editTextNumerStacji.setSummary(getString(R.string.ustawienia_stacji_numer_opis)
				+ ": " + prefs.getString("numer_stacji", "0"));      	
		
		// obsługa guzika
		editTextNumerStacji.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			// Returning true lets the preference persist newValue; returning false discards it.
			// Only emptiness is checked, so any non-empty text, including non-numeric, is
			// accepted.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// jeśli podano niepuste ID,
		        if (newValue.toString().length() > 0) {
					// to można zmienić wartość i opis,
		    		editTextNumerStacji.setSummary(getString(R.string.ustawienia_stacji_numer_opis)
		    				+ ": " + newValue.toString());
		            return true;
		        } else {
		        	//  a jak nie, to wyświetl komunikat i nie zmieniaj wartości
		            Toast.makeText(	getApplicationContext(),
		            				getString(R.string.ustawienia_za_krotki_numer),
		            				Toast.LENGTH_LONG).show();
		            return false;
		        }
			}
        });
		
        final EditTextPreference editTextTemperaturaMinimalna = (EditTextPreference)findPreference("alarm_temperatura_min");
		// The alarm thresholds are read and shown as strings, matching how EditTextPreference
		// stores them.
		editTextTemperaturaMinimalna.setSummary(prefs.getString("alarm_temperatura_min", "0") + " °C");
		//---gdy naciśnięty OK---
    	editTextTemperaturaMinimalna.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
    			// jeśli podano niepustą wartość,
    	        if (newValue.toString().length() > 0) {
    				// to można zmienić wartość i opis,
    	    		editTextTemperaturaMinimalna.setSummary(newValue.toString() + " °C");
    	            return true;
    	        } else {
    	        	//  a jak nie, to wyświetl komunikat i nie zmieniaj wartości
    	            Toast.makeText(	getApplicationContext(),
    	            				getString(R.string.app_blednawartosc),
    	            				Toast.LENGTH_LONG).show();
    	            return false;
    	        }
            }
        });
    	
        final EditTextPreference editTextTemperaturaMaksymalna = (EditTextPreference)findPreference("alarm_temperatura_max");
    	editTextTemperaturaMaksymalna.setSummary(prefs.getString("alarm_temperatura_max", "0") + " °C");
    	//---gdy naciśnięty OK---
    	editTextTemperaturaMaksymalna.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
    			// jeśli podano niepustą wartość,
    	        if (newValue.toString().length() > 0) {
    				// to można zmienić wartość i opis,
    	    		editTextTemperaturaMaksymalna.setSummary(newValue.toString() + " °C");
    	            return true;
    	        } else {
    	        	//  a jak nie, to wyświetl komunikat i nie zmieniaj wartości
    	            Toast.makeText(	getApplicationContext(),
    	            				getString(R.string.app_blednawartosc),
    	            				Toast.LENGTH_LONG).show();
    	            return false;
    	        }
            }
        });
    	
        final EditTextPreference editTextWiatrMaksymalny = (EditTextPreference)findPreference("alarm_wiatr_max");
		editTextWiatrMaksymalny.setSummary(prefs.getString("alarm_wiatr_max", "0") + " km/h");
		//---gdy naciśnięty OK---
    	editTextWiatrMaksymalny.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
    			// jeśli podano niepustą wartość,
    	        if (newValue.toString().length() > 0) {
    				// to można zmienić wartość i opis,
    	    		editTextWiatrMaksymalny.setSummary(newValue.toString() + " km/h");
    	            return true;
    	        } else {
    	        	//  a jak nie, to wyświetl komunikat i nie zmieniaj wartości
    	            Toast.makeText(	getApplicationContext(),
    	            				getString(R.string.app_blednawartosc),
    	            				Toast.LENGTH_LONG).show();
    	            return false;
    	        }
            }
        });
    	
        final EditTextPreference editTextDeszczMaksymalny = (EditTextPreference)findPreference("alarm_deszcz_max");
		editTextDeszczMaksymalny.setSummary(prefs.getString("alarm_deszcz_max", "0") + " mm");
		//---gdy naciśnięty OK---
    	editTextDeszczMaksymalny.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
    			// jeśli podano niepustą wartość,
    	        if (newValue.toString().length() > 0) {
    				// to można zmienić wartość i opis,
    	    		editTextDeszczMaksymalny.setSummary(newValue.toString() + " mm");
    	            return true;
    	        } else {
    	        	//  a jak nie, to wyświetl komunikat i nie zmieniaj wartości
    	            Toast.makeText(	getApplicationContext(),
    	            				getString(R.string.app_blednawartosc),
    	            				Toast.LENGTH_LONG).show();
    	            return false;
    	        }
            }
        });
    }
    
}
