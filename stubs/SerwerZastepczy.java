/*
 * Serwer zastępczy (stub) trzech zewnętrznych serwerów aplikacji, których tu nie ma:
 * station-data.example (bieżące odczyty stacji i strona mapy stacji, https), station-list.example
 * (lista stacji, https) i charts-host.example (wykresy PNG). Każdą odpowiedź liczy z danych
 * w stacje.txt i odczyty.csv; "teraz" to czas najnowszego odczytu stacji.
 * Słucha na 127.0.0.1, porty 80 (http) i 443 (https, certyfikat z klucze.p12); nazwy trzech
 * serwerów wskazuje na 127.0.0.1 plik hosts podany JVM aplikacji w -Djdk.net.hosts.file.
 * Uruchomienie: java stubs/SerwerZastepczy.java stubs
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.ToDoubleFunction;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loads the stations from stacje.txt, attaches each line of odczyty.csv to its station by number,
 * and sorts each station's readings by time, so that ostatni() is the newest reading and the
 * windows, trends and night minimum count back from it. The HTTP and HTTPS servers share one
 * handler, obsłuż. It picks the answer by exact path or by the wykres_<wielkosc>_<okres>.php
 * pattern, reads the station from the nazwa query parameter, and turns NoSuchElementException or
 * IllegalArgumentException into a 404 carrying the message. JSON and HTML are built by string
 * concatenation, and liczba prints one decimal with a dot under Locale.ROOT.
 */
public class SerwerZastepczy {

    record Odczyt(LocalDateTime czas, double temp, int wilg, double wiatr, double podmuch, int kier,
                  double deszcz, double cisn) {}

    record Stacja(int numer, String nazwa, double lat, double lon, List<Odczyt> odczyty) {
        Odczyt ostatni() { return odczyty.get(odczyty.size() - 1); }

        /** Odczyty od (ostatni - godzin) do ostatniego włącznie. */
        List<Odczyt> okno(long godzin) {
            LocalDateTime od = ostatni().czas().minusHours(godzin);
            return odczyty.stream().filter(o -> !o.czas().isBefore(od)).toList();
        }
    }

    static final DateTimeFormatter CZAS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final Map<Integer, Stacja> stacje = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        Path katalog = Path.of(args.length > 0 ? args[0] : "stubs");
        for (String linia : Files.readAllLines(katalog.resolve("stacje.txt"))) {
            if (linia.startsWith("#") || linia.isBlank()) continue;
            String[] p = linia.split(";");
            int numer = Integer.parseInt(p[0]);
            stacje.put(numer, new Stacja(numer, p[1], Double.parseDouble(p[2]), Double.parseDouble(p[3]), new ArrayList<>()));
        }
        for (String linia : Files.readAllLines(katalog.resolve("odczyty.csv"))) {
            if (linia.startsWith("#") || linia.isBlank()) continue;
            String[] p = linia.split(";");
            stacje.get(Integer.parseInt(p[0])).odczyty().add(new Odczyt(LocalDateTime.parse(p[1], CZAS),
                    Double.parseDouble(p[2]), Integer.parseInt(p[3]), Double.parseDouble(p[4]), Double.parseDouble(p[5]),
                    Integer.parseInt(p[6]), Double.parseDouble(p[7]), Double.parseDouble(p[8])));
        }
        for (Stacja s : stacje.values()) s.odczyty().sort(Comparator.comparing(Odczyt::czas));

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", SerwerZastepczy::obsłuż);
        http.start();

