/*
 * Feeds a list of stations to a list view, one row per station, reading from its own ArrayList
 * instead of the ArrayAdapter's internal storage. getView reuses row views and caches their text
 * views in a ViewHolder kept in the view tag. Each row shows a 1-based number, the name, the
 * distance in whole kilometres, and one temperature picked by the host activity's
 * wyswietlanaTemperatura.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final class StacjeAdapter extends ArrayAdapter<Stacja> {
    private ArrayList<Stacja> listaStacji;
    private final int stacjeLayoutResource;
    ListaStacji activityListaStacji;
    
    public StacjeAdapter(Context context, int stacjeLayoutResource, ArrayList<Stacja> listaStacji, ListaStacji activityListaStacji) {
        // No items are handed to the superclass, so the count and items come from the overrides of
        // getCount and getItem below.
        super(context, 0);
        this.stacjeLayoutResource = stacjeLayoutResource;
        this.listaStacji = listaStacji;
        this.activityListaStacji = activityListaStacji;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        
        View v = getWorkingView(convertView);
        
        ViewHolder viewHolder = getViewHolder(v);
        
        //get the current item Stacja object
        final Stacja stacja = getItem(position);
        
        //sets the text for item name and distance
        viewHolder.nazwa.setText(stacja.nazwa);
        // The cast drops the fraction, e.g. 12.8 shows as "~12km".
        viewHolder.odleglosc.setText("~" + (int)stacja.odleglosc + "km");
        
        // wybieramy, którą temperaturę wyświetlamy
        switch(activityListaStacji.wyswietlanaTemperatura)
        {
        // Values 0 to 6 pick the current, minimum or maximum temperature over 1 hour, 24 hours or
        // 7 days. For any other value the text keeps whatever the reused row last held.
        case 0: // aktualna
        	// The number is printed in Java's default string form, not rounded to one decimal as
        	// in the dialog, e.g. 21.5 becomes "21.5 °C".
        	viewHolder.temperatura.setText(stacja.temperatura + " °C");
        	break;
        case 1: // min 1h
        	viewHolder.temperatura.setText(stacja.temperatura_min1h + " °C");
        	break;
        case 2: // min 24h
        	viewHolder.temperatura.setText(stacja.temperatura_min24h + " °C");
        	break;
        case 3: // min 7 dni
        	viewHolder.temperatura.setText(stacja.temperatura_min7dni + " °C");
        	break;
        case 4: // max 1h
        	viewHolder.temperatura.setText(stacja.temperatura_max1h + " °C");
        	break;
        case 5: // max 24h
        	viewHolder.temperatura.setText(stacja.temperatura_max24h + " °C");
        	break;
        case 6: // max 7 dni
        	viewHolder.temperatura.setText(stacja.temperatura_max7dni + " °C");
        	break;
        }
        viewHolder.id = stacja.id;
        
        // Position 0 shows as "1.".
        viewHolder.lp.setText((position+1) + ".");
        
        
        
        return v;
    }

	/**
	 * Inflates a new row only when the list has no recycled view to offer.
	 */
	private View getWorkingView(final View convertView)
	{
	    // The workingView is basically just the convertView re-used if possible
	    // or inflated new if not possible
	    View workingView = null;
	
	    if(null == convertView)
	    {
	        final Context context = getContext();
	        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	        // Inflated without a parent, so the row is not attached here; the list view adds it.
	        workingView = inflater.inflate(stacjeLayoutResource, null);
	    }
	    else
	    {
	        workingView = convertView;
	    }
	
	    return workingView;
	}
	
	private ViewHolder getViewHolder(final View workingView)
	{
	    // The viewHolder allows us to avoid re-looking up view references
	    // Since views are recycled, these references will never change
	    final Object tag = workingView.getTag();
	    ViewHolder viewHolder = null;
	
	    // A fresh view has no tag, so its text views are looked up once and cached in the tag for
	    // later reuse.
	    if(null == tag || !(tag instanceof ViewHolder))
	    {
	        viewHolder = new ViewHolder();
	        
	        viewHolder.lp = workingView.findViewById(R.id.listastacji_lp);
	        viewHolder.nazwa = workingView.findViewById(R.id.listastacji_nazwa);
	        viewHolder.odleglosc = workingView.findViewById(R.id.listastacji_odleglosc);
	        viewHolder.temperatura = workingView.findViewById(R.id.listastacji_temperatura);
	        workingView.setTag(viewHolder);
	    }
	    else
	    {
	        viewHolder = (ViewHolder) tag;
	    }
	
	    return viewHolder;
	}

	private static class ViewHolder
	{
	    public TextView nazwa;
	    public TextView odleglosc;
	    public TextView temperatura;
	    public Integer id;
	    public TextView lp;
	}

	/**
	 * Size of the list passed to the constructor.
	 */
	public int getCount() {
		return listaStacji.size();
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ArrayList.get throws for a position outside the list.
	 */
	public Stacja getItem(int position) {
		return listaStacji.get(position);
	}

	
}
