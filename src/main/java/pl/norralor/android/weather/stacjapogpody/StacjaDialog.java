/*
 * Shows one weather station's readings in an alert dialog built from an inflated layout: name,
 * temperature, update time, wind, humidity, pressure, rain, and the minimum and maximum
 * temperatures with their times over three periods. The three-argument constructor fills the
 * fields and also stores the station in the fragment arguments, so onCreateDialog can restore the
 * station and its host after the framework recreates the fragment through the empty constructor.
 * The host activity must implement NoticeDialogListener or onAttach throws, and after recreation
 * it must also be a ListaStacji. The buttons either just close the dialog or save the station id
 * as the default "numer_stacji" preference, and a checkbox adds or removes the station as a
 * favourite through the host.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class StacjaDialog extends DialogFragment {
    
    /**
     * Station being shown; it is null after recreation until onCreateDialog reads it back from the
     * arguments.
     */
    Stacja stacja;
    /**
     * Used by the default-station button for preferences, resources and the toast; after
     * recreation it is the application context.
     */
    Context context;
    /**
     * Host that answers and changes the favourite state of the station.
     */
    ListaStacji activityListaStacji;

    /* The activity that creates an instance of this dialog fragment must
    * implement this interface in order to receive event callbacks.
    * Each method passes the DialogFragment in case the host needs to query it. */
    public interface NoticeDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }
    
    NoticeDialogListener mListener;
    
    /**
     * The framework recreates the fragment through this constructor, leaving every field null,
     * which is what makes onCreateDialog restore them.
     */
    public StacjaDialog() { }

    @SuppressLint("ValidFragment")
	public StacjaDialog(Stacja s, ListaStacji activityListaStacji, Context c) {
		super();
		this.stacja = s;
		this.activityListaStacji = activityListaStacji;
		this.context = c;
		// Po obrocie ekranu fragment powstaje z pustego konstruktora: stację odtwarza z argumentów.
		Bundle argumenty = new Bundle();
		// Stored under the same "stacja" key that onCreateDialog reads back.
		argumenty.putSerializable("stacja", s);
		setArguments(argumenty);
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails, the exception is rethrown with a message naming the activity.
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null station means the fragment was recreated, so all three fields are rebuilt from
        // the arguments and the current activity.
        if (stacja == null) {
            stacja = (Stacja) getArguments().getSerializable("stacja");
            activityListaStacji = (ListaStacji) getActivity();
            context = getActivity().getApplicationContext();
        }
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View l = inflater.inflate(R.layout.listastacji_dialog, null);
        // The layout is attached before its text views are filled below; setView keeps the same
        // view, so text set afterwards still appears in the dialog.
        b.setView(l)
         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// OK only closes the dialog and saves nothing.
				StacjaDialog.this.getDialog().cancel();
			}
		});
        b.setNegativeButton(R.string.stacjadialog_ustaw_domyslna,
				new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
				        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				        SharedPreferences.Editor editorSettings = prefs.edit();
						// The id is saved as a string, e.g. 123 becomes "123", matching the
						// settings screen, which reads "numer_stacji" with getString.
						editorSettings.putString("numer_stacji", "" + stacja.id);
				        // commit writes the change before the toast is shown.
				        editorSettings.commit();
						Toast.makeText(context,
								context.getResources().getString(R.string.mapastacji_czydomyslna_toast),
								Toast.LENGTH_SHORT).show();					
					}
				});

		((TextView) l.findViewById(R.id.listastacjiDialogStacja)).setText(stacja.nazwa);
		((TextView) l.findViewById(R.id.listastacjiDialogTemperatura)).setText(
				String.format(Locale.getDefault(), "%.1f°C", stacja.temperatura));
		((TextView) l.findViewById(R.id.listastacjiDialogAktualizacja)).setText(stacja.data);
		((TextView) l.findViewById(R.id.listastacjiDialogWiatr)).setText(
				String.format(Locale.getDefault(), "%.1f  km/h", stacja.wiatr));
		((TextView) l.findViewById(R.id.listastacjiDialogWilgotnosc)).setText(
				String.format(Locale.getDefault(), "%.1f %%", stacja.wilgotnosc));
		((TextView) l.findViewById(R.id.listastacjiDialogCisnienie)).setText(
				String.format(Locale.getDefault(), "%.1f hPa", stacja.cisnienie));
		((TextView) l.findViewById(R.id.listastacjiDialogDeszcz)).setText(
				String.format(Locale.getDefault(), "%.1f mm", stacja.deszcz));
		((TextView) l.findViewById(R.id.listastacjiDialogTemperaturaMinimalna1h)).setText(
				String.format(Locale.getDefault(), "%s %.1f °C", stacja.temperatura_min1h_data, stacja.temperatura_min1h));
		((TextView) l.findViewById(R.id.listastacjiDialogTemperaturaMinimalna24h)).setText(
				String.format(Locale.getDefault(), "%s %.1f °C", stacja.temperatura_min24h_data, stacja.temperatura_min24h));
		((TextView) l.findViewById(R.id.listastacjiDialogTemperaturaMinimalna7dni)).setText(
				String.format(Locale.getDefault(), "%s %.1f °C", stacja.temperatura_min7dni_data, stacja.temperatura_min7dni));
		((TextView) l.findViewById(R.id.listastacjiDialogTemperaturaMaksymalna1h)).setText(
				String.format(Locale.getDefault(), "%s %.1f °C", stacja.temperatura_max1h_data, stacja.temperatura_max1h));
		((TextView) l.findViewById(R.id.listastacjiDialogTemperaturaMaksymalna24h)).setText(
				String.format(Locale.getDefault(), "%s %.1f °C", stacja.temperatura_max24h_data, stacja.temperatura_max24h));
		((TextView) l.findViewById(R.id.listastacjiDialogTemperaturaMaksymalna7dni)).setText(
				String.format(Locale.getDefault(), "%s %.1f °C", stacja.temperatura_max7dni_data, stacja.temperatura_max7dni));
		
		// The listener reads the checkbox state after the click has toggled it, so checked means
		// the station was just added. The initial setChecked below does not fire this click
		// listener, so showing the saved state never re-saves it.
		l.findViewById(R.id.checkbox_like).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        // Perform action on clicks, depending on whether it's now checked
		        if (((CheckBox) v).isChecked()) {
		            Toast.makeText(getActivity(), R.string.listastacji_dialog_dodaneUlubione, Toast.LENGTH_SHORT).show();
		            activityListaStacji.zapiszPolubienieStacji(stacja.id);
		        } else {
		            Toast.makeText(getActivity(), R.string.listastacji_dialog_usunieteUlubione, Toast.LENGTH_SHORT).show();
		            activityListaStacji.usunPolubienieStacji(stacja.id);
		        }
		    }
		});
		((CheckBox)l.findViewById(R.id.checkbox_like)).setChecked(activityListaStacji.czyPolubionaStacja(stacja.id));
                 
        // The dialog is built only after the whole layout is filled and both buttons are set.
        return b.create();
    }
}
