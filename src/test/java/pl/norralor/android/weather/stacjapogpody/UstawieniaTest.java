/*
 * Checks the settings screen with values seeded in default preferences. Each summary shows its
 * value with a unit. An empty entry is rejected with a toast and leaves the summary as it was. "7"
 * is accepted and shown. It also checks that the four alarm switches exist and that the
 * update-frequency list shows its entry label.
 */
package pl.norralor.android.weather.stacjapogpody;

import static org.junit.Assert.*;

import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UstawieniaTest {

    @Test
    public void ustawienia_opisyPokazujaWartosciIPustaJestOdrzucana() {
        Pomoc.preferencje().edit().putString("numer_stacji", "3").putString("alarm_temperatura_min", "-10")
                .putString("alarm_temperatura_max", "30").putString("alarm_wiatr_max", "50")
                .putString("alarm_deszcz_max", "5").putString("widget_czestotliwoscAktualizacji", "15").commit();
        Ustawienia a = Robolectric.buildActivity(Ustawienia.class).setup().get();
        String[] klucze = {"numer_stacji", "alarm_temperatura_min", "alarm_temperatura_max", "alarm_wiatr_max", "alarm_deszcz_max"};
        // In the same order as klucze.
        String[] opisy = {a.getString(R.string.ustawienia_stacji_numer_opis) + ": 3", "-10 °C", "30 °C", "50 km/h", "5 mm"};
        String[] bledy = {a.getString(R.string.ustawienia_za_krotki_numer), a.getString(R.string.app_blednawartosc)};
        for (int i = 0; i < klucze.length; i++) {
            Preference p = a.findPreference(klucze[i]);
            assertEquals(opisy[i], p.getSummary().toString());
            // The change listener is called directly. false means the value is not saved.
            assertFalse(p.getOnPreferenceChangeListener().onPreferenceChange(p, ""));
            // Math.min picks the short-number message for the station number at index 0 and the
            // generic invalid-value message for every alarm field.
            assertEquals(bledy[Math.min(i, 1)], ShadowToast.getTextOfLatestToast());
            assertEquals(opisy[i], p.getSummary().toString());
            assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, "7"));
            assertTrue(p.getSummary().toString().contains("7"));
        }
        for (String wl : new String[]{"alarm_temperatura_min_wl", "alarm_temperatura_max_wl", "alarm_wiatr_max_wl", "alarm_deszcz_max_wl"})
            assertNotNull(a.findPreference(wl));
        // Stored "15" must show as the list's label, not the raw value.
        assertEquals("15 minut", ((ListPreference) a.findPreference("widget_czestotliwoscAktualizacji")).getSummary().toString());
    }
}
