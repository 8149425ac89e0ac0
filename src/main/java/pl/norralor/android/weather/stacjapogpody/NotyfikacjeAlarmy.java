/*
 * Turns the threshold alarms from the settings into a status-bar notification. GenerujNotyfikację
 * compares the stored readings data_temp, data_wiatr and data_deszcz, written by PobieranieDanych,
 * with each enabled threshold. It reports an alarm only on the check where it becomes exceeded and
 * keeps each alarm's previous state in a *_last preference. PokażNotyfikacje posts the resulting
 * text, or nothing when the text is empty.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

//Klasa wysyłająca notyfikacje o przekroczeniach alarmów.
public class NotyfikacjeAlarmy {

    /**
     * Fixed id, so a new alarm notification replaces the previous one instead of stacking.
     */
    int idNotyfikacji = 1;
    Context  context;
    SharedPreferences preferences;

    public NotyfikacjeAlarmy(Context context){
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void PokażNotyfikacje(){
        String notyfikacja = GenerujNotyfikację();

        if(notyfikacja.length()>0){

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.logo_stacjapogody)
                    .setContentTitle(context.getString(R.string.notyfikacjealarmy_przekroczono))
                    .setContentText(notyfikacja)
                    .setAutoCancel(true);

            Notification n = mBuilder.build();
            // Assigning flags replaces those the builder set; FLAG_INSISTENT keeps repeating the
            // sound until the notification is cancelled or the user opens the notification shade.
            n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

            mNotificationManager.notify(idNotyfikacji, n);
        }
    }

    // Próg z ustawień; pusty lub nieliczbowy (np. sam "-") daje NaN, a porównanie z NaN jest fałszywe,
    // więc taki alarm się nie włącza.
    float Próg(String klucz){
        try {
            // Thresholds are stored as strings, so they are parsed here; a missing key counts as
            // 0.
            return Float.parseFloat(preferences.getString(klucz, "0"));
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    String GenerujNotyfikację(){
        boolean temperaturaMin_przekroczony, temperaturaMax_przekroczony,
                wiatrMax_przekroczony, deszczMax_przekroczony;

        StringBuilder tekst = new StringBuilder("");

        //Sprawdź czy temperatura osiągnęła minimum
        if(preferences.getBoolean("alarm_temperatura_min_wl", false)){
            float preferencja = Próg("alarm_temperatura_min");
            float stacja = preferences.getFloat("data_temp", 0);
            // The minimum alarm trips when the reading is at or below the threshold, e.g.
            // threshold 3 with reading 2.5 gives true; the other three alarms trip at or above
            // theirs.
            temperaturaMin_przekroczony = preferencja>=stacja;
        }
        else{
            temperaturaMin_przekroczony = false;
        }

        //Sprawdź czy temperatura osiągnęła maksimum
        if(preferences.getBoolean("alarm_temperatura_max_wl", false)){
            float preferencja = Próg("alarm_temperatura_max");
            float stacja = preferences.getFloat("data_temp", 0);
            temperaturaMax_przekroczony = preferencja<=stacja;
        }
        else{
            temperaturaMax_przekroczony = false;
        }

        //Sprawdź czy wiatr osiągnął max
        if(preferences.getBoolean("alarm_wiatr_max_wl", false)){
            float preferencja = Próg("alarm_wiatr_max");
            float stacja = preferences.getFloat("data_wiatr", 0);
            wiatrMax_przekroczony = preferencja<=stacja;
        }
        else{
            wiatrMax_przekroczony = false;
        }

        //Sprawdź czy deszcz osiągnął max
        if(preferences.getBoolean("alarm_deszcz_max_wl", false)){
            float preferencja = Próg("alarm_deszcz_max");
            float stacja = preferences.getFloat("data_deszcz", 0);
            deszczMax_przekroczony = preferencja<=stacja;
        }
        else{
            deszczMax_przekroczony = false;
        }




        // Text is added only on a rising edge: exceeded now and not at the last check. Example:
        // readings 2.5, 2.0 and 4.0 against a minimum of 3 give one line, then nothing, then a
        // reset, so a later drop is reported again.
        if(temperaturaMin_przekroczony){
            if(preferences.getBoolean("notyfikacjealarmy_temperatura_min_last", false)==false)
                tekst.append(preferences.getFloat("data_temp", 0) + "°C <= " + preferences.getString("alarm_temperatura_min", "0") + "°C; ");
        }
        if(temperaturaMax_przekroczony){
            if(preferences.getBoolean("notyfikacjealarmy_temperatura_max_last", false)==false)
                tekst.append(preferences.getFloat("data_temp", 0) + "°C >= " + preferences.getString("alarm_temperatura_max", "0") + "°C; ");
        }
        if(wiatrMax_przekroczony){
            if(preferences.getBoolean("notyfikacjealarmy_wiatr_max_last", false)==false)
                tekst.append(preferences.getFloat("data_wiatr", 0) + "km/h >= " + preferences.getString("alarm_wiatr_max", "0") + "km/h; ");
        }
        if(deszczMax_przekroczony){
            if(preferences.getBoolean("notyfikacjealarmy_deszcz_max_last", false)==false)
                tekst.append(preferences.getFloat("data_deszcz", 0) + "mm >= " + preferences.getString("alarm_deszcz_max", "0") + "mm; ");
        }

        //Zapisz wyniki w preferencjach:
        SharedPreferences.Editor edytor = preferences.edit();
        // Saving the current states after the text is built makes the next call compare against
        // this one; a disabled alarm is saved as false, so re-enabling it while already exceeded
        // reports at once.
        edytor.putBoolean("notyfikacjealarmy_temperatura_min_last", temperaturaMin_przekroczony);
        edytor.putBoolean("notyfikacjealarmy_temperatura_max_last", temperaturaMax_przekroczony);
        edytor.putBoolean("notyfikacjealarmy_wiatr_max_last", wiatrMax_przekroczony);
        edytor.putBoolean("notyfikacjealarmy_deszcz_max_last", deszczMax_przekroczony);
        edytor.commit();

        //Zwróć wynik
        return tekst.toString();
    }
}
