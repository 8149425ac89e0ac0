/*
 * Result of a download task: OK, or BŁĄD on failure.
 */
package pl.norralor.android.weather.stacjapogpody;

public enum PobieranieDanychWynik {
    OK,
    BŁĄD
}
