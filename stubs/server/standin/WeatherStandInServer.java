/*
 * Each request goes through handle, which parses the query with query, checks the api key and
 * chooses a builder by path. The builder returns one JSON string, which handle sends with status
 * 200; handle itself answers 401 for a missing key, 404 for an unknown path and 400 for any
 * RuntimeException thrown while parsing. The builders share no state. location issues a key,
 * decodeKey turns it back into a grid position, and every value comes from functions of position
 * and time only (cloud, temperature, windKmh, windDegrees, sky), so the same request at the same
 * instant gives the same answer.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the two outside services the app calls and that cannot be reached here:
 * AccuWeather's data service (http://dataservice.accuweather.com/) and AirVisual
 * (https://api.airvisual.com/). It answers the requests the app sends, with the JSON fields the
 * app reads, computed from the request (position, location key, current time): nothing is
 * canned and nothing is fetched from anywhere. A request without its api key gets HTTP 401.
 *
 * Start it alone (JDK 11+, no dependencies):  java stubs/server/standin/WeatherStandInServer.java [port]
 * (port 8080 by default; it listens on 127.0.0.1 only), then point the app at it with the system
 * properties weather.base.url=http://127.0.0.1:8080/ and aqi.base.url=http://127.0.0.1:8080/.
 * From a test: HttpServer s = WeatherStandInServer.start(0); (0 = any free port, read it with
 * s.getAddress().getPort()); s.stop(0) ends it.
 *
 * Location keys encode the position rounded to 0.1 degree: (lat*10+900)*10000 + (lng*10+1800),
 * so the conditions and forecasts decode the position back from the key.
 */
