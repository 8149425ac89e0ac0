/*
 * Tests the map activity's WebView: the page it loads with JavaScript on; the "Android" interface,
 * which gets a clicked station as semicolon-separated text; and the WebViewClient, which keeps map
 * links inside, opens other links with an external VIEW intent and blanks the page on an error.
 * JUnit makes a new instance per test method, so the fields build a fresh activity for each test.
 */
package pl.norralor.android.weather.stacjapogpody;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MapaStacjiTest {
    MapaStacji a = Robolectric.buildActivity(MapaStacji.class).setup().get();
    WebView web = a.findViewById(R.id.webview_mapastacji);
    ShadowWebView cien = shadowOf(web);

    /** Strona woła interfejs w wątku WebView, nie w głównym. */
    static void kliknij(MapaStacji.WebAppInterface android, String dane) throws InterruptedException {
        // Called from another thread as the page would call it. After the join, idling the main
        // looper runs whatever the call posted.
        Thread watek = new Thread(() -> android.kliknietaStacja(dane));
        watek.start();
        watek.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapa_kliknietaStacjaZostajeDomyslna() throws Exception {
        assertEquals("https://station-data.example/api/android_mapastacji.html", cien.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        MapaStacji.WebAppInterface android = (MapaStacji.WebAppInterface) cien.getJavascriptInterface("Android");
        // Text is number, value and name. The dialog is titled with the name, and its positive
        // button stores the number as the default.
        kliknij(android, "4;1.3;Lublin");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Lublin", shadowOf(d).getTitle().toString());
        Pomoc.klik(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("4", Pomoc.preferencje().getString("numer_stacji", ""));
        // Text with too few fields or a non-numeric value gives the error toast.
        kliknij(android, "4;ciepło");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.mapastacji_blad2)));
    }

    @Test
    public void linki_mapyWWebView_inneWPrzegladarce_bladCzysci() {
        // A map page address, even over http with a query, loads in place and starts no activity.
        cien.getWebViewClient().shouldOverrideUrlLoading(web, "http://station-data.example/api/android_mapastacji.html?x=1");
        assertEquals("http://station-data.example/api/android_mapastacji.html?x=1", cien.getLastLoadedUrl());
        assertNull(shadowOf(a).getNextStartedActivity());
        cien.getWebViewClient().shouldOverrideUrlLoading(web, "https://inna.example/");
        Intent przegladarka = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, przegladarka.getAction());
        assertEquals("https://inna.example/", przegladarka.getDataString());
        // On a reported load error the view switches to about:blank and shows a toast.
        cien.getWebViewClient().onReceivedError(web, -2, "brak sieci", "http://station-data.example/");
        assertEquals("about:blank", cien.getLastLoadedUrl());
        assertEquals(a.getString(R.string.mapastacji_blad), ShadowToast.getTextOfLatestToast());
    }
}
