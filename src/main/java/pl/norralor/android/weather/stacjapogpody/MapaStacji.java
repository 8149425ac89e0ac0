/*
 * Shows the station map web page in a WebView and lets the page choose a default station. The page
 * calls kliknietaStacja through the JavaScript bridge named Android with a semicolon-joined
 * record. That record is parsed on the main thread and shown in a dialog whose confirm button
 * stores the number under numer_stacji, the key PobieranieDanych reads when it builds its request.
 * Links to the map's own host stay in the WebView and all others go to an external app.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MapaStacji extends AppCompatActivity {

    /**
     * Besides being the first page loaded, its host decides which clicked links stay inside the
     * WebView.
     */
    String adres = "https://station-data.example/api/android_mapastacji.html";

    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapastacji);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ZAINICJALIZUJ WEBVIEW
        webview = findViewById(R.id.webview_mapastacji);
        final WebSettings webSettings = webview.getSettings();
        // JavaScript is needed both by the map page and by the bridge registered below.
        webSettings.setJavaScriptEnabled(true);

        // Dodaj interfejs JAVA <-> JAVASCRIPT (przed Androidem 4.2 strona mogłaby przez niego wywołać dowolną metodę)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webview.addJavascriptInterface(new WebAppInterface(this), "Android");

        // NIE CACHUJ STRONY
        webview.getSettings().setAppCacheEnabled(false);
        // Each load fetches the page from the network rather than from a stored copy.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // LINKI DO STRONY MAPY ZOSTANĄ OTWARTE W WEBVIEW, POZOSTAŁE W PRZEGLĄDARCE
                Uri uri = Uri.parse(url);
                // Hosts compare case-insensitively; a URL with no host, such as a mailto link,
                // gives null and so goes to the external intent.
                String host = Uri.parse(adres).getHost();
                if (host != null && host.equalsIgnoreCase(uri.getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        // If no app handles the link, the exception is swallowed and the tap does
                        // nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                // Returning true in both branches stops the WebView from loading the URL itself;
                // the same-host branch loads it explicitly instead.
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Blanking the page replaces the WebView's own error page before the toast
                // explains the failure.
                view.loadUrl("about:blank");
                Toast.makeText(getApplicationContext(), getString(R.string.mapastacji_blad), Toast.LENGTH_LONG).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webview.loadUrl(adres);


        // The map is still loaded above; on these systems the browser is opened on top of it as
        // well.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            Toast.makeText(getApplicationContext(), "Niestety, aktualnie nie jest wspierany android <5.0, otwórz w przeglądarce :)", Toast.LENGTH_LONG).show();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://station-data.example/index.php?id=mapastacji"));
            startActivity(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if ( item.getItemId() == android.R.id.home)
            finish();
        // PRZYCIKS UP BUTTON -> POWRON NA EKRAN GÓRNY.

        return super.onOptionsItemSelected(item);
    }

    /**
     * Bridge object exposed to the page; on API 17 and later only methods annotated with
     * JavascriptInterface are callable from JavaScript.
     */
    class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Called from the web page with "numer;temperatura;nazwa" of the clicked station */
        @JavascriptInterface
        public void kliknietaStacja(final String daneStacji) {
            // Strona woła tę metodę w wątku WebView, a dialog i toast potrzebują wątku głównego.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Example: "12;5.5;Park" gives numer 12, temperatura 5.5 and nazwa Park.
                        // Fewer than three parts or non-numeric values throw and end in the toast
                        // below, and parts after the third are ignored.
                        String[] dane = daneStacji.split(";");

                        PokażDialog(dane[2], Integer.parseInt(dane[0]), Double.parseDouble(dane[1]));

                    } catch (Exception e) {
                        Toast.makeText(mContext, getString(R.string.mapastacji_blad2) + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        void PokażDialog(String nazwa, final int numer, double temperatura){

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setTitle(nazwa);

            builder.setMessage(mContext.getResources().getString(R.string.mapastacji_numer) + numer +
                    "\n" + mContext.getResources().getString(R.string.mapastacji_temperatura) + temperatura +
                    "\n\n" + mContext.getResources().getString(R.string.mapastacji_czydomyslna));

            builder.setPositiveButton(R.string.mapastacji_alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor edytor = preferences.edit();
                    // Stored as a string because PobieranieDanych reads it with getString; commit
                    // writes synchronously, so a download started afterwards sees the new number.
                    edytor.putString("numer_stacji", "" + numer);
                    edytor.commit();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.mapastacji_czydomyslna_toast), Toast.LENGTH_SHORT).show();
                }
            });
            // Cancel needs no action, since the dialog closes on its own.
            builder.setNegativeButton(R.string.mapastacji_alert_anuluj, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }
}