        char[] haslo = "zastepczy".toCharArray();
        KeyStore klucze = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(katalog.resolve("klucze.p12").toFile())) {
            klucze.load(in, haslo);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(klucze, haslo);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", SerwerZastepczy::obsłuż);
        https.start();
        System.out.println("Serwer zastępczy: http://127.0.0.1:80, https://127.0.0.1:443");
    }

    static void obsłuż(HttpExchange wymiana) throws IOException {
        String sciezka = wymiana.getRequestURI().getPath();
        try {
            if (sciezka.equals("/api/android_aktualne.php")) {
                odpowiedz(wymiana, "application/json", aktualne(stacja(wymiana)).getBytes(StandardCharsets.UTF_8));
            } else if (sciezka.equals("/api/android_getListaStacji.json.php")) {
                odpowiedz(wymiana, "application/json", listaStacji().getBytes(StandardCharsets.UTF_8));
            } else if (sciezka.equals("/api/android_mapastacji.html") || sciezka.equals("/index.php")) {
                odpowiedz(wymiana, "text/html; charset=utf-8", mapa().getBytes(StandardCharsets.UTF_8));
            } else if (sciezka.matches("/api/wykres_[a-z]+_[0-9a-z]+\\.php")) {
                String[] czesci = sciezka.substring(12, sciezka.length() - 4).split("_");
                odpowiedz(wymiana, "image/png", wykres(stacja(wymiana), czesci[0], czesci[1]));
            } else {
                throw new NoSuchElementException(sciezka);
            }
        } catch (NoSuchElementException | IllegalArgumentException e) {
            byte[] tresc = ("404 " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
            wymiana.sendResponseHeaders(404, tresc.length);
            try (OutputStream out = wymiana.getResponseBody()) { out.write(tresc); }
        }
    }

    static void odpowiedz(HttpExchange wymiana, String typ, byte[] tresc) throws IOException {
        wymiana.getResponseHeaders().set("Content-Type", typ);
        wymiana.sendResponseHeaders(200, tresc.length);
        try (OutputStream out = wymiana.getResponseBody()) { out.write(tresc); }
    }

    /** Stacja o numerze z parametru nazwa; nieznana daje 404. */
    static Stacja stacja(HttpExchange wymiana) {
        String zapytanie = wymiana.getRequestURI().getRawQuery();
        for (String para : zapytanie == null ? new String[0] : zapytanie.split("&")) {
            if (para.startsWith("nazwa=")) {
                String numer = URLDecoder.decode(para.substring(6), StandardCharsets.UTF_8);
                Stacja s = numer.matches("\\d+") ? stacje.get(Integer.parseInt(numer)) : null;
                if (s != null) return s;
                throw new NoSuchElementException("nieznana stacja " + numer);
            }
        }
        throw new NoSuchElementException("brak numeru stacji");
    }

    static String liczba(double x) { return String.format(Locale.ROOT, "%.1f", x); }

    static String tekst(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    static Odczyt min(List<Odczyt> o) { return o.stream().min(Comparator.comparingDouble(Odczyt::temp)).orElseThrow(); }

    static Odczyt max(List<Odczyt> o) { return o.stream().max(Comparator.comparingDouble(Odczyt::temp)).orElseThrow(); }

    /** Temperatura odczuwalna: wskaźnik chłodu wiatru przy temperaturze do 10 °C i wietrze ponad 4,8 km/h. */
    static double odczuwalna(double t, double v) {
        if (t > 10 || v <= 4.8) return t;
        double v16 = Math.pow(v, 0.16);
        return 13.12 + 0.6215 * t - 11.37 * v16 + 0.3965 * t * v16;
    }

    /** Zmiana od ostatniego odczytu sprzed co najmniej 3 godzin. */
    static double trend(Stacja s, ToDoubleFunction<Odczyt> wartosc) {
        Odczyt teraz = s.ostatni();
        LocalDateTime granica = teraz.czas().minusHours(3);
        Odczyt wtedy = s.odczyty().stream().filter(o -> !o.czas().isAfter(granica)).reduce((a, b) -> b).orElse(teraz);
        return wartosc.applyAsDouble(teraz) - wartosc.applyAsDouble(wtedy);
    }

    /** Najniższa temperatura ostatniej nocy, od 22:00 do 6:00. */
    static Odczyt noc(Stacja s) {
        LocalDateTime koniec = s.ostatni().czas().toLocalDate().atTime(6, 0);
        if (koniec.isAfter(s.ostatni().czas())) koniec = koniec.minusDays(1);
        LocalDateTime poczatek = koniec.minusHours(8), k = koniec;
        List<Odczyt> nocne = s.odczyty().stream().filter(o -> !o.czas().isBefore(poczatek) && !o.czas().isAfter(k)).toList();
        return nocne.isEmpty() ? s.ostatni() : min(nocne);
    }

    static String aktualne(Stacja s) {
        Odczyt o = s.ostatni(), n = noc(s);
        return "{\"nazwa\":" + tekst(s.nazwa()) + ",\"data\":" + tekst(o.czas().format(CZAS))
                + ",\"temp\":" + liczba(o.temp()) + ",\"temp_w_nocy\":" + liczba(n.temp())
                + ",\"temp_w_nocy_data\":" + tekst(n.czas().format(DateTimeFormatter.ofPattern("HH:mm")))
                + ",\"temp_odczuwalna\":" + liczba(odczuwalna(o.temp(), o.wiatr())) + ",\"wilg\":" + o.wilg()
                + ",\"cisn\":" + liczba(o.cisn()) + ",\"wiatr\":" + liczba(o.wiatr()) + ",\"wiatr_kier\":" + o.kier()
                + ",\"wiatr_podmuch\":" + liczba(o.podmuch()) + ",\"deszcz\":" + liczba(o.deszcz())
                + ",\"temp_trend\":" + liczba(trend(s, Odczyt::temp)) + ",\"cisn_trend\":" + liczba(trend(s, Odczyt::cisn)) + "}";
    }

    static String listaStacji() {
        StringBuilder json = new StringBuilder("{\"stacje\":[");
        for (Stacja s : stacje.values()) {
            Odczyt o = s.ostatni();
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append("{\"numer\":").append(s.numer()).append(",\"name\":").append(tekst(s.nazwa()))
                    .append(",\"latitiude\":").append(s.lat()).append(",\"longitiude\":").append(s.lon())
                    .append(",\"data\":").append(tekst(o.czas().toLocalDate().toString()))
                    .append(",\"godzina\":").append(tekst(o.czas().toLocalTime().toString()))
                    .append(",\"temperatura\":").append(liczba(o.temp())).append(",\"wilgotnosc\":").append(o.wilg())
                    .append(",\"wiatr\":").append(liczba(o.wiatr())).append(",\"wiatrpodm\":").append(liczba(o.podmuch()))
                    .append(",\"wiatrkierunek\":").append(o.kier()).append(",\"deszcz\":").append(liczba(o.deszcz()))
                    .append(",\"cisnienie\":").append(liczba(o.cisn()));
            String[] nazwy = {"1h", "24h", "7dni"};
            long[] godziny = {1, 24, 168};
            for (int i = 0; i < nazwy.length; i++) {
                List<Odczyt> okno = s.okno(godziny[i]);
                Odczyt mn = min(okno), mx = max(okno);
                json.append(",\"temperatura_min").append(nazwy[i]).append("\":").append(liczba(mn.temp()))
                        .append(",\"temperatura_min").append(nazwy[i]).append("Data\":").append(tekst(mn.czas().format(CZAS)))
                        .append(",\"temperatura_max").append(nazwy[i]).append("\":").append(liczba(mx.temp()))
                        .append(",\"temperatura_max").append(nazwy[i]).append("Data\":").append(tekst(mx.czas().format(CZAS)));
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    /** Strona mapy: każda stacja klikalna, woła Android.kliknietaStacja("numer;temperatura;nazwa"). */
    static String mapa() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Mapa stacji</title></head><body><ul>\n");
        for (Stacja s : stacje.values()) {
            String dane = s.numer() + ";" + liczba(s.ostatni().temp()) + ";" + s.nazwa();
            html.append("<li><a href=\"#\" data-stacja=\"").append(dane).append("\" onclick=\"Android.kliknietaStacja(this.dataset.stacja);return false;\">")
                    .append(s.nazwa()).append(" (").append(s.lat()).append(", ").append(s.lon()).append("): ")
                    .append(liczba(s.ostatni().temp())).append(" °C</a></li>\n");
        }
        return html.append("</ul></body></html>\n").toString();
    }

    /** Wykres liniowy jednej wielkości z danego okresu (24h, 7dni, 30dni, 90dni) jako PNG. */
    static byte[] wykres(Stacja s, String wielkosc, String okres) throws IOException {
        ToDoubleFunction<Odczyt> wartosc = switch (wielkosc) {
            case "temperatura" -> Odczyt::temp;
            case "wiatr" -> Odczyt::wiatr;
            case "wilgotnosc" -> Odczyt::wilg;
            case "deszcz" -> Odczyt::deszcz;
            case "cisnienie" -> Odczyt::cisn;
            default -> throw new NoSuchElementException("nieznany wykres " + wielkosc);
        };
        long godzin = switch (okres) {
            case "24h" -> 24;
            case "7dni" -> 7 * 24;
            case "30dni" -> 30 * 24;
            case "90dni" -> 90 * 24;
            default -> throw new NoSuchElementException("nieznany okres " + okres);
        };
        List<Odczyt> odczyty = s.okno(godzin);
        int szer = 480, wys = 160, m = 10;
        double min = odczyty.stream().mapToDouble(wartosc).min().orElse(0);
        double max = odczyty.stream().mapToDouble(wartosc).max().orElse(1);
        if (max - min < 1) max = min + 1;
        LocalDateTime od = s.ostatni().czas().minusHours(godzin);
        BufferedImage obraz = new BufferedImage(szer, wys, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = obraz.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, szer, wys);
        g.setColor(Color.GRAY);
        g.drawLine(m, m, m, wys - m);
        g.drawLine(m, wys - m, szer - m, wys - m);
        g.setColor(new Color(0x1565C0));
        g.setStroke(new BasicStroke(2));
        int px = -1, py = -1;
        for (Odczyt o : odczyty) {
            double minut = java.time.Duration.between(od, o.czas()).toMinutes();
            int x = m + (int) Math.round(minut / (godzin * 60.0) * (szer - 2 * m));
            int y = wys - m - (int) Math.round((wartosc.applyAsDouble(o) - min) / (max - min) * (wys - 2 * m));
            if (px >= 0) g.drawLine(px, py, x, y); else g.fillRect(x - 1, y - 1, 3, 3);
            px = x;
            py = y;
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(obraz, "png", png);
        return png.toByteArray();
    }
}
