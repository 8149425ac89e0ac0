/*
 * Downloads chart images on a background thread and stores them as PNG files in the app's private
 * storage for Wykresy to display. PobierzWykres fetches each name passed to execute from an
 * address built from that name and the station number in the default shared preferences, then
 * saves it as the name plus .png. onPreExecute optionally shows the given progress dialog.
 * onPostExecute dismisses it and asks the activity to redraw the selected charts.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WykresyPobieranieWykresow extends AsyncTask<String, Integer, PobieranieDanychWynik> {
	Context context;
	ProgressDialog progressDialog;
	Wykresy activityWykresy;
	int loading = 0;
	// parametry pobierania danych z serwera
	SharedPreferences preferences;
	String urlApi = "http://charts-host.example/api/";
	String urlApi2 = ".php?nazwa=";
	String numerStacji = "0";

	public WykresyPobieranieWykresow(Context context, Wykresy activityWykresy, ProgressDialog progressDialog) {
		this.context = context;
		this.progressDialog = progressDialog;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		numerStacji = preferences.getString("numer_stacji", "0");
		this.activityWykresy = activityWykresy;
	}
	@Override
	protected void onPreExecute() {
		Log.d("WykresyPobieranie", "uruchomiono asynctaska");
		// With a null dialog, loading stays 0, so the && below stops before isShowing is called on
		// null.
		if (progressDialog != null) ++loading;
		if (loading == 1 && !progressDialog.isShowing()) {
			progressDialog.setMessage(context.getString(R.string.progress_aktualizowanie));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	protected PobieranieDanychWynik doInBackground(String... params) {

		PobieranieDanychWynik wynik = PobieranieDanychWynik.OK;
		// A failed file marks the whole result as BŁĄD, but the loop still continues with the
		// remaining names.
		for (String plik: params) {
			if (!PobierzWykres(plik)) {
				wynik = PobieranieDanychWynik.BŁĄD;
			}
		}
		return wynik;
	}


	@Override
	protected void onPostExecute(PobieranieDanychWynik output) {

		if (loading == 1 && progressDialog != null) progressDialog.dismiss();

		// Uaktualnij wykres na aktywności
   		if (activityWykresy != null) activityWykresy.ZaładujZdjęcia();
	}

	private boolean PobierzWykres(String plik) {
		String nazwaPliku = plik + ".png";
		Log.d("WykresyPobieranie", "Pobieram plik: " + nazwaPliku);
		boolean wynik = false;
		try {
			// The address is urlApi, the chart name, urlApi2 and the station number, in that
			// order. Any error is caught below and makes the method return false.
			URL url = new URL(urlApi + plik + urlApi2 + numerStacji);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			try (InputStream input = urlConnection.getInputStream()) {
				// Odpowiedź, która nie jest obrazkiem, daje null: metoda zwraca false, zanim
				// otworzy plik, więc poprzedni wykres zostaje.
				Bitmap wykres = BitmapFactory.decodeStream(input);
				if (wykres == null) return false;
				try (FileOutputStream outputStream = context.openFileOutput(nazwaPliku, Context.MODE_PRIVATE)) {
					wykres.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				}
				Log.d("WykresyPobieranie", nazwaPliku);
				// Reads the saved file back and decodes it, discarding the bitmap; if opening it
				// fails, the IOException skips wynik = true.
				try (InputStream inputstream = context.openFileInput(nazwaPliku)) {
					BitmapFactory.decodeStream(inputstream);
				}
				wynik = true;
			} finally {
				urlConnection.disconnect();
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return wynik;
	}
}
