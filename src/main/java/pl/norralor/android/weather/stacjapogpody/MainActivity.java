/*
 * Main screen that shows the last weather readings cached in default shared preferences. A
 * navigation drawer leads to charts, the station map, settings and the station list, and also
 * offers sharing and email feedback. onCreate first fills the text views from the cache through
 * UstawWartości, then starts a PobieranieDanych task with this activity and no progress dialog;
 * the refresh menu item starts the same task with the progress dialog. onCreate also re-registers
 * the update alarm when one already exists, and calls OcenAplikacje.app_launched.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;


public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    public static String folder_do_obrazkow = "/data/data/pl.norralor.android.weather.stacjapogpody/meteo/";

    TextView nazwaStacji;
    TextView aktualnaTemperatura;
    TextView aktualnaTemperaturaOdczuwalna;
    TextView aktualnaWiatr;
    TextView aktualnaWiatrPodmuch;
    TextView aktualnaCiśnienie;
    TextView aktualnaWilgotność;
    TextView aktualnaDeszcz;
    TextView aktualnaAktualizacja;
    TextView aktualnaTemperaturaWNocy;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created once here and handed to PobieranieDanych only on a manual refresh.
        progressDialog = new ProgressDialog(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        nazwaStacji = findViewById(R.id.nazwa_stacji);
        aktualnaTemperatura = findViewById(R.id.aktualnaTemperatura);
        aktualnaTemperaturaOdczuwalna = findViewById(R.id.aktualnaTemperaturaOdczuwalna);
        aktualnaTemperaturaWNocy = findViewById(R.id.aktualnaTemperaturaWNocy);
        aktualnaWiatr = findViewById(R.id.aktualnyWiatr);
        aktualnaWiatrPodmuch = findViewById(R.id.aktualnyWiatrPodmuch);
        aktualnaCiśnienie = findViewById(R.id.aktualneCisnienie);
        aktualnaWilgotność = findViewById(R.id.aktualnaWilgotnosc);
        aktualnaDeszcz = findViewById(R.id.aktualnaDeszcz);
        aktualnaAktualizacja = findViewById(R.id.aktualnaAktualizacja);

        // Any exception while reading the cache is swallowed, for example ClassCastException when
        // a key holds a value of another type. Views that were not set before the failure keep
        // their layout text.
        try {UstawWartości();} catch(Exception e) {}

        new PobieranieDanych(this, this, null).execute(PobieranieDanychJakie.TYLKO_TEKST);

        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only detects
        // whether one already exists with request code 0 and this Intent, matching the one
        // ustawOdnawiającyAlarm builds. Only then is the alarm rescheduled with the current
        // frequency; if none exists, nothing here creates one.
        boolean alarmUp = (PendingIntent.getBroadcast(this, 0,
                new Intent(this, AlarmAktualizacje.class),
                PendingIntent.FLAG_NO_CREATE) != null);
        if(alarmUp) {
            AlarmAktualizacje.ustawOdnawiającyAlarm(this);
        }

        // ocenianie i recenzowanie
        OcenAplikacje.app_launched(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the activity only when the drawer is
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean przetworzone = false;

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {

            // Unlike the call in onCreate, this one passes the progress dialog to the task.
            new PobieranieDanych(this, this, progressDialog).execute(PobieranieDanychJakie.TYLKO_TEKST);

            przetworzone = true;
        }

        // Items other than refresh go to the superclass, which decides the return value.
        if(!przetworzone) {
            przetworzone = super.onOptionsItemSelected(item);
        }

        return przetworzone;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_wykresy) {
            Intent intent = new Intent(this, Wykresy.class);
            startActivity(intent);

        } else if (id == R.id.nav_mapastacji) {
            Intent intent = new Intent(this, MapaStacji.class);
            startActivity(intent);
        } else if (id == R.id.nav_ustawienia) {
            Intent intent = new Intent(this, Ustawienia.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            // Shares plain text built from the ten views' current text, one per line, so it
            // carries whatever was last displayed.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, nazwaStacji.getText() + "\n" + aktualnaTemperatura.getText()
                    + "\n" + aktualnaTemperaturaOdczuwalna.getText() + "\n" + aktualnaTemperaturaWNocy.getText()
                    + "\n" + aktualnaWiatr.getText() + "\n" + aktualnaWiatrPodmuch.getText()
                    + "\n" + aktualnaCiśnienie.getText() + "\n" + aktualnaWilgotność.getText()
                    + "\n" + aktualnaDeszcz.getText() + "\n" + aktualnaAktualizacja.getText());
            try {
                // ActivityNotFoundException is caught and shown as a toast, so the screen stays
                // open when nothing can handle the chooser.
                MainActivity.this.startActivity(Intent.createChooser(shareIntent, "Udostępnij za pomocą..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this,
                        "Brak aplikacji do udostępniania.",
                        Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.nav_send) {
            // ACTION_SENDTO with a mailto URI limits matching apps to email clients.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:kontakt@meteo-app.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Aplikacja meteo-app.example: ");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Co chciałbyś zmienić/poprawić w aplikacji?");
            try {
                MainActivity.this.startActivity(Intent.createChooser(emailIntent, "Send email using..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(MainActivity.this,
                        "No email clients installed.",
                        Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.nav_listastacji) {
            Intent intent = new Intent(this, ListaStacji.class);
            startActivity(intent);
        }

        // The drawer is closed and true is returned for every item, including ids not matched
        // above.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fills every view from cached preference keys; missing keys show 0, an empty string, or "bd"
     * for the update time. Numbers appear in Java's default float-to-string form, so 21.5f shows
     * as "21.5 °C", while humidity is read as an int. The getters throw if a key holds another
     * type, which is why onCreate wraps this call.
     */
    public void UstawWartości() throws Exception {
        SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        nazwaStacji.setText(preferences.getString("data_nazwa", ""));
        aktualnaTemperatura.setText(preferences.getFloat("data_temp", 0) + " °C");
        aktualnaTemperaturaOdczuwalna.setText(getString(R.string.main_temperatura_odczuwalna) + preferences.getFloat("data_temp_odczuwalna", 0) + " °C");
        aktualnaTemperaturaWNocy.setText(getString(R.string.main_temperatura_w_nocy) + preferences.getFloat("data_temp_w_nocy", 0) + " °C (" + preferences.getString("data_temp_w_nocy_data", "") + ")");
        aktualnaWiatr.setText(getString(R.string.main_wiatr) + preferences.getFloat("data_wiatr", 0) + " km/h");
        aktualnaWiatrPodmuch.setText(getString(R.string.main_wiatr_podmuch) + preferences.getFloat("data_wiatr_podmuch", 0) + " km/h");
        aktualnaCiśnienie.setText(getString(R.string.main_cisnienie) + preferences.getFloat("data_cisn", 0) + " hPa");
        aktualnaWilgotność.setText(getString(R.string.main_wilgotnosc) + preferences.getInt("data_wilg", 0) + " %");
        aktualnaDeszcz.setText(getString(R.string.main_deszcz) + preferences.getFloat("data_deszcz", 0) + " mm");
        aktualnaAktualizacja.setText(getString(R.string.main_aktualizacja) + preferences.getString("data_data", "bd"));
    }
}
