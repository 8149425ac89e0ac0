/*
 * Shows a drawable scaled to fit and centred in the view, then lets the user zoom with two fingers
 * between 1x and 4x and drag with one finger while zoomed. dopasowanie holds the fit-to-view
 * transform, which dopasuj rebuilds on every size or drawable change. macierz accumulates the
 * user's zoom and pan. ustawMacierz composes the two, measures where the image lands and shifts
 * macierz, so the image is centred when smaller than the view and leaves no empty edge when
 * larger. skala tracks the zoom stored in macierz, so onScale can clamp the total factor.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Obrazek dopasowany do widoku, powiększany dwoma palcami (od 1x do MAKS_SKALA) i przesuwany
 * jednym palcem w granicach obrazka.
 */
public class TouchImageView extends ImageView {
    private static final float MAKS_SKALA = 4f;

    private final Matrix dopasowanie = new Matrix();
    /**
     * The edge corrections from ustawMacierz are added here too, so the stored pan always already
     * obeys the edge rules.
     */
    private final Matrix macierz = new Matrix();
    private final ScaleGestureDetector detektorSkali;
    /**
     * Changed only in onScale and reset by dopasuj. It must stay equal to the scale part of
     * macierz, or the clamp drifts.
     */
    private float skala = 1f;
    /**
     * Last finger position, used to turn successive MOVE events into pan deltas.
     */
    private float ostatnieX, ostatnieY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        detektorSkali = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The total zoom is clamped and only the ratio is applied. With skala 3.5 and a
                // gesture factor of 1.5, 5.25 is clamped to 4, so a factor of 4 / 3.5, about
                // 1.143, is applied around the focus point.
                float nowaSkala = Math.max(1f, Math.min(MAKS_SKALA, skala * detector.getScaleFactor()));
                float wspolczynnik = nowaSkala / skala;
                skala = nowaSkala;
                macierz.postScale(wspolczynnik, wspolczynnik, detector.getFocusX(), detector.getFocusY());
                ustawMacierz();
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        dopasuj();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        dopasuj();
    }

    /** Dopasowuje obrazek do widoku i cofa powiększenie. */
    private void dopasuj() {
        Drawable d = getDrawable();
        // setImageDrawable jest wołane już z konstruktora ImageView, zanim powstaną pola
        if (d == null || macierz == null || getWidth() == 0 || getHeight() == 0) return;
        // CENTER keeps the aspect ratio and fits the whole image inside. A 200x100 image in a
        // 400x400 view is scaled by 2 to 400x200 and moved down by 100.
        dopasowanie.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Zoom and pan are dropped whenever the fit changes, because old offsets belong to the
        // previous fit.
        macierz.reset();
        skala = 1f;
        ustawMacierz();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below can tell the switch to skip
        // panning during a pinch.
        detektorSkali.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ostatnieX = event.getX();
                ostatnieY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning needs one pointer, no pinch and some zoom. At 1x the image already fits,
                // and any pan would be undone by poprawka.
                if (!detektorSkali.isInProgress() && event.getPointerCount() == 1 && skala > 1f) {
                    macierz.postTranslate(event.getX() - ostatnieX, event.getY() - ostatnieY);
                    ustawMacierz();
                }
                // The position is updated even when no pan happens, so the first drag after a
                // pinch does not jump.
                ostatnieX = event.getX();
                ostatnieY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // po zdjęciu drugiego palca przesuwanie liczy się od palca, który został
                int zostaje = event.getActionIndex() == 0 ? 1 : 0;
                ostatnieX = event.getX(zostaje);
                ostatnieY = event.getY(zostaje);
                break;
        }
        // All events are consumed, so the view keeps receiving the gesture that began with
        // ACTION_DOWN.
        return true;
    }

    /** Składa dopasowanie z powiększeniem i przesunięciem, nie wypuszczając obrazka poza brzegi. */
    private void ustawMacierz() {
        Drawable d = getDrawable();
        Matrix wynik = new Matrix(dopasowanie);
        wynik.postConcat(macierz);
        RectF obraz = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        wynik.mapRect(obraz);
        float dx = poprawka(obraz.left, obraz.right, getWidth());
        float dy = poprawka(obraz.top, obraz.bottom, getHeight());
        // The correction goes into macierz so that it persists, and into wynik so that this frame
        // shows it.
        macierz.postTranslate(dx, dy);
        wynik.postTranslate(dx, dy);
        setImageMatrix(wynik);
    }

    /** Przesunięcie, które centruje obrazek mniejszy od widoku, a większy trzyma bez pustych brzegów. */
    private static float poprawka(float poczatek, float koniec, int rozmiar) {
        // A 200-wide image at 50..250 in a 400 view gets (400-50-250)/2 = 50 and moves to
        // 100..300. A wider image at 20..820 gets -20. One at -500..300 gets 400-300 = 100.
        if (koniec - poczatek <= rozmiar) return (rozmiar - poczatek - koniec) / 2;
        if (poczatek > 0) return -poczatek;
        if (koniec < rozmiar) return rozmiar - koniec;
        return 0;
    }
}
