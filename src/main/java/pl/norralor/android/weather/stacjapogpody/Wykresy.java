/*
 * Shows weather charts for one of four periods as a single tall, scrollable image. On creation it
 * first shows whatever chart PNGs are already in the app's private storage. It then starts
 * WykresyPobieranieWykresow to download all twenty charts, and that task calls ZaładujZdjęcia
 * again when it finishes. The four period buttons set KtoryWykres and reload. ZaładujZdjęcia reads
 * the five charts of the chosen period with WczytajWykres, and PołączZdjęcia stacks them top to
 * bottom into one bitmap on the TouchImageView; the refresh menu item repeats the download with a
 * progress dialog.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.io.InputStream;

public class Wykresy extends AppCompatActivity {
	/**
	 * Selects which file suffix ZaładujZdjęcia reads: 0 is _24h, 1 is _7dni, 2 is _30dni and 3 is
	 * _90dni. It starts at 0, which matches the 24h button being disabled in onCreate.
	 */
	int KtoryWykres = 0;
	private Toolbar toolbar;
	/**
	 * Only the refresh download gets this dialog; the download started in onCreate gets null, so
	 * no dialog appears when the screen opens.
	 */
	ProgressDialog progressDialog;
	/**
	 * Receives the combined bitmap built by PołączZdjęcia.
	 */
	private TouchImageView wykresy;
	private TabLayout tabLayout;
	private ViewPager viewPager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wykresy);

		toolbar = findViewById(R.id.wykresy_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		progressDialog = new ProgressDialog(Wykresy.this);

		wykresy = findViewById(R.id.wykresy);

		// Shows previously saved charts at once, without waiting for the download below. On first
		// run no files exist, so the view gets a 1x5 blank image built from the 1x1 placeholders.
		ZaładujZdjęcia();
		// Each name becomes both part of the request address and, with .png appended, the saved
		// file name that ZaładujZdjęcia later reads.
		new WykresyPobieranieWykresow(this, this, null)
				.execute("wykres_cisnienie_24h", "wykres_deszcz_24h", "wykres_temperatura_24h", "wykres_wiatr_24h", "wykres_wilgotnosc_24h",
						"wykres_cisnienie_7dni", "wykres_deszcz_7dni", "wykres_temperatura_7dni", "wykres_wiatr_7dni", "wykres_wilgotnosc_7dni",
						"wykres_cisnienie_30dni", "wykres_deszcz_30dni", "wykres_temperatura_30dni", "wykres_wiatr_30dni", "wykres_wilgotnosc_30dni",
						"wykres_cisnienie_90dni", "wykres_deszcz_90dni", "wykres_temperatura_90dni", "wykres_wiatr_90dni", "wykres_wilgotnosc_90dni");

		final Button button_24h = findViewById(R.id.button_24h);
		// The button of the period being shown stays disabled so it cannot be pressed again. Each
		// listener below disables its own button and re-enables the other three before reloading.
		button_24h.setEnabled(false);
		final Button button_7dni = findViewById(R.id.button_7dni);
		final Button button_30dni = findViewById(R.id.button_30dni);
		final Button button_90dni = findViewById(R.id.button_90dni);

		button_24h.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KtoryWykres = 0;
				button_24h.setEnabled(false);
				button_7dni.setEnabled(true);
				button_30dni.setEnabled(true);
				button_90dni.setEnabled(true);
				ZaładujZdjęcia();
			}
		});
		button_7dni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KtoryWykres = 1;
				button_24h.setEnabled(true);
				button_7dni.setEnabled(false);
				button_30dni.setEnabled(true);
				button_90dni.setEnabled(true);
				ZaładujZdjęcia();
			}
		});
		button_30dni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KtoryWykres = 2;
				button_24h.setEnabled(true);
				button_7dni.setEnabled(true);
				button_30dni.setEnabled(false);
				button_90dni.setEnabled(true);
				ZaładujZdjęcia();
			}
		});
		button_90dni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KtoryWykres = 3;
				button_24h.setEnabled(true);
				button_7dni.setEnabled(true);
				button_30dni.setEnabled(true);
				button_90dni.setEnabled(false);
				ZaładujZdjęcia();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Same twenty charts as in onCreate, but with the dialog, so it stays visible until every
		// chart has been attempted and the current period is redrawn.
		if (id == R.id.action_refresh) {
			new WykresyPobieranieWykresow(this, this, progressDialog)
					.execute("wykres_cisnienie_24h", "wykres_deszcz_24h", "wykres_temperatura_24h", "wykres_wiatr_24h", "wykres_wilgotnosc_24h",
							"wykres_cisnienie_7dni", "wykres_deszcz_7dni", "wykres_temperatura_7dni", "wykres_wiatr_7dni", "wykres_wilgotnosc_7dni",
							"wykres_cisnienie_30dni", "wykres_deszcz_30dni", "wykres_temperatura_30dni", "wykres_wiatr_30dni", "wykres_wilgotnosc_30dni",
							"wykres_cisnienie_90dni", "wykres_deszcz_90dni", "wykres_temperatura_90dni", "wykres_wiatr_90dni", "wykres_wilgotnosc_90dni");
			return true;
		} else if (id == android.R.id.home) {
			// Closes the activity; the call still falls through to super below.
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads the five charts of the selected period in the fixed order temperature, wind, humidity,
	 * rain, pressure, which is also their top-to-bottom order in the image. A KtoryWykres outside
	 * 0 to 3 matches no case and leaves the view unchanged.
	 */
	public void ZaładujZdjęcia() {
		switch(KtoryWykres) {
			case 0:
				PołączZdjęcia(wykresy, WczytajWykres("wykres_temperatura_24h.png"),  WczytajWykres("wykres_wiatr_24h.png"),  WczytajWykres("wykres_wilgotnosc_24h.png"),  WczytajWykres("wykres_deszcz_24h.png"),  WczytajWykres("wykres_cisnienie_24h.png"));
				break;
			case 1:
				PołączZdjęcia(wykresy, WczytajWykres("wykres_temperatura_7dni.png"), WczytajWykres("wykres_wiatr_7dni.png"), WczytajWykres("wykres_wilgotnosc_7dni.png"), WczytajWykres("wykres_deszcz_7dni.png"), WczytajWykres("wykres_cisnienie_7dni.png"));
				break;
			case 2:
				PołączZdjęcia(wykresy, WczytajWykres("wykres_temperatura_30dni.png"), WczytajWykres("wykres_wiatr_30dni.png"), WczytajWykres("wykres_wilgotnosc_30dni.png"), WczytajWykres("wykres_deszcz_30dni.png"), WczytajWykres("wykres_cisnienie_30dni.png"));
				break;
			case 3:
				PołączZdjęcia(wykresy, WczytajWykres("wykres_temperatura_90dni.png"), WczytajWykres("wykres_wiatr_90dni.png"), WczytajWykres("wykres_wilgotnosc_90dni.png"), WczytajWykres("wykres_deszcz_90dni.png"), WczytajWykres("wykres_cisnienie_90dni.png"));
				break;
		}
	}

	/**
	 * Decodes one saved file straight into the given view. If the file cannot be opened, the
	 * exception is printed and the view is left unchanged; undecodable data gives a null bitmap,
	 * which is set as is.
	 */
	void UstawZdjęcie(String plik, TouchImageView tim) {
		try {
			InputStream inputstream = openFileInput(plik);
			Bitmap b = BitmapFactory.decodeStream(inputstream);
			inputstream.close();
			tim.setImageBitmap(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing, because openFileInput throws and the catch prints it.
	 * It also returns null when the content is not an image, since decodeStream then returns null;
	 * callers must handle null, as PołączZdjęcia does.
	 */
	Bitmap WczytajWykres(String plik) {
		Bitmap b = null;
		try {
			InputStream inputstream = openFileInput(plik);
			b = BitmapFactory.decodeStream(inputstream);
			inputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Stacks the five bitmaps vertically, each centred horizontally, into one ARGB_8888 bitmap.
	 * Its height is the sum of the five heights and its width is the largest of the five widths.
	 */
	void PołączZdjęcia(TouchImageView tim, Bitmap temperatura, Bitmap wiatr, Bitmap wilgotnosc, Bitmap deszcz, Bitmap cisnienie) {
		// A chart that failed to load becomes a 1x1 transparent bitmap, so the sizing below never
		// dereferences null and that slot takes only one pixel of height.
		if (temperatura == null) temperatura = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		if (wiatr == null) wiatr = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		if (wilgotnosc == null) wilgotnosc = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		if (deszcz == null) deszcz = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		if (cisnienie == null) cisnienie = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Obliczenie wielkości finalnego obrazka
		int wysokosc = temperatura.getHeight();
		int szerokosc = temperatura.getWidth();
		wysokosc += wiatr.getHeight();
		if (szerokosc < wiatr.getWidth()) szerokosc = wiatr.getWidth();
		wysokosc += wilgotnosc.getHeight();
		if (szerokosc < wilgotnosc.getWidth()) szerokosc = wilgotnosc.getWidth();
		wysokosc += deszcz.getHeight();
		if (szerokosc < deszcz.getWidth()) szerokosc = deszcz.getWidth();
		wysokosc += cisnienie.getHeight();
		if (szerokosc < cisnienie.getWidth()) szerokosc = cisnienie.getWidth();
		// Tworzenie finalnego obrazka
		Bitmap polaczone = Bitmap.createBitmap(szerokosc, wysokosc, Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(polaczone);
		// Running top edge for the next chart. Each x is half the spare width, so in the example
		// above wind is drawn at x = (800 - 600) / 2 = 100, y = 300.
		int nastepne = 0;
		comboImage.drawBitmap(temperatura, (szerokosc - temperatura.getWidth()) / 2, nastepne, null);
		nastepne += temperatura.getHeight();
		comboImage.drawBitmap(wiatr, (szerokosc - wiatr.getWidth()) / 2, nastepne, null);
		nastepne += wiatr.getHeight();
		comboImage.drawBitmap(wilgotnosc, (szerokosc - wilgotnosc.getWidth()) / 2, nastepne, null);
		nastepne += wilgotnosc.getHeight();
		comboImage.drawBitmap(deszcz, (szerokosc - deszcz.getWidth()) / 2, nastepne, null);
		nastepne += deszcz.getHeight();
		comboImage.drawBitmap(cisnienie, (szerokosc - cisnienie.getWidth()) / 2, nastepne, null);
		// ustawienie zdjęcia
		tim.setImageBitmap(polaczone);
	}
}
