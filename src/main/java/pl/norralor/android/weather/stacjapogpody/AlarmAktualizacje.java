/*
 * Receives broadcasts that trigger a refresh of the widget's text data, and schedules the
 * repeating alarm that delivers them. ustawOdnawiającyAlarm registers a PendingIntent that points
 * back at this receiver, so each alarm tick lands in onReceive, which starts a PobieranieDanych
 * task given only a context.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

public class AlarmAktualizacje extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        Log.d("Alarm aktualizacje", "Poszedł jeden alarm!!!");

        // po włączeniu telefonu
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

        }


        //kiedy włączono internet
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
        }

        // odśwież widget
        new PobieranieDanych(context, null, null)
                .execute(PobieranieDanychJakie.TYLKO_TEKST);
    }

    /**
     * The interval is stored in minutes, with "1" as the default, and a value that is not an
     * integer makes parseInt throw NumberFormatException. For example, "15" gives 900000 ms: the
     * first alarm fires 15 minutes from now on the elapsed-time clock, then roughly every 15
     * minutes, waking the device. "0" cancels the alarm instead.
     */
    static public void ustawOdnawiającyAlarm(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String czestotliwosc = preferences.getString("widget_czestotliwoscAktualizacji","1");
        Intent alarmIntent = new Intent(context, AlarmAktualizacje.class);
        // MainActivity probes with the same request code 0 and component Intent using
        // FLAG_NO_CREATE; FLAG_CANCEL_CURRENT drops any earlier PendingIntent for it before
        // creating a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long czestotliwoscMilisekundy = Integer.parseInt(czestotliwosc) * DateUtils.MINUTE_IN_MILLIS;

        if (czestotliwoscMilisekundy == 0) {
            alarmManager.cancel(pendingIntent);
        } else {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                            + czestotliwoscMilisekundy, czestotliwoscMilisekundy, pendingIntent);
        }
    }
}
