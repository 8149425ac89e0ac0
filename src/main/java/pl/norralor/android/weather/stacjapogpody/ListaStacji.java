/*
 * Lists weather stations and lets the user sort them by distance, by a chosen temperature reading
 * or by name, show only favourites, and open a detail dialog for a station. Stations gathered into
 * listaStacjiRAW through DodajStacje are copied by FiltrujStacje into listaStacji, which is the
 * list given to the adapter. The sort methods reorder that displayed list in place, and each
 * caller then calls notifyDataSetChanged. Favourites are kept as a JSON array of station ids in
 * default shared preferences under "listastacji_ulubione", and that array is parsed again on every
 * check or change. Both onCreate and the refresh item start PobieranieListyStacji with this
 * activity.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ListaStacji extends AppCompatActivity implements StacjaDialog.NoticeDialogListener {
    /**
     * Passed to the adapter in onCreate; afterwards it is cleared and refilled in place rather
     * than replaced.
     */
    ArrayList<Stacja> listaStacji;
    /**
     * Holds every station added through DodajStacje, unfiltered; FiltrujStacje rebuilds
     * listaStacji from it.
     */
    ArrayList<Stacja> listaStacjiRAW;
    ListView lv;
    StacjeAdapter stacjeAdapter;

    /**
     * Default coordinates that stay in place when onCreate cannot read a last known location.
     */
    public double longitude = 21.0;
    public double latitude = 52.0;

    boolean wyswietlajTylkoUlubione;
    /**
     * Selects which field SortujStacjeTemp compares: 0 is the current temperature, 1 to 3 the
     * minimum over 1 h, 24 h and 7 days, and 4 to 6 the maximum over the same spans, as set by the
     * menu items.
     */
    int wyswietlanaTemperatura;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listastacji);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getLastKnownLocation may return null, and then reading the coordinates throws; any
        // exception here is caught, a toast is shown and the default coordinates stay.
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.listaStacji_blad_pobieranieLokalizacji, Toast.LENGTH_SHORT).show();
        }

        listaStacji = new ArrayList<Stacja>();
        listaStacjiRAW = new ArrayList<Stacja>();

        wyswietlajTylkoUlubione = false;
        wyswietlanaTemperatura = 0;

        lv = findViewById(R.id.listastacji_lv);
        lv.setFastScrollEnabled(true);
        stacjeAdapter = new StacjeAdapter(this, R.layout.listastacji_stacja, listaStacji, this);
        lv.setAdapter(stacjeAdapter);
        lv.setClickable(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Stacja s = (Stacja)lv.getItemAtPosition(position);
                pokazDialogStacje(s);
            }
        } );

        // Starts loading stations while both lists are still empty, so the screen first shows no
        // stations.
        new PobieranieListyStacji(this, this).execute(0);
    }


    /**
     * Appends only to the raw list; nothing new is displayed until FiltrujStacje runs.
     */
    public void DodajStacje(Stacja s) {
        listaStacjiRAW.add(s);
    }

    /**
     * Rebuilds the displayed list from the raw one, keeping only favourites when that mode is on.
     * It then resets the order to ascending distance, so any earlier temperature or name sort is
     * lost.
     */
    public void FiltrujStacje(String filtr) {
        listaStacji.clear();
        for (int i = 0; i < listaStacjiRAW.size(); i++) {
            if (wyswietlajTylkoUlubione) {
                // czyPolubionaStacja reads and parses the stored JSON on each call, so filtering n
                // stations parses the preference n times.
                if (czyPolubionaStacja(listaStacjiRAW.get(i).id))
                    listaStacji.add(listaStacjiRAW.get(i));
            } else {
                listaStacji.add(listaStacjiRAW.get(i));
            }
        }
        SortujStacjeOdl(1);
        stacjeAdapter.notifyDataSetChanged();
    }

    public void FiltrujStacje() {
        FiltrujStacje("");
    }

    /**
     * kier 1 gives ascending order and -1 descending. With distances 5 and 3 and kier 1,
     * compare(5, 3) returns 1, so 3 comes first; with kier -1 the sign flips and 5 comes first.
     */
    public void SortujStacjeOdl(final int kier) {
        Collections.sort(listaStacji, new Comparator<Stacja>() {
            @Override
            public int compare(Stacja o1, Stacja o2) {
                if (o1.odleglosc == o2.odleglosc) return 0;
                return o1.odleglosc >= o2.odleglosc ? kier*1 : kier*-1;
            }
        });
    }

    /**
     * Compares the field chosen by wyswietlanaTemperatura, using the same sign rule as
     * SortujStacjeOdl, where kier 1 gives ascending order.
     */
    public void SortujStacjeTemp(final int kier) {
        Collections.sort(listaStacji, new Comparator<Stacja>() {
            @Override
            public int compare(Stacja o1, Stacja o2) {
                switch (wyswietlanaTemperatura) {
                    case 0:
                        if (o1.temperatura == o2.temperatura) return 0;
                        return o1.temperatura >= o2.temperatura ? kier * 1 : kier * -1;
                    case 1:
                        if (o1.temperatura_min1h == o2.temperatura_min1h) return 0;
                        return o1.temperatura_min1h >= o2.temperatura_min1h ? kier * 1 : kier * -1;
                    case 2:
                        if (o1.temperatura_min24h == o2.temperatura_min24h) return 0;
                        return o1.temperatura_min24h >= o2.temperatura_min24h ? kier * 1 : kier * -1;
                    case 3:
                        if (o1.temperatura_min7dni == o2.temperatura_min7dni) return 0;
                        return o1.temperatura_min7dni >= o2.temperatura_min7dni ? kier * 1 : kier * -1;
                    case 4:
                        if (o1.temperatura_max1h == o2.temperatura_max1h) return 0;
                        return o1.temperatura_max1h >= o2.temperatura_max1h ? kier * 1 : kier * -1;
                    case 5:
                        if (o1.temperatura_max24h == o2.temperatura_max24h) return 0;
                        return o1.temperatura_max24h >= o2.temperatura_max24h ? kier * 1 : kier * -1;
                    case 6:
                        if (o1.temperatura_max7dni == o2.temperatura_max7dni) return 0;
                        return o1.temperatura_max7dni >= o2.temperatura_max7dni ? kier * 1 : kier * -1;
                    default:
                        return kier * -1;
                }
            }
        });
    }

    /**
     * Orders stations by name with a Polish collator at PRIMARY strength, so names that differ
     * only in ways the locale treats as minor, such as case, compare as equal. Multiplying by kier
     * reverses the order when kier is -1.
     */
    public void SortujStacjeNazwa(final int kier) {
        Collections.sort(listaStacji, new Comparator<Stacja>() {
            @Override
            public int compare(Stacja o1, Stacja o2) {

                Collator plCollator = Collator.getInstance(new Locale("pl", "PL"));
                plCollator.setStrength(Collator.PRIMARY);
                return plCollator.compare(o1.nazwa, o2.nazwa) * kier;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts as true for the refresh path; every other id goes through the else branch and
        // takes the superclass result.
        boolean przetworzone = true;

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Home finishes the activity, but because it is not refresh it still falls into the else
        // branch and reaches the superclass call.
        if (id == android.R.id.home) {
            finish();
        }

        // Both lists are emptied before the new load starts and the adapter is told at once, so
        // the view shows no stations until new ones are added.
        if (id == R.id.action_refresh) {
            listaStacjiRAW.clear();
            listaStacji.clear();
            new PobieranieListyStacji(this, this).execute(0);

            Toast.makeText(getApplicationContext(), R.string.listaStacji_odswiezanieDanych, Toast.LENGTH_SHORT).show();
            stacjeAdapter.notifyDataSetChanged();
        } else {
            if (id == R.id.action_sortOdlegloscMalejaco) {
                SortujStacjeOdl(-1);
                stacjeAdapter.notifyDataSetChanged();
            }
            if (id == R.id.action_sortOdlegloscRosnaco) {
                SortujStacjeOdl(1);
                stacjeAdapter.notifyDataSetChanged();
            }

            if (id == R.id.action_sortTemperaturaMalejaco) {
                SortujStacjeTemp(-1);
                stacjeAdapter.notifyDataSetChanged();
            }
            if (id == R.id.action_sortTemperaturaRosnaco) {
                SortujStacjeTemp(1);
                stacjeAdapter.notifyDataSetChanged();
            }

            // Toggles favourites-only mode and shows the new state on the checkable item. It then
            // rebuilds the list, which also resets the order to ascending distance.
            if (id == R.id.checkbox_WyswietlajTylkoUlubione) {
                if (wyswietlajTylkoUlubione)
                    wyswietlajTylkoUlubione = false;
                else
                    wyswietlajTylkoUlubione = true;
                item.setChecked(wyswietlajTylkoUlubione);
                FiltrujStacje();
            }

            if (id == R.id.action_sortNazwaMalejaco) {
                SortujStacjeNazwa(-1);
                stacjeAdapter.notifyDataSetChanged();
            }
            if (id == R.id.action_sortNazwaRosnaco) {
                SortujStacjeNazwa(+1);
                stacjeAdapter.notifyDataSetChanged();
            }

            // The temperature choices only switch the field and redraw the list; the order stays
            // as it is until a temperature sort item is picked.
            if (id == R.id.listastacji_temperatura_aktualna) {
                wyswietlanaTemperatura = 0;
                item.setChecked(true);
                stacjeAdapter.notifyDataSetChanged();
            }
            if (id == R.id.listastacji_temperatura_min1h) {
                wyswietlanaTemperatura = 1;
                item.setChecked(true);
                stacjeAdapter.notifyDataSetChanged();
            }
            if (id == R.id.listastacji_temperatura_min24h) {
                wyswietlanaTemperatura = 2;
                item.setChecked(true);
                stacjeAdapter.notifyDataSetChanged();
            }
            if (id == R.id.listastacji_temperatura_min7dni) {
                wyswietlanaTemperatura = 3;
                item.setChecked(true);
                stacjeAdapter.notifyDataSetChanged();
            }
            if (id == R.id.listastacji_temperatura_max1h) {
                wyswietlanaTemperatura = 4;
                item.setChecked(true);
                stacjeAdapter.notifyDataSetChanged();
            }
            if (id == R.id.listastacji_temperatura_max24h) {
                wyswietlanaTemperatura = 5;
                item.setChecked(true);
                stacjeAdapter.notifyDataSetChanged();
            }
            if (id == R.id.listastacji_temperatura_max7dni) {
                wyswietlanaTemperatura = 6;
                item.setChecked(true);
                stacjeAdapter.notifyDataSetChanged();
            }


            przetworzone = super.onOptionsItemSelected(item);
        }

        return przetworzone;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.listastacji, menu);
        return true;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * Opens a StacjaDialog for the tapped station, passing this activity as the dialog's listener.
     */
    public void pokazDialogStacje(Stacja stacja) {
        // Create an instance of the dialog fragment and show it
        DialogFragment newFragment = new StacjaDialog(stacja, this, getApplicationContext());
        newFragment.show(getFragmentManager(), "Stacja");
    }

    /**
     * Appends id without checking for an existing entry, so saving the same id twice stores it
     * twice. If the stored text is not a JSON array, a fresh array is started and the old content
     * is overwritten. commit writes to storage synchronously.
     */
    public void zapiszPolubienieStacji(int id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(preferences.getString("listastacji_ulubione", "[]"));

        } catch (JSONException e) {
            jsonArray = new JSONArray();
        }

        jsonArray.put(id);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("listastacji_ulubione", jsonArray.toString());
        System.out.println(jsonArray.toString());
        editor.commit();
    }

    /**
     * Does a linear search of the stored array, where a missing key reads as "[]". Malformed JSON
     * or a non-integer entry ends the search and returns false.
     */
    public boolean czyPolubionaStacja(int id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(preferences.getString("listastacji_ulubione", "[]"));

            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getInt(i) == id)
                    return true;
            }
        } catch (JSONException e) {}
        return false;
    }

    /**
     * Writes back every stored id that is not equal to id, so duplicate entries of id are removed
     * too. If parsing fails, the entries copied before the failure are written instead, replacing
     * the stored list; that is none when the text is not a JSON array.
     */
    public void usunPolubienieStacji(int id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        JSONArray jsonArrayWyj = new JSONArray();

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(preferences.getString("listastacji_ulubione", "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getInt(i) != id)
                    jsonArrayWyj.put(jsonArray.getInt(i));
            }
        } catch (JSONException e) {
            jsonArray = new JSONArray();
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("listastacji_ulubione", jsonArrayWyj.toString());
        System.out.println(jsonArray.toString());
        editor.commit();
    }
}
