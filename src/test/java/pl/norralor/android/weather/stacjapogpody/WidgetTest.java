/*
 * Tests the home-screen widget, the repeating update alarm and threshold notifications. The
 * widget's text comes from data_ keys and status flags in default preferences. createWidget runs
 * the provider's update, so the view can be read at once. The alarm test sends a boot broadcast
 * and waits for the download, then checks the widget and the posted notification. powiadomien
 * seeds readings, runs NotyfikacjeAlarmy once and counts notifications. The sequence in
 * progi_powiadomienieRazNaPrzekroczenie depends on state carried between its calls.
 */
package pl.norralor.android.weather.stacjapogpody;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Widget, okresowa aktualizacja i powiadomienia o progach. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgety = shadowOf(AppWidgetManager.getInstance(app));
    ShadowAlarmManager alarmy = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    NotificationManager powiadomienia = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    String tekst(View v, int pole) {
        return ((TextView) v.findViewById(pole)).getText().toString();
    }

    @Test
    public void widget_pokazujeOdczytyIOtwieraAplikacje() {
        Pomoc.preferencje().edit().putString("data_nazwa", "Lublin").putFloat("data_temp", 1.3f).putInt("data_wilg", 80)
                .putString("data_data", "2026-12-17 18:00").commit();
        // Creating the widget runs its update, which is also expected to schedule one alarm.
        int id = widgety.createWidget(Widget.class, R.layout.widget);
        View v = widgety.getViewFor(id);
        assertEquals("Lublin", tekst(v, R.id.widgetStacja));
        assertEquals("1.3 °C", tekst(v, R.id.widgetTemperatura));
        assertEquals("80 %", tekst(v, R.id.widgetWilgotnosc));
        assertEquals("2026-12-17 18:00", tekst(v, R.id.widgetAktualizacja));
        assertEquals(1, alarmy.getScheduledAlarms().size());
        v.findViewById(R.id.widgetRoot).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widget_znacznikiPobieraniaIBledu() {
        // While a download is flagged, "..." follows the time. A failure flag adds a "! " prefix
        // instead.
        Pomoc.preferencje().edit().putString("data_data", "12:00").putBoolean("pobieraniedanych_aktualizowanie", true).commit();
        int id = widgety.createWidget(Widget.class, R.layout.widget);
        assertEquals("12:00...", tekst(widgety.getViewFor(id), R.id.widgetAktualizacja));
        Pomoc.preferencje().edit().putBoolean("pobieraniedanych_aktualizowanie", false).putBoolean("pobieraniedanych_czypowodzenie", false).commit();
        // Idling the main looper lets the update run before the view is read.
        Widget.AktualizujWidgety(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("! 12:00", tekst(widgety.getViewFor(id), R.id.widgetAktualizacja));
    }

    @Test
    public void alarm_coIleMinutIZeroWylacza() {
        Pomoc.preferencje().edit().putString("widget_czestotliwoscAktualizacji", "15").commit();
        AlarmAktualizacje.ustawOdnawiającyAlarm(app);
        // The interval is in milliseconds: 15 × 60000 = 900000.
        assertEquals(15 * 60000, alarmy.getNextScheduledAlarm().getIntervalMs());
        Pomoc.preferencje().edit().putString("widget_czestotliwoscAktualizacji", "0").commit();
        // "0" must cancel the alarm and leave none scheduled.
        AlarmAktualizacje.ustawOdnawiającyAlarm(app);
        assertTrue(alarmy.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarm_pobieraOdczytyOdswiezaWidgetIPowiadamia() throws Exception {
        Pomoc.preferencje().edit().putString("numer_stacji", "2").putBoolean("alarm_temperatura_max_wl", true)
                .putString("alarm_temperatura_max", "4").commit();
        int id = widgety.createWidget(Widget.class, R.layout.widget);
        // The boot broadcast goes straight to the receiver, which is expected to download station
        // 2, refresh the widget and notify.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, AlarmAktualizacje.class));
        shadowOf(Looper.getMainLooper()).idle();
        Pomoc.czekaj();
        assertEquals("Kraków Nowa Huta", tekst(widgety.getViewFor(id), R.id.widgetStacja));
        Notification n = shadowOf(powiadomienia).getAllNotifications().get(0);
        // Station 2 reads 4.7, which reaches the limit of 4, so that comparison appears in the
        // text.
        assertEquals("4.7°C >= 4°C; ", shadowOf(n).getContentText().toString());
    }

    int powiadomien(float temp, float wiatr, float deszcz) {
        Pomoc.preferencje().edit().putFloat("data_temp", temp).putFloat("data_wiatr", wiatr).putFloat("data_deszcz", deszcz).commit();
        // Clearing first makes the count only what this run posts.
        powiadomienia.cancelAll();
        new NotyfikacjeAlarmy(app).PokażNotyfikacje();
        return shadowOf(powiadomienia).size();
    }

    @Test
    public void progi_powiadomienieRazNaPrzekroczenie() {
        Pomoc.preferencje().edit().putString("alarm_temperatura_min", "-5").putString("alarm_wiatr_max", "50")
                .putString("alarm_deszcz_max", "3").putBoolean("alarm_wiatr_max_wl", true).commit();
        // Limits: minimum -5, wind 50, rain 3. Only wind is enabled, so cold and heavy rain stay
        // silent while wind 10 is under its limit.
        assertEquals(0, powiadomien(-9, 10, 9));
        Pomoc.preferencje().edit().putBoolean("alarm_temperatura_min_wl", true).putBoolean("alarm_deszcz_max_wl", true).commit();
        assertEquals(1, powiadomien(-9, 10, 0));
        // Still below the minimum, but no new notification while the state is unchanged.
        assertEquals(0, powiadomien(-8, 10, 0));
        assertEquals(1, powiadomien(-8, 60, 0));
        assertEquals(1, powiadomien(0, 60, 5));
        // The temperature returned to normal in the previous call, and -5 exactly counts as a new
        // crossing.
        assertEquals(1, powiadomien(-5, 60, 5));
        assertEquals(0, powiadomien(-5, 60, 5));
        // An unparseable wind limit stops wind 60 from notifying. -9 notifies because 0 ended the
        // earlier cold state.
        Pomoc.preferencje().edit().putString("alarm_wiatr_max", "-").commit();
        assertEquals(0, powiadomien(0, 60, 0));
        assertEquals(1, powiadomien(-9, 60, 0));
    }
}
