/*
 * Robolectric tests for the main screen: shown fields after launch, refresh, a failed download,
 * drawer targets, feedback and share intents, and the rating prompt. Pomoc.uruchom stores the
 * station number, builds the activity and waits for its loading, so checks see the downloaded
 * data. The rating tests seed the ocenaplikacji preferences through liczenie, then launch
 * MainActivity repeatedly. They expect those launches to be counted under the same keys
 * OcenAplikacje reads, and read the resulting dialog with prosbaPoUruchomieniach.
 */
package pl.norralor.android.weather.stacjapogpody;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * ekran joins these fields in this order, so expected strings list them the same way.
     */
    static final int[] POLA = {R.id.nazwa_stacji, R.id.aktualnaTemperatura, R.id.aktualnaTemperaturaOdczuwalna,
            R.id.aktualnaTemperaturaWNocy, R.id.aktualnyWiatr, R.id.aktualnyWiatrPodmuch, R.id.aktualneCisnienie,
            R.id.aktualnaWilgotnosc, R.id.aktualnaDeszcz, R.id.aktualnaAktualizacja};

    static String ekran(MainActivity a) {
        StringBuilder s = new StringBuilder();
        // One line per field, each ending in a newline, the last one included.
        for (int pole : POLA) s.append(((TextView) a.findViewById(pole)).getText()).append('\n');
        return s.toString();
    }

    /** Polecenie startowe z README: uruchamia aplikację i wypisuje, co pokazuje główny ekran. */
    @Test
    public void start() throws Exception {
        String ekran = ekran(Pomoc.uruchom(MainActivity.class, "1"));
        System.out.println(ekran);
        assertEquals("Warszawa Centrum\n2.3 °C\nOdczuwalna: -1.8 °C\nW nocy: -5.6 °C (04:00)\nWiatr: 16.3 km/h\n"
                + "Podmuchy: 29.7 km/h\nCiśnienie: 1019.4 hPa\nWilgotność: 58 %\nDeszcz: 0.0 mm\n"
                + "Aktualizacja: 2026-12-17 18:00\n", ekran);
        // A successful download is expected to set this flag.
        assertTrue(Pomoc.preferencje().getBoolean("pobieraniedanych_czypowodzenie", false));
    }

    @Test
    public void odswiezenie_zDialogiemPobieraNowaStacje() throws Exception {
        MainActivity a = Pomoc.uruchom(MainActivity.class, "1");
        // The number changes after the first launch, so the refresh must read the preference
        // again.
        Pomoc.preferencje().edit().putString("numer_stacji", "2").commit();
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        // The progress dialog shows while the task is queued. czekaj runs the task and its
        // onPostExecute, which hides it.
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        Pomoc.czekaj();
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertTrue(ekran(a).startsWith("Kraków Nowa Huta\n4.7 °C\n"));
    }

    @Test
    public void nieudanePobranie_zostawiaZapisaneWartosci() throws Exception {
        // Saved values are seeded first. Station 99 is expected to fail to download, leaving these
        // on screen and setting the flag to false.
        Pomoc.preferencje().edit().putString("data_nazwa", "Stara").putFloat("data_temp", 7.5f).commit();
        MainActivity a = Pomoc.uruchom(MainActivity.class, "99");
        assertTrue(ekran(a).startsWith("Stara\n7.5 °C\n"));
        assertFalse(Pomoc.preferencje().getBoolean("pobieraniedanych_czypowodzenie", true));
    }

    @Test
    public void szuflada_otwieraEkranyIZamykaSieWstecz() throws Exception {
        MainActivity a = Pomoc.uruchom(MainActivity.class, "1");
        NavigationView nav = a.findViewById(R.id.nav_view);
        int[] pozycje = {R.id.nav_wykresy, R.id.nav_listastacji, R.id.nav_mapastacji, R.id.nav_ustawienia};
        Class<?>[] ekrany = {Wykresy.class, ListaStacji.class, MapaStacji.class, Ustawienia.class};
        for (int i = 0; i < pozycje.length; i++) {
            nav.getMenu().performIdentifierAction(pozycje[i], 0);
            // Each getNextStartedActivity call consumes one started intent, so each drawer item is
            // matched with its own intent.
            assertEquals(ekrany[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        DrawerLayout szuflada = a.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is already open when back is pressed.
        szuflada.openDrawer(GravityCompat.START, false);
        // Back with the drawer open must close the drawer and keep the activity running.
        a.onBackPressed();
        // Advancing the looper clock and computing the scroll let the close animation settle
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        szuflada.computeScroll();
        Pomoc.czekaj();
        assertFalse(szuflada.isDrawerOpen(GravityCompat.START));
        assertFalse(a.isFinishing());
    }

    @Test
    public void opinia_mailemLubKomunikatBezKlienta() throws Exception {
        MainActivity a = Pomoc.uruchom(MainActivity.class, "1");
        NavigationView nav = a.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_send, 0);
        // The started intent is a chooser, and the mail intent sits inside its EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With activity checking on, a start that resolves to nothing fails, simulating no mail
        // client, and the app shows a toast.
        shadowOf(a.getApplication()).checkActivities(true);
        nav.getMenu().performIdentifierAction(R.id.nav_send, 0);
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void udostepnij_wysylaToCoPokazujeEkran() throws Exception {
        MainActivity a = Pomoc.uruchom(MainActivity.class, "1");
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent wybor = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, wybor.getAction());
        Intent udostepnij = wybor.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, udostepnij.getAction());
        assertEquals("text/plain", udostepnij.getType());
        // The shared text must equal the screen text without its final newline.
        assertEquals(ekran(a).trim(), udostepnij.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(a.getApplication()).checkActivities(true);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_share, 0);
        assertEquals("Brak aplikacji do udostępniania.", ShadowToast.getTextOfLatestToast());
    }

    static AlertDialog prosbaPoUruchomieniach(int uruchomien) throws Exception {
        // Reset so that getLatestAlertDialog returns null when this round shows no dialog.
        ShadowAlertDialog.reset();
        for (int i = 0; i < uruchomien; i++) Robolectric.buildActivity(MainActivity.class).setup();
        Pomoc.czekaj();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void liczenie(long uruchomien, int dniTemu) {
        // Writes the same private file and keys OcenAplikacje uses, with the first launch set
        // dniTemu days back.
        RuntimeEnvironment.getApplication().getSharedPreferences("ocenaplikacji", Context.MODE_PRIVATE).edit().putLong("uruchomienia", uruchomien)
                .putLong("pierwsze_uruchomienie", System.currentTimeMillis() - dniTemu * DateUtils.DAY_IN_MILLIS).commit();
    }

    @Test
    public void ocena_poDosycUruchomieniachOtwieraSklepIWiecejNiePyta() throws Exception {
        // 4 stored launches plus 1 makes 5, four days back meets the three-day limit, so the
        // dialog appears.
        liczenie(4, 4);
        AlertDialog d = prosbaPoUruchomieniach(1);
        assertTrue(d.isShowing());
        Pomoc.klik(d, AlertDialog.BUTTON_POSITIVE);
        Intent sklep = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sklep.getAction());
        assertEquals("market://details?id=pl.norralor.android.weather.stacjapogpody", sklep.getDataString());
        // Rating set the never-ask flag, so six more launches show nothing.
        assertNull(prosbaPoUruchomieniach(6));
    }

    @Test
    public void ocena_progiPozniejINigdy() throws Exception {
        // 21 launches after only one day are not enough.
        liczenie(20, 1);
        assertNull(prosbaPoUruchomieniach(1));
        liczenie(4, 4);
        // Later clears the counters, so the next launch counts as the first.
        Pomoc.klik(prosbaPoUruchomieniach(1), AlertDialog.BUTTON_NEUTRAL);
        assertNull(prosbaPoUruchomieniach(1));
        liczenie(4, 4);
        // Never sets the flag, so even ten launches over ten days bring no dialog.
        Pomoc.klik(prosbaPoUruchomieniach(1), AlertDialog.BUTTON_NEGATIVE);
        liczenie(10, 10);
        assertNull(prosbaPoUruchomieniach(1));
    }
}
