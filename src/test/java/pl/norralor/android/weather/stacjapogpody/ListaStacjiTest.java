/*
 * Robolectric tests for the station list activity. Each test builds the activity, waits for its
 * background loading through Pomoc.czekaj, and checks the ListView, the options menu, the station
 * dialog and favourites stored in default preferences. wiersz and nazwy flatten rows into bar- and
 * semicolon-joined strings, so a whole list compares in one assertEquals. po clicks a menu item
 * and returns the resulting order. The expected names, distances and temperatures come from the
 * station data loaded in the test environment. The first test also expects the location-error
 * toast.
 */
package pl.norralor.android.weather.stacjapogpody;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListaStacjiTest {
    /**
     * The controller is kept so a test can recreate the activity as a configuration change would.
     */
    ActivityController<ListaStacji> k;
    ListaStacji a;
    ListView lv;

    @Before
    public void uruchom() throws Exception {
        k = Robolectric.buildActivity(ListaStacji.class).setup();
        a = k.get();
        // setup alone does not finish background work. Waiting lets the list fill before lv is
        // read.
        Pomoc.czekaj();
        lv = a.findViewById(R.id.listastacji_lv);
    }

    String wiersz(int i) {
        // A null convertView makes the adapter build a fresh row, so fields can be read without
        // laying out the list.
        View v = lv.getAdapter().getView(i, null, lv);
        int[] pola = {R.id.listastacji_lp, R.id.listastacji_nazwa, R.id.listastacji_odleglosc, R.id.listastacji_temperatura};
        StringBuilder s = new StringBuilder();
        // Every field is followed by a bar, so a row reads like "1.|Warszawa Centrum|~25km|2.3
        // °C|", trailing bar included.
        for (int pole : pola) s.append(((TextView) v.findViewById(pole)).getText()).append('|');
        return s.toString();
    }

    String nazwy() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) s.append(((Stacja) lv.getItemAtPosition(i)).nazwa).append(';');
        return s.toString();
    }

    String po(int pozycjaMenu) {
        // No wait follows the click, so sorting is expected to happen synchronously in the menu
        // handler.
        shadowOf(a).clickMenuItem(pozycjaMenu);
        return nazwy();
    }

    @Test
    public void lista_odNajblizszejOdDomyslnejLokalizacji() {
        assertEquals(a.getString(R.string.listaStacji_blad_pobieranieLokalizacji), ShadowToast.getTextOfLatestToast());
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("1.|Warszawa Centrum|~25km|2.3 °C|", wiersz(0));
        assertEquals("Warszawa Centrum;Łódź Bałuty;Lublin;Kraków Nowa Huta;", nazwy());
    }

    @Test
    public void sortowanie_odleglosciTemperaturyINazwyPoPolsku() throws Exception {
        assertEquals("Kraków Nowa Huta;Lublin;Łódź Bałuty;Warszawa Centrum;", po(R.id.action_sortOdlegloscMalejaco));
        assertEquals("Warszawa Centrum;Łódź Bałuty;Lublin;Kraków Nowa Huta;", po(R.id.action_sortOdlegloscRosnaco));
        assertEquals("Lublin;Warszawa Centrum;Łódź Bałuty;Kraków Nowa Huta;", po(R.id.action_sortTemperaturaRosnaco));
        assertEquals("Kraków Nowa Huta;Łódź Bałuty;Warszawa Centrum;Lublin;", po(R.id.action_sortTemperaturaMalejaco));
        // The name order puts Łódź between Lublin and Warszawa, which plain code-point ordering
        // would not do, so this checks Polish collation.
        assertEquals("Kraków Nowa Huta;Lublin;Łódź Bałuty;Warszawa Centrum;", po(R.id.action_sortNazwaRosnaco));
        assertEquals("Warszawa Centrum;Łódź Bałuty;Lublin;Kraków Nowa Huta;", po(R.id.action_sortNazwaMalejaco));
        // This switches the temperature column to the seven-day maximum, so the next temperature
        // sort orders by that value.
        shadowOf(a).clickMenuItem(R.id.listastacji_temperatura_max7dni);
        assertEquals("Lublin;Warszawa Centrum;Łódź Bałuty;Kraków Nowa Huta;", po(R.id.action_sortTemperaturaRosnaco));
        // After a refresh and wait, the list returns to the order shown at start.
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        Pomoc.czekaj();
        assertEquals("Warszawa Centrum;Łódź Bałuty;Lublin;Kraków Nowa Huta;", nazwy());
    }

    @Test
    public void kolumnaTemperatury_pokazujeWybranaWartoscIZaznaczaPozycje() {
        // A PopupMenu supplies a standalone Menu for the activity to inflate into, so checked
        // states can be read.
        Menu menu = new PopupMenu(a, lv).getMenu();
        a.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.listastacji_temperatura_aktualna).isChecked());
        int[] pozycje = {R.id.listastacji_temperatura_min1h, R.id.listastacji_temperatura_min24h, R.id.listastacji_temperatura_min7dni,
                R.id.listastacji_temperatura_max1h, R.id.listastacji_temperatura_max24h, R.id.listastacji_temperatura_max7dni,
                R.id.listastacji_temperatura_aktualna};
        // Expected values for the first row, in the same order as pozycje. The last entry repeats
        // the current temperature to show that switching back works.
        String[] warszawa = {"1.5 °C", "-5.6 °C", "-5.6 °C", "2.3 °C", "3.3 °C", "3.5 °C", "2.3 °C"};
        for (int i = 0; i < pozycje.length; i++) {
            a.onOptionsItemSelected(menu.findItem(pozycje[i]));
            assertTrue(menu.findItem(pozycje[i]).isChecked());
            assertTrue(wiersz(0), wiersz(0).endsWith("|" + warszawa[i] + "|"));
        }
        // Only one temperature item is expected to stay checked, so the earlier seven-day maximum
        // is cleared.
        assertFalse(menu.findItem(R.id.listastacji_temperatura_max7dni).isChecked());
    }

    AlertDialog dialogStacji(int pozycja) {
        // The click reaches the list's listener. Idling the main looper lets the dialog be shown
        // before it is read.
        lv.performItemClick(lv.getAdapter().getView(pozycja, null, lv), pozycja, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogStacji_pokazujeOdczytyIUstawiaDomyslna() throws Exception {
        AlertDialog d = dialogStacji(1);
        assertEquals("Łódź Bałuty", ((TextView) d.findViewById(R.id.listastacjiDialogStacja)).getText().toString());
        // The comma is replaced so the check passes whether the locale prints a decimal comma or
        // point.
        assertEquals("2026-12-17 04:00 -4.8 °C",
                ((TextView) d.findViewById(R.id.listastacjiDialogTemperaturaMinimalna24h)).getText().toString().replace(',', '.'));
        // The negative button is expected to store the shown station, number 3 for position 1, as
        // the default.
        Pomoc.klik(d, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("3", Pomoc.preferencje().getString("numer_stacji", ""));
        // Launching the main screen with the stored number confirms the saved setting is usable.
        MainActivity glowna = Pomoc.uruchom(MainActivity.class, Pomoc.preferencje().getString("numer_stacji", ""));
        assertEquals("Łódź Bałuty", ((TextView) glowna.findViewById(R.id.nazwa_stacji)).getText().toString());
    }

    @Test
    public void dialogStacji_poObrocieEkranu() {
        dialogStacji(1);
        // After recreate, the dialog must show again for the same station and its button must
        // still save it.
        k.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Łódź Bałuty", ((TextView) d.findViewById(R.id.listastacjiDialogStacja)).getText().toString());
        Pomoc.klik(d, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("3", Pomoc.preferencje().getString("numer_stacji", ""));
    }

    @Test
    public void ulubione_zaznaczanieOdznaczanieIFiltr() {
        // Position 2 is Lublin, number 4. Favourites are stored as a bracketed list string.
        CheckBox lubie = dialogStacji(2).findViewById(R.id.checkbox_like);
        assertFalse(lubie.isChecked());
        lubie.performClick();
        assertEquals("[4]", Pomoc.preferencje().getString("listastacji_ulubione", ""));
        Menu menu = new PopupMenu(a, lv).getMenu();
        a.onCreateOptionsMenu(menu);
        MenuItem tylkoUlubione = menu.findItem(R.id.checkbox_WyswietlajTylkoUlubione);
        a.onOptionsItemSelected(tylkoUlubione);
        assertEquals("Lublin;", nazwy());
        assertTrue(tylkoUlubione.isChecked());
        // With the filter on, Lublin is at position 0 and its dialog shows the box ticked.
        assertTrue(((CheckBox) dialogStacji(0).findViewById(R.id.checkbox_like)).isChecked());
        // lubie still refers to the first dialog's checkbox. Clicking it again removes the
        // favourite.
        lubie.performClick();
        assertEquals("[]", Pomoc.preferencje().getString("listastacji_ulubione", ""));
        a.onOptionsItemSelected(tylkoUlubione);
        assertEquals(4, nazwy().split(";").length);
        assertFalse(tylkoUlubione.isChecked());
    }

    @Test
    public void ulubione_zUszkodzonejWartosci() {
        // A malformed stored list counts as no favourites, and the next write replaces it with a
        // fresh list.
        Pomoc.preferencje().edit().putString("listastacji_ulubione", "[1, nie").commit();
        assertFalse(a.czyPolubionaStacja(1));
        a.zapiszPolubienieStacji(2);
        assertEquals("[2]", Pomoc.preferencje().getString("listastacji_ulubione", ""));
        Pomoc.preferencje().edit().putString("listastacji_ulubione", "{").commit();
        a.usunPolubienieStacji(2);
        assertEquals("[]", Pomoc.preferencje().getString("listastacji_ulubione", ""));
    }
}
