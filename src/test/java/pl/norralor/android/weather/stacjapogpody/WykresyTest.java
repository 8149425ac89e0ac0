/*
 * Robolectric tests for the chart screen: starting it for station "2" saves twenty chart PNGs and
 * shows them stacked in one image, while an unknown station saves none. They also cover switching
 * between the 24h and 7-day views, and check that a download answered with something other than an
 * image keeps the earlier file. Touch helpers build multi-pointer MotionEvents to check pinch zoom
 * and panning limits. The last test shows a file-backed bitmap in the 24h fragment.
 */
package pl.norralor.android.weather.stacjapogpody;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class WykresyTest {

    /**
     * Assumes the view's drawable is a BitmapDrawable; any other drawable type fails the cast.
     */
    static Bitmap obraz(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void wykresy_pobieraDwadziesciaIZestawiaPiecOkresu() throws Exception {
        Wykresy a = Pomoc.uruchom(Wykresy.class, "2");
        // The filter counts only names starting with wykres_ and ending in .png, so other files in
        // the app's files directory do not change the count.
        assertEquals(20, a.getFilesDir().list((k, nazwa) -> nazwa.startsWith("wykres_") && nazwa.endsWith(".png")).length);
        ImageView w = a.findViewById(R.id.wykresy);
        assertEquals(480, obraz(w).getWidth());
        // The expected height of 5 × 160 means five stacked charts, each 160 pixels high, for one
        // period.
        assertEquals(5 * 160, obraz(w).getHeight());
        Button b24 = a.findViewById(R.id.button_24h), b7 = a.findViewById(R.id.button_7dni);
        Bitmap doba = obraz(w);
        b7.performClick();
        assertFalse(b7.isEnabled());
        assertTrue(b24.isEnabled());
        // assertNotSame only checks that a different Bitmap object replaced the 24h one, not that
        // its pixels differ.
        assertNotSame(doba, obraz(w));
        assertEquals(5 * 160, obraz(w).getHeight());
    }

    @Test
    public void wykresy_nieznanaStacjaNieZapisujePlikow() throws Exception {
        Wykresy a = Pomoc.uruchom(Wykresy.class, "99");
        assertEquals(0, a.getFilesDir().list((k, nazwa) -> nazwa.startsWith("wykres_")).length);
        assertEquals(5, obraz((ImageView) a.findViewById(R.id.wykresy)).getHeight());
    }

    @Test
    public void wykresy_odpowiedzNieObrazemZostawiaPoprzedniPlik() throws Exception {
        Wykresy a = Pomoc.uruchom(Wykresy.class, "2");
        File plik = new File(a.getFilesDir(), "wykres_wiatr_24h.png");
        long rozmiar = plik.length();
        WykresyPobieranieWykresow z = new WykresyPobieranieWykresow(a, null, null);
        z.urlApi = "http://station-data.example/api/android_mapastacji.html?";
        // With invalid image data disallowed, Robolectric's BitmapFactory fails to decode bytes
        // that are not a real image, instead of producing a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // doInBackground runs directly on the test thread, and the unchanged file length below
        // shows the failed download did not overwrite the saved chart.
        assertEquals(PobieranieDanychWynik.BŁĄD, z.doInBackground("wykres_wiatr_24h"));
        assertEquals(rozmiar, plik.length());
    }

    /**
     * Reads the view's 3×3 image matrix into a row-major array indexed by Matrix constants such as
     * MSCALE_X and MTRANS_X.
     */
    static float[] macierz(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m;
    }

    static void dotyk(ImageView v, int akcja, float... xy) {
        // The varargs hold x,y pairs, so with an odd count the last value is ignored; pointer ids
        // run 0..n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // The event goes straight to onTouchEvent, skipping the view's dispatch, with down time
        // and event time equal.
        v.onTouchEvent(MotionEvent.obtain(t, t, akcja, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void powiekszenie_dwomaPalcamiIPrzesuwanieWGranicach() throws Exception {
        ImageView w = Pomoc.uruchom(Wykresy.class, "2").findViewById(R.id.wykresy);
        float dopasowanie = macierz(w)[Matrix.MSCALE_X];
        dotyk(w, MotionEvent.ACTION_DOWN, 100, 100);
        // Pointer index 1 is packed into the action: the second finger goes down at (300,300),
        // about 283 px from the first.
        dotyk(w, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 300);
        // The fingers end about 2687 px apart, roughly 9.5 times the starting distance, yet the
        // assertion below expects exactly four times the fitted scale.
        for (int d = 400; d <= 2000; d += 200) dotyk(w, MotionEvent.ACTION_MOVE, 100, 100, d, d);
        dotyk(w, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 2000, 2000);
        dotyk(w, MotionEvent.ACTION_UP, 100, 100);
        float skala = macierz(w)[Matrix.MSCALE_X];
        assertEquals(4 * dopasowanie, skala, 0.01);
        float x = macierz(w)[Matrix.MTRANS_X];
        // Advances the main looper clock by one second, so delayed messages already posted to it
        // run before the one-finger drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dotyk(w, MotionEvent.ACTION_DOWN, 100, 100);
        dotyk(w, MotionEvent.ACTION_MOVE, 110, 100);
        assertEquals(x + 10, macierz(w)[Matrix.MTRANS_X], 0.01);
        dotyk(w, MotionEvent.ACTION_MOVE, 5000, 100);
        // Dragging to x = 5000 would move the image far right; the expected translation of 0 keeps
        // its left edge at the view's left edge.
        assertEquals(0, macierz(w)[Matrix.MTRANS_X], 0.01);
    }

    @Test
    public void fragment24h_pokazujeObrazekZPlikuA() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Mode 0 is MODE_PRIVATE; the 40-pixel width written here is what the final assertion
        // looks for.
        try (FileOutputStream plik = a.openFileOutput("a.png", 0)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, plik);
        }
        WykresyCzesc24h f = new WykresyCzesc24h();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // Called after commitNow, so the fragment's view already exists when the image is looked
        // up.
        f.ZaładujZdjęcia(a);
        assertEquals(40, obraz((ImageView) f.getView().findViewById(R.id.wykresy24h_temperatura)).getWidth());
    }
}
