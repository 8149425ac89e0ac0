/*
 * Counts app launches in a private preferences file and, once at least five launches are counted
 * and three days have passed since the first, shows an alert dialog asking for a rating.
 * app_launched is the entry point: it updates and commits the counters, then decides whether to
 * call pokażDialog. The dialog's buttons write back to the same preferences. Rate and never set
 * the nie_pytaj flag, which makes every later app_launched return at once. Later removes both
 * counters, so counting and the first-launch time start over on the next launch.
 */
package pl.norralor.android.weather.stacjapogpody;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

/**
 * Prośba o ocenę aplikacji: po odpowiedniej liczbie uruchomień i dniach od pierwszego pokazuje
 * dialog z przyciskami "oceń", "później" i "nigdy".
 */
public class OcenAplikacje {
    private final static int DNI_DO_PROSBY = 3;
    private final static int URUCHOMIEN_DO_PROSBY = 5;
    private final static String PREFERENCJE = "ocenaplikacji";

    public static void app_launched(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCJE, Context.MODE_PRIVATE);
        // Once rate or never has been chosen, nothing is counted any more and no dialog appears.
        if (preferences.getBoolean("nie_pytaj", false)) return;

        SharedPreferences.Editor edytor = preferences.edit();

        // Zlicz uruchomienie i zapamiętaj datę pierwszego
        long uruchomienia = preferences.getLong("uruchomienia", 0) + 1;
        edytor.putLong("uruchomienia", uruchomienia);
        long pierwszeUruchomienie = preferences.getLong("pierwsze_uruchomienie", 0);
        // Zero means no first launch is recorded yet. After later removes the key it reads as zero
        // again, so the clock restarts from the next launch.
        if (pierwszeUruchomienie == 0) {
            pierwszeUruchomienie = System.currentTimeMillis();
            edytor.putLong("pierwsze_uruchomienie", pierwszeUruchomienie);
        }
        // commit writes synchronously, so the new count is stored before the dialog can appear and
        // its buttons edit the same file.
        edytor.commit();

        // Both thresholds must hold. If the first launch was at time T, a fifth launch at T plus
        // two days shows nothing, and a sixth after T plus three days shows the dialog. Closing
        // the dialog without a button changes nothing, so the next launch asks again.
        if (uruchomienia >= URUCHOMIEN_DO_PROSBY
                && System.currentTimeMillis() >= pierwszeUruchomienie + DNI_DO_PROSBY * DateUtils.DAY_IN_MILLIS) {
            pokażDialog(context, preferences);
        }
    }

    /**
     * preferences is the same object app_launched read, so button handlers edit the counters it
     * wrote.
     */
    private static void pokażDialog(final Context context, final SharedPreferences preferences) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ocenaplikacji_tytul);
        builder.setMessage(R.string.ocenaplikacji_tresc);
        builder.setPositiveButton(R.string.ocenaplikacji_ocen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The flag is stored before the store is opened, so the user is not asked again
                // even when no app handles the market link and the exception is ignored.
                preferences.edit().putBoolean("nie_pytaj", true).commit();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
        builder.setNeutralButton(R.string.ocenaplikacji_pozniej, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // liczenie zaczyna się od nowa
                preferences.edit().remove("uruchomienia").remove("pierwsze_uruchomienie").commit();
            }
        });
        builder.setNegativeButton(R.string.ocenaplikacji_nigdy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                preferences.edit().putBoolean("nie_pytaj", true).commit();
            }
        });
        builder.create().show();
    }
}
