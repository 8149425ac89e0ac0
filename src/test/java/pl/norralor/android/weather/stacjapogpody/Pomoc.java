package pl.norralor.android.weather.stacjapogpody;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Pomoc testów: preferencje aplikacji i czekanie na zadania AsyncTask. */
class Pomoc {
    static SharedPreferences preferencje() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Ustawia stację, uruchamia aktywność i czeka na jej pobieranie. */
    static <T extends Activity> T uruchom(Class<T> klasa, String numer) throws InterruptedException {
        preferencje().edit().putString("numer_stacji", numer).commit();
        T aktywnosc = Robolectric.buildActivity(klasa).setup().get();
        czekaj();
        return aktywnosc;
    }

    /** Klika przycisk dialogu; jego obsługa przychodzi przez główną pętlę. */
    static void klik(AlertDialog dialog, int przycisk) {
        dialog.getButton(przycisk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Czeka, aż skończą się zadania w kolejce AsyncTask, i wykonuje ich onPostExecute. */
    static void czekaj() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch koniec = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(koniec::countDown);
            if (!koniec.await(60, TimeUnit.SECONDS)) throw new AssertionError("zadanie nie skończyło się");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