public class WeatherStandInServer {

    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Weather stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", WeatherStandInServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        boolean airVisual = path.startsWith("/v2/");
        boolean metric = "true".equalsIgnoreCase(q.get("metric"));
        long now = System.currentTimeMillis();
        String apiKey = q.get(airVisual ? "key" : "apikey");
        int status = 200;
        String body;
        try {
            if (apiKey == null || apiKey.isEmpty()) {
                status = 401;
                body = airVisual ? "{\"status\":\"fail\",\"data\":{\"message\":\"api_key_missing\"}}"
                        : "{\"Code\":\"Unauthorized\",\"Message\":\"Api Authorization failed\",\"Reference\":\"" + path + "\"}";
            } else if (path.equals("/locations/v1/cities/geoposition/search")) {
                String[] latLng = q.get("q").split(",");
                body = location(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
            } else if (path.startsWith("/currentconditions/v1/")) {
                body = "[" + current(decodeKey(path), now) + "]";
            } else if (path.startsWith("/forecasts/v1/daily/5day/")) {
                body = daily(decodeKey(path), now, metric);
            } else if (path.startsWith("/forecasts/v1/hourly/12hour/")) {
                body = hourly(decodeKey(path), now, metric);
            } else if (path.equals("/v2/nearest_city")) {
                // The real nearest_city falls back to IP geolocation when lat and lon are absent;
                // here a missing one reaches Double.parseDouble as null, throws, and the request
                // gets 400.
                body = nearestCity(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")), now);
            } else {
                status = 404;
                body = "{\"Code\":\"ResourceNotFound\",\"Message\":\"No such resource\",\"Reference\":\"" + path + "\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"Code\":\"400\",\"Message\":\"Invalid request: " + String.valueOf(e.getMessage()).replace('"', '\'') + "\",\"Reference\":\"" + path + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    /** Position (grid point) of the key at the end of the path. */
    static double[] decodeKey(String path) {
        // Keys from the real service are arbitrary ids, not this encoding, so such a key decodes
        // to some unrelated position instead of failing: 349727 gives latitude -86.6. A key that
        // is not a number throws, and the request gets 400.
        long key = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
        return new double[]{(key / 10000 - 900) / 10.0, (key % 10000 - 1800) / 10.0};
    }

    static String f(String format, Object... args) {
        return String.format(Locale.ROOT, format, args);
    }

    /** Local time zone offset in hours, from the longitude alone. */
    static int offset(double lng) {
        // Real zones and daylight saving are ignored, unlike both services. For example, longitude
        // 7.6 gives round(0.507) = 1 hour.
        return (int) Math.round(lng / 15);
    }

    static String iso(long t, double lng) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(t).atOffset(ZoneOffset.ofHours(offset(lng))));
    }

    /** Made-up but steady terrain height in metres. */
    static double elevation(double lat, double lng) {
        return Math.max(0, Math.round(300 + 250 * Math.sin(lat * 0.9) * Math.cos(lng * 0.7) + 200 * Math.sin(lat * 2.3 + lng * 1.9)));
    }

    static double localHour(double lng, long t) {
        return ((t % DAY) / (double) HOUR + lng / 15 + 48) % 24;
    }

    /** Colder towards the poles, with the season (opposite in the south), the hour and the height. */
    static double temperature(double lat, double lng, long t) {
        double dayOfYear = (t % (long) (365.25 * DAY)) / (double) DAY;
        double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.25) * Math.signum(lat);
        double daily = 5 * Math.cos(2 * Math.PI * (localHour(lng, t) - 15) / 24);
        return 29 - 0.45 * Math.abs(lat) + 0.25 * Math.abs(lat) * season + daily - 0.0065 * elevation(lat, lng);
    }

    /** Cloud cover 0..1, drifting over a few days. */
    static double cloud(double lat, double lng, long t) {
        return 0.5 + 0.5 * Math.sin(0.3 * lat + 0.2 * lng + 1.7 * t / (double) DAY);
    }

    static double windKmh(double lat, double lng, long t) {
        return Math.round(40 + 200 * Math.abs(Math.sin(0.2 * lat - 0.3 * lng + 0.9 * t / (double) DAY))) / 10.0;
    }

    static int windDegrees(double lat, double lng, long t) {
        return (int) (Math.abs(lat * 7 + lng * 3 + 2 * t / (double) HOUR) % 360);
    }

    static boolean isDay(double lng, long t) {
        double hour = localHour(lng, t);
        return hour >= 6 && hour < 18;
    }

    /** AccuWeather icon number and phrase for the sky at that place and time. */
    static Object[] sky(double lat, double lng, long t) {
        double c = cloud(lat, lng, t);
        boolean day = isDay(lng, t);
        if (c >= 0.88)
            return temperature(lat, lng, t) <= 0 ? new Object[]{22, "Snow"} : new Object[]{18, "Rain"};
        if (c >= 0.75)
            return new Object[]{7, "Cloudy"};
        if (c >= 0.55)
            return day ? new Object[]{6, "Mostly cloudy"} : new Object[]{38, "Mostly cloudy"};
        if (c >= 0.3)
            return day ? new Object[]{3, "Partly sunny"} : new Object[]{35, "Partly cloudy"};
        return day ? new Object[]{1, "Sunny"} : new Object[]{33, "Clear"};
    }

    static boolean wet(Object[] sky) {
        return (int) sky[0] == 18 || (int) sky[0] == 22;
    }

    static String temperatureValue(double celsius, boolean metric) {
        return metric ? f("{\"Value\":%.1f,\"Unit\":\"C\",\"UnitType\":17}", celsius)
                : f("{\"Value\":%.0f,\"Unit\":\"F\",\"UnitType\":18}", celsius * 9 / 5 + 32);
    }

    static String location(double lat, double lng) {
        long latI = Math.round(lat * 10), lngI = Math.round(lng * 10);
        double gridLat = latI / 10.0, gridLng = lngI / 10.0, metres = elevation(gridLat, gridLng);
        String name = f("Place %.1f%s %.1f%s", Math.abs(gridLat), gridLat < 0 ? "S" : "N", Math.abs(gridLng), gridLng < 0 ? "W" : "E");
        // Unlike the real search, which returns the nearest known city, the name here is made from
        // the rounded position and the country is always ZZ.
        return f("{\"Version\":1,\"Key\":\"%d\",\"Type\":\"City\",\"Rank\":45,\"LocalizedName\":\"%s\",\"EnglishName\":\"%s\","
                        + "\"Country\":{\"ID\":\"ZZ\",\"LocalizedName\":\"Unknown\",\"EnglishName\":\"Unknown\"},"
                        + "\"TimeZone\":{\"GmtOffset\":%d.0},"
                        + "\"GeoPosition\":{\"Latitude\":%.1f,\"Longitude\":%.1f,\"Elevation\":{"
                        + "\"Metric\":{\"Value\":%.1f,\"Unit\":\"m\",\"UnitType\":5},\"Imperial\":{\"Value\":%.1f,\"Unit\":\"ft\",\"UnitType\":0}}}}",
                (latI + 900) * 10000 + lngI + 1800, name, name, offset(gridLng), gridLat, gridLng, metres, Math.round(metres * 3.28084) * 1.0);
    }

    static String current(double[] p, long now) {
        double lat = p[0], lng = p[1], c = cloud(lat, lng, now), t = temperature(lat, lng, now), wind = windKmh(lat, lng, now);
        int degrees = windDegrees(lat, lng, now);
        double pressure = Math.round(10200 - 200 * c) / 10.0, visibility = Math.round(241 - 160 * c) / 10.0;
        Object[] sky = sky(lat, lng, now);
        String direction = COMPASS[(int) Math.round(degrees / 22.5) % 16];
        return f("{\"LocalObservationDateTime\":\"%s\",\"EpochTime\":%d,\"WeatherText\":\"%s\",\"WeatherIcon\":%d,"
                        + "\"HasPrecipitation\":%b,\"IsDayTime\":%b,"
                        + "\"Temperature\":{\"Metric\":%s,\"Imperial\":%s},\"RelativeHumidity\":%d,"
                        + "\"Wind\":{\"Direction\":{\"Degrees\":%d,\"Localized\":\"%s\",\"English\":\"%s\"},"
                        + "\"Speed\":{\"Metric\":{\"Value\":%.1f,\"Unit\":\"km/h\",\"UnitType\":7},\"Imperial\":{\"Value\":%.1f,\"Unit\":\"mi/h\",\"UnitType\":9}}},"
                        + "\"Visibility\":{\"Metric\":{\"Value\":%.1f,\"Unit\":\"km\",\"UnitType\":6},\"Imperial\":{\"Value\":%.1f,\"Unit\":\"mi\",\"UnitType\":2}},"
                        + "\"Pressure\":{\"Metric\":{\"Value\":%.1f,\"Unit\":\"mb\",\"UnitType\":14},\"Imperial\":{\"Value\":%.2f,\"Unit\":\"inHg\",\"UnitType\":12}}}",
                iso(now / 60000 * 60000, lng), now / 60000 * 60, sky[1], sky[0], wet(sky), isDay(lng, now),
                temperatureValue(t, true), temperatureValue(t, false), (int) Math.round(35 + 55 * c),
                degrees, direction, direction, wind, wind / 1.609344, visibility, visibility / 1.609344, pressure, pressure * 0.02953);
    }

    static String daily(double[] p, long now, boolean metric) {
        double lat = p[0], lng = p[1];
        long localMidnight = Math.floorDiv(now + offset(lng) * HOUR, DAY) * DAY - offset(lng) * HOUR;
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            long start = localMidnight + i * DAY;
            Object[] day = sky(lat, lng, start + 13 * HOUR), night = sky(lat, lng, start + 25 * HOUR);
            days.append(i == 0 ? "" : ",").append(f("{\"Date\":\"%s\",\"EpochDate\":%d,"
                            + "\"Temperature\":{\"Minimum\":%s,\"Maximum\":%s},"
                            + "\"Day\":{\"Icon\":%d,\"IconPhrase\":\"%s\",\"HasPrecipitation\":%b},"
                            + "\"Night\":{\"Icon\":%d,\"IconPhrase\":\"%s\",\"HasPrecipitation\":%b}}",
                    iso(start + 7 * HOUR, lng), (start + 7 * HOUR) / 1000,
                    temperatureValue(temperature(lat, lng, start + 5 * HOUR), metric),
                    temperatureValue(temperature(lat, lng, start + 15 * HOUR), metric),
                    day[0], day[1], wet(day), night[0], night[1], wet(night)));
        }
        return f("{\"Headline\":{\"EffectiveDate\":\"%s\",\"EffectiveEpochDate\":%d,\"Text\":\"%s\"},\"DailyForecasts\":[%s]}",
                iso(localMidnight + 7 * HOUR, lng), (localMidnight + 7 * HOUR) / 1000, sky(lat, lng, localMidnight + 13 * HOUR)[1], days);
    }

