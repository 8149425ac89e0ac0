/*
 * Fragment holding a single image view from its own layout, with a method that fills that view
 * from a fixed-name PNG in the app's private storage.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;

public class WykresyCzesc24h extends Fragment {
	private View layout;
	private ImageView temperatura;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.wykresy_czesc_24h, container, false);
		temperatura = layout.findViewById(R.id.wykresy24h_temperatura);
		return layout;
	}

	/**
	 * Must run after onCreateView, since it looks the view up in layout. Called earlier, layout is
	 * null and the resulting exception is caught and printed, just like a missing file.
	 */
	public void ZaładujZdjęcia(Context context) {
		String nazwaPliku = "a.png";

		try {
			Log.d("Fragment24h", nazwaPliku);
			InputStream inputstream = context.openFileInput(nazwaPliku);
			Bitmap b = BitmapFactory.decodeStream(inputstream);
			inputstream.close();
			ImageView iw= layout.findViewById(R.id.wykresy24h_temperatura);
			iw.setImageBitmap(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
