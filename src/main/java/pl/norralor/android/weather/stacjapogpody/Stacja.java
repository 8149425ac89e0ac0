/*
 * Serializable record for one station from the station list, holding its distance, current
 * readings, and the 1-hour, 24-hour and 7-day temperature extremes with their date strings.
 */
package pl.norralor.android.weather.stacjapogpody;

import java.io.Serializable;

public class Stacja implements Serializable {

    /**
     * Only nazwa and data get the placeholder "--"; the other strings stay null until set.
     */
    public Stacja(int id){
        this.id = id;
        nazwa = "--";
        data = "--";
    }

    public int id;
    public String nazwa;
    public String data;
    public double odleglosc;
    public double temperatura;
    public double wilgotnosc;
    public double wiatr;
    public double wiatr_podmuch;
    public double wiatr_kierunek;
    public double deszcz;
    public double cisnienie;
    public double temperatura_min1h;
    public String temperatura_min1h_data;
    public double temperatura_min24h;
    public String temperatura_min24h_data;
    public double temperatura_min7dni;
    public String temperatura_min7dni_data;
    public double temperatura_max1h;
    public String temperatura_max1h_data;
    public double temperatura_max24h;
    public String temperatura_max24h_data;
    public double temperatura_max7dni;
    public String temperatura_max7dni_data;

    @Override
    public String toString() {
        // Example: nazwa Park with temperatura 5.5 gives "Park: 5.5".
        return nazwa + ": " + temperatura;
    }
}