    static String hourly(double[] p, long now, boolean metric) {
        double lat = p[0], lng = p[1];
        StringBuilder hours = new StringBuilder("[");
        for (int i = 1; i <= 12; i++) {
            long t = (now / HOUR + i) * HOUR;
            Object[] sky = sky(lat, lng, t);
            hours.append(i == 1 ? "" : ",").append(f("{\"DateTime\":\"%s\",\"EpochDateTime\":%d,\"WeatherIcon\":%d,\"IconPhrase\":\"%s\","
                            + "\"HasPrecipitation\":%b,\"IsDaylight\":%b,\"Temperature\":%s,\"PrecipitationProbability\":%d}",
                    iso(t, lng), t / 1000, sky[0], sky[1], wet(sky), isDay(lng, t),
                    temperatureValue(temperature(lat, lng, t), metric), (int) Math.round(100 * Math.max(0, cloud(lat, lng, t) - 0.5) * 2)));
        }
        return hours.append("]").toString();
    }

    /** AirVisual's nearest_city answer: US AQI higher in the busy mid-latitudes and at rush hour, lower with wind. */
    static String nearestCity(double lat, double lng, long now) {
        double c = cloud(lat, lng, now), wind = windKmh(lat, lng, now), hour = localHour(lng, now);
        double band = Math.exp(-Math.pow((Math.abs(lat) - 30) / 15, 2)) * (0.6 + 0.4 * Math.abs(Math.cos(lng * 0.05)));
        // aqicn below is simply round(aqius * 0.8) and maincn repeats mainus, rather than a
        // separate reading on the Chinese scale as the real service gives.
        int aqi = (int) Math.max(1, Math.min(400, Math.round(20 + 140 * band + 15 * Math.cos(2 * Math.PI * (hour - 8) / 24) - wind)));
        boolean day = isDay(lng, now);
        String mainus = day && c < 0.3 && aqi < 100 ? "o3" : "p2";
        String icon = (c >= 0.88 ? (temperature(lat, lng, now) <= 0 ? "13" : "10") : c >= 0.75 ? "04" : c >= 0.55 ? "03" : c >= 0.3 ? "02" : "01") + (day ? "d" : "n");
        String ts = DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(now / HOUR * HOUR));
        return f("{\"status\":\"success\",\"data\":{\"city\":\"Place %.1f %.1f\",\"state\":\"Unknown\",\"country\":\"Unknown\","
                        + "\"location\":{\"type\":\"Point\",\"coordinates\":[%.4f,%.4f]},\"current\":{"
                        + "\"pollution\":{\"ts\":\"%s\",\"aqius\":%d,\"mainus\":\"%s\",\"aqicn\":%d,\"maincn\":\"%s\"},"
                        + "\"weather\":{\"ts\":\"%s\",\"tp\":%d,\"pr\":%d,\"hu\":%d,\"ws\":%.2f,\"wd\":%d,\"ic\":\"%s\"}}}}",
                lat, lng, lng, lat, ts, aqi, mainus, (int) Math.round(aqi * 0.8), mainus, ts,
                Math.round(temperature(lat, lng, now)), Math.round(1020 - 20 * c), Math.round(35 + 55 * c),
                wind / 3.6, windDegrees(lat, lng, now), icon);
    }
}
