/*
 * Draws the home-screen widgets from station data cached in the default preferences under "data_*"
 * keys, and makes a click on a widget open MainActivity. On every update it first checks whether
 * the update alarm's PendingIntent exists and schedules the alarm through AlarmAktualizacje if it
 * does not. AktualizujWidgety lets other code force a redraw: it broadcasts the standard
 * widget-update action with the ids of every placed widget, and AppWidgetProvider passes that
 * broadcast on to onUpdate.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class Widget extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// ustaw alarm aktualizacji, jeśli nie jest ustawiony
		boolean alarmUp = (PendingIntent.getBroadcast(
				context,
				0,
				new Intent(context, AlarmAktualizacje.class), 
				PendingIntent.FLAG_NO_CREATE) 
			) != null;
		// With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
		// the alarm is set only when none is found.
		if(!alarmUp) AlarmAktualizacje.ustawOdnawiającyAlarm(context);
		
		
		
		// Each placed widget gets the same content; an empty id array redraws nothing.
		for(int widgetID : appWidgetIds)
		{
			final SharedPreferences mojePrefs = PreferenceManager.getDefaultSharedPreferences(context);
			
			// uaktywnia aplikację
			Intent aplikacja = new Intent(context, MainActivity.class);
			// Request code 0 with no flags, so every widget shares one PendingIntent that opens
			// the app.
			PendingIntent pendingAplikacja = 
				PendingIntent.getActivity(context, 0, aplikacja, 0);
	
			// tworzy widok
			RemoteViews widokWidgetu = new RemoteViews(context.getPackageName(), R.layout.widget);
			// definiuje, że kliknięcie na "root" (widgetRoot) ma uruchamiać aplikację
			widokWidgetu.setOnClickPendingIntent(R.id.widgetRoot, pendingAplikacja);
			// aktualizacja wartości
			widokWidgetu.setTextViewText(R.id.widgetStacja, mojePrefs.getString("data_nazwa", ""));
			// Missing values default to 0, e.g. wind 12.5 with gust 20.0 shows "12.5 (20.0) km/h",
			// and no data shows "0.0 (0.0) km/h".
			widokWidgetu.setTextViewText(R.id.widgetWiatr, mojePrefs.getFloat("data_wiatr", 0) + " (" + mojePrefs.getFloat("data_wiatr_podmuch", 0) + ") km/h");
			// Humidity is stored as an int, so it shows without decimals.
			widokWidgetu.setTextViewText(R.id.widgetWilgotnosc, mojePrefs.getInt("data_wilg", 0) + " %");
			widokWidgetu.setTextViewText(R.id.widgetCisnienie, mojePrefs.getFloat("data_cisn", 0) + " hPa");
			widokWidgetu.setTextViewText(R.id.widgetDeszcz, mojePrefs.getFloat("data_deszcz", 0) + " mm");
			// The defaults (not updating, last download succeeded) make a fresh install show the
			// plain date.
			boolean aktualizowanie = mojePrefs.getBoolean("pobieraniedanych_aktualizowanie", false);
			boolean pobierzPowodzenie = mojePrefs.getBoolean("pobieraniedanych_czypowodzenie", true);
			// A running update wins over a failed one: it appends "...", while a failed download
			// prefixes "! " to the last good date.
			if(aktualizowanie){
				widokWidgetu.setTextViewText(R.id.widgetAktualizacja, mojePrefs.getString("data_data", "") + "...");
			}else if(pobierzPowodzenie){
				widokWidgetu.setTextViewText(R.id.widgetAktualizacja, mojePrefs.getString("data_data", ""));
			}else{
				widokWidgetu.setTextViewText(R.id.widgetAktualizacja, "! " + mojePrefs.getString("data_data", ""));
			}
			
			widokWidgetu.setTextViewText(R.id.widgetTemperatura, mojePrefs.getFloat("data_temp", 0) + " °C");		
			widokWidgetu.setTextViewText(R.id.widgetTemperaturaOdczuwalna, mojePrefs.getFloat("data_temp_odczuwalna", 0) + " °C");		
			// Shows the night temperature with the time it was read, in parentheses.
			widokWidgetu.setTextViewText(R.id.widgetTemperaturaWNocy, mojePrefs.getFloat("data_temp_w_nocy", 0) + " °C ("  + mojePrefs.getString("data_temp_w_nocy_data", "") + ")");		
	
			// aktualizuje widget
			appWidgetManager.updateAppWidget(widgetID, widokWidgetu);
		}
	}
	
	/**
	 * Any context works; only its application context is used.
	 */
	public static void AktualizujWidgety(final Context c)
	{
		// aktualizuje data na widgecie
		final Intent intent = new Intent
				(c.getApplicationContext(), 
				Widget.class).
				setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Ids of all instances of this provider; if none is placed the array is empty and the
		// redraw does nothing.
		final int ids[] = 
			AppWidgetManager.getInstance(c.getApplicationContext()).
				getAppWidgetIds(
						new ComponentName(c.getApplicationContext(), 
						Widget.class) 
						);
		
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		// The intent names this provider explicitly, so only it receives the broadcast, which then
		// calls onUpdate with these ids.
		c.getApplicationContext().sendBroadcast(intent);
	}
}
