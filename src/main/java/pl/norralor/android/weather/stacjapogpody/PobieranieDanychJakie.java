/*
 * Download steps a PobieranieDanych task can be asked to run.
 */
package pl.norralor.android.weather.stacjapogpody;

public enum PobieranieDanychJakie {
    TYLKO_TEKST,
    WYKRESY_DZIS,
    WYKRESY_TYDZIEŃ,
    WYKRESY_MIESIĄC,
    LISTA_STACJI
}
