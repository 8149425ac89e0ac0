/*
 * Background task that downloads the list of all stations. It turns each JSON entry into a Stacja
 * carrying its distance from the activity's latitude and longitude. Each Stacja is passed to
 * ListaStacji through DodajStacje on the background thread, one at a time as it is parsed. When
 * the task ends, the activity's list is sorted and filtered.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PobieranieListyStacji extends AsyncTask<Integer, Integer, PobieranieDanychWynik> {

    Context context;
    ListaStacji activity;
    String adres = "https://station-list.example/api/android_getListaStacji.json.php";

    public PobieranieListyStacji(Context context, ListaStacji activity){
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected PobieranieDanychWynik doInBackground(Integer... params) {
        // Integer steps: only 0 fetches the list, and other values are skipped.
        for(Integer krok: params){
            switch (krok){
                case 0:
                    if(PobierzListeStacjiJSON() == false) return PobieranieDanychWynik.BŁĄD;
                    break;
            }
        }
        return PobieranieDanychWynik.OK;
    }


    @Override
    protected void onPostExecute(PobieranieDanychWynik output) {
        // The result is not checked, so after a failure the list is still sorted and filtered with
        // whatever stations were added.
        activity.SortujStacjeOdl(1);
        activity.FiltrujStacje();
    }


    private boolean PobierzListeStacjiJSON()
    {
        StringBuilder dane = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(adres);
            urlConnection = (HttpURLConnection) url.openConnection();

            // Error statuses make getInputStream throw IOException, which returns false just as
            // malformed JSON does.
            InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader r = new BufferedReader(inputStreamReader);
            String line;
            while ((line = r.readLine()) != null) {
                dane.append(line + "\n");
            }
            r.close();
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
        JSONObject json = new JSONObject(data);
        // The response must be an object holding a stacje array; otherwise JSONException aborts
        // the whole parse.
        JSONArray stacje = json.getJSONArray("stacje");

        for(int i = 0; i < stacje.length(); i++)
        {
            JSONObject stacja = stacje.getJSONObject(i);

            // Coordinates here and numer below are read outside the inner try, so one bad value
            // aborts the remaining entries while stations already added stay; the keys must match
            // the JSON exactly as spelled here.
            double odl = kilometerDistanceBetweenPoints(activity.latitude, activity.longitude, stacja.getDouble("latitiude"), stacja.getDouble("longitiude"));
            Stacja nowaStacja = new Stacja(stacja.getInt("numer"));
            // Within one entry any missing field skips only that station, because DodajStacje is
            // the last call in the try.
            try {
                nowaStacja.nazwa = stacja.getString("name");
                nowaStacja.data = stacja.getString("data") + " " + stacja.getString("godzina");
                nowaStacja.odleglosc = odl;

                nowaStacja.temperatura = stacja.getDouble("temperatura");
                nowaStacja.wilgotnosc = stacja.getDouble("wilgotnosc");
                nowaStacja.wiatr = stacja.getDouble("wiatr");
                nowaStacja.wiatr_podmuch = stacja.getDouble("wiatrpodm");
                nowaStacja.wiatr_kierunek = stacja.getDouble("wiatrkierunek");
                nowaStacja.deszcz = stacja.getDouble("deszcz");
                nowaStacja.cisnienie = stacja.getDouble("cisnienie");

                nowaStacja.temperatura_min1h = stacja.getDouble("temperatura_min1h");
                nowaStacja.temperatura_min1h_data = stacja.getString("temperatura_min1hData");
                nowaStacja.temperatura_min24h = stacja.getDouble("temperatura_min24h");
                nowaStacja.temperatura_min24h_data = stacja.getString("temperatura_min24hData");
                nowaStacja.temperatura_min7dni = stacja.getDouble("temperatura_min7dni");
                nowaStacja.temperatura_min7dni_data = stacja.getString("temperatura_min7dniData");

                nowaStacja.temperatura_max1h = stacja.getDouble("temperatura_max1h");
                nowaStacja.temperatura_max1h_data = stacja.getString("temperatura_max1hData");
                nowaStacja.temperatura_max24h = stacja.getDouble("temperatura_max24h");
                nowaStacja.temperatura_max24h_data = stacja.getString("temperatura_max24hData");
                nowaStacja.temperatura_max7dni = stacja.getDouble("temperatura_max7dni");
                nowaStacja.temperatura_max7dni_data = stacja.getString("temperatura_max7dniData");

                activity.DodajStacje(nowaStacja);

            } catch (Exception ignored) {

            }
        }
    }

    //Odległość po kole wielkim w km (promień Ziemi 6366 km)
    private double kilometerDistanceBetweenPoints(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Dividing by pk converts degrees to radians.
        double pk = (180 / Math.PI);

        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;

        // t1 + t2 equals cos(a1)·cos(b1)·cos(a2 − b2), so adding t3 gives the spherical law of
        // cosines. Example: two points on the equator one degree of longitude apart give acos(cos
        // 1°) ≈ 0.01745 rad, times 6366 ≈ 111 km.
        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        double tt = Math.acos(t1 + t2 + t3);

        return 6366*tt;
    }

}
