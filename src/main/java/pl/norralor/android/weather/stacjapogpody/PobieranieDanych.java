/*
 * Background task that downloads the chosen station's current readings into the default
 * SharedPreferences. onPreExecute marks an update as running and may show the progress dialog.
 * doInBackground fetches and parses JSON for each requested step. onPostExecute records success,
 * refreshes the activity and widgets, and runs the alarm check last, which reads the values just
 * stored. Other screens see the state only through the pobieraniedanych_* flags and the data_*
 * keys.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PobieranieDanych extends AsyncTask<PobieranieDanychJakie, Integer, PobieranieDanychWynik> {
    Context context;
    SharedPreferences preferences;
    MainActivity activity;
    ProgressDialog progressDialog;
    /**
     * Starts at 0 in each task and is raised only when a dialog was passed, so a value of 1 means
     * this task shows and must dismiss the dialog.
     */
    public int loading = 0;

    String urlDaneTekstowe = "http://station-data.example/api/android_aktualne.php?nazwa=";

    String numerStacji="0";

    public PobieranieDanych(Context context, MainActivity activity, ProgressDialog progressDialog){
        this.context = context;
        this.activity = activity;
        this.progressDialog = progressDialog;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Read once here, so a station chosen after construction affects only later tasks; 0 is
        // used when none was saved.
        numerStacji = preferences.getString("numer_stacji", "0");
    }

    @Override
    protected void onPreExecute() {
        UstawAktualizowanie(true);
        // Widgets are refreshed once while the updating flag is true and again after it is
        // cleared.
        Widget.AktualizujWidgety(context);
        if(progressDialog!=null) loading++;
        if(loading == 1){
            if(!progressDialog.isShowing()){
                progressDialog.setMessage(context.getString(R.string.progress_aktualizowanie));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
    }

    @Override
    protected PobieranieDanychWynik doInBackground(PobieranieDanychJakie... params) {

        for(PobieranieDanychJakie krok: params){
            // Only TYLKO_TEKST does work; other kinds pass without effect. The first failing step
            // ends the task with BŁĄD.
            switch (krok){
                case TYLKO_TEKST:
                    if(PobierzDaneTekstowe() == false) return PobieranieDanychWynik.BŁĄD;
                    break;
            }
        }

        return PobieranieDanychWynik.OK;
    }


    @Override
    protected void onPostExecute(PobieranieDanychWynik output) {
        UstawAktualizowanie(false);
        UstawAktualizowanieCzyPowodzenie(!output.equals(PobieranieDanychWynik.BŁĄD));

        if(loading == 1){
            if(progressDialog!=null)
                progressDialog.dismiss();
        }

        if(activity!=null){
            try {
                // Errors from refreshing the screen are swallowed so that the widget update and
                // alarm check below still run.
                activity.UstawWartości();
            }
            catch (Exception ignored){

            }
        }

        // Widgets and then alarms read the committed data_* values, so they must come after the
        // result is stored.
        Widget.AktualizujWidgety(context);

        //Uruchom notyfikacje:
        new NotyfikacjeAlarmy(context).PokażNotyfikacje();
    }

    private boolean PobierzDaneTekstowe(){
        StringBuilder dane = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlDaneTekstowe + numerStacji);
            urlConnection = (HttpURLConnection) url.openConnection();

            // An error status of 400 or above makes getInputStream throw IOException, which, like
            // a bad URL or bad JSON, turns into false.
            InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader r = new BufferedReader(inputStreamReader);
            String line;
            while ((line = r.readLine()) != null) {
                dane.append(line + "\n");
            }
            r.close();

            //Parsuj JSON
            ParseJSON(dane.toString());
            return true;

        } catch (MalformedURLException e) {
            return false;
        }
        catch (IOException | JSONException e){
            return false;
        }
        finally {
            urlConnection.disconnect();
        }
    }

    private void ParseJSON(String data) throws JSONException {

        // Any missing or mistyped key throws before commit, so the pending edits are dropped and
        // the previous readings stay stored.
        JSONObject jObject = new JSONObject(data);

        SharedPreferences.Editor edytor = preferences.edit();
        edytor.putString("data_nazwa", jObject.getString("nazwa"));
        edytor.putString("data_data", jObject.getString("data"));
        // Doubles are narrowed to float because SharedPreferences has no double type;
        // NotyfikacjeAlarmy reads them back with getFloat.
        edytor.putFloat("data_temp", (float)jObject.getDouble("temp"));
        edytor.putFloat("data_temp_w_nocy", (float)jObject.getDouble("temp_w_nocy"));
        edytor.putString("data_temp_w_nocy_data", jObject.getString("temp_w_nocy_data"));
        edytor.putFloat("data_temp_odczuwalna", (float)jObject.getDouble("temp_odczuwalna"));
        edytor.putInt("data_wilg", jObject.getInt("wilg"));
        edytor.putFloat("data_cisn", (float)jObject.getDouble("cisn"));

        edytor.putFloat("data_wiatr", (float)jObject.getDouble("wiatr"));
        edytor.putInt("data_wiatr_kier", jObject.getInt("wiatr_kier"));
        edytor.putFloat("data_wiatr_podmuch", (float)jObject.getDouble("wiatr_podmuch"));

        edytor.putFloat("data_deszcz", (float)jObject.getDouble("deszcz"));

        edytor.putFloat("data_temp_trend", (float)jObject.getDouble("temp_trend"));
        edytor.putFloat("data_cisn_trend", (float)jObject.getDouble("cisn_trend"));


        edytor.commit();
    }




    private void UstawAktualizowanie(boolean czy){
        SharedPreferences.Editor edytor = preferences.edit();
        edytor.putBoolean("pobieraniedanych_aktualizowanie", czy);
        edytor.commit();
    }
    private void UstawAktualizowanieCzyPowodzenie(boolean czy){
        SharedPreferences.Editor edytor = preferences.edit();
        edytor.putBoolean("pobieraniedanych_czypowodzenie", czy);
        edytor.commit();
    }

}
