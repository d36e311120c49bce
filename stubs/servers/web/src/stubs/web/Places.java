// Stand-in for the Google Maps web services the app calls (Places autocomplete, details and nearby search, Geocoding, Static Maps).
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mounted at /maps/api/ (the app's maps.api.url). Every answer is computed from the places in a
 * tab-separated data file (places.tsv beside run.sh), in Google's JSON formats:
 * place/autocomplete/json?input= (places whose description has a word starting with the input),
 * place/details/json?placeid=, place/nearbysearch/json?location=lat,lng&amp;radius=&amp;types=a|b
 * (places of those types within the radius, nearest first), geocode/json?address= or ?latlng=
 * (the nearest place within a kilometre), and staticmap?center=&amp;size=WxH (a plain PNG with a
 * marker in the middle). A request without a key is denied, as Google does.
 */
class Places implements HttpHandler {

    /** One row of the data file. */
    static class Place {
        String id, name, address, locality, regionLong, regionShort, countryLong, countryShort;
        List<String> types;
        double lat, lng;

        String description() {
            return name + ", " + address;
        }
    }

    private final List<Place> places = new ArrayList<>();

    /** Columns: place_id, name, types (comma-separated), lat, lng, address, locality, region, region code, country, country code. */
    Places(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            Place p = new Place();
            p.id = f[0];
            p.name = f[1];
            p.types = Arrays.asList(f[2].split(","));
            p.lat = Double.parseDouble(f[3]);
            p.lng = Double.parseDouble(f[4]);
            p.address = f[5];
            p.locality = f[6];
            p.regionLong = f[7];
            p.regionShort = f[8];
            p.countryLong = f[9];
            p.countryShort = f[10];
            places.add(p);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String service = exchange.getRequestURI().getPath().replaceFirst("^/maps/api/", "");
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        // Only the place services check the key, and any non-empty key passes; Google validates
        // the key and also refuses Geocoding and Static Maps requests that have none.
        if (service.startsWith("place/") && q.getOrDefault("key", "").isEmpty()) {
            json(exchange, "{\"status\":\"REQUEST_DENIED\",\"error_message\":\"The provided API key is invalid.\"}");
            return;
        }
        switch (service) {
            case "place/autocomplete/json": json(exchange, autocomplete(q.getOrDefault("input", ""))); break;
            case "place/details/json": json(exchange, details(q.getOrDefault("placeid", ""))); break;
            case "place/nearbysearch/json": json(exchange, nearby(q)); break;
            case "geocode/json": json(exchange, geocode(q)); break;
            case "staticmap": Web.reply(exchange, 200, "image/png", staticMap(q.getOrDefault("size", "400x300"))); break;
            default: Web.reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private String autocomplete(String input) {
        String in = input.trim().toLowerCase();
        StringBuilder b = new StringBuilder();
        for (Place p : places) {
            if (!in.isEmpty() && (" " + p.description().toLowerCase().replace(",", " ")).contains(" " + in)) {
                StringBuilder terms = new StringBuilder();
                for (String term : p.description().split(", ")) {
                    terms.append(terms.length() == 0 ? "" : ",").append("{\"value\":").append(str(term)).append("}");
                }
                // Each prediction has only description, place_id and terms, whose entries lack an
                // offset, and the list is not capped; Google returns at most five predictions,
                // with more fields.
                b.append(b.length() == 0 ? "" : ",").append("{\"description\":").append(str(p.description()))
                        .append(",\"place_id\":").append(str(p.id)).append(",\"terms\":[").append(terms).append("]}");
            }
        }
        // Empty input gives ZERO_RESULTS here, where Google answers INVALID_REQUEST for a missing
        // input.
        return "{\"status\":\"" + (b.length() == 0 ? "ZERO_RESULTS" : "OK") + "\",\"predictions\":[" + b + "]}";
    }

    private String details(String id) {
        for (Place p : places) {
            if (p.id.equals(id)) {
                String components = component(p.locality, p.locality, "locality")
                        + "," + component(p.regionLong, p.regionShort, "administrative_area_level_1")
                        + "," + component(p.countryLong, p.countryShort, "country");
                return "{\"status\":\"OK\",\"result\":{\"place_id\":" + str(p.id) + ",\"name\":" + str(p.name)
                        + ",\"formatted_address\":" + str(p.description()) + ",\"geometry\":" + geometry(p)
                        + ",\"address_components\":[" + components + "]}}";
            }
        }
        return "{\"status\":\"NOT_FOUND\"}";
    }

    private String nearby(Map<String, String> q) {
        double[] at = latLng(q.getOrDefault("location", ""));
        double radius = number(q.getOrDefault("radius", ""), 0);
        List<String> types = Arrays.asList(q.getOrDefault("types", q.getOrDefault("type", "")).split("\\|"));
        if (at == null || radius <= 0) {
            return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
        }
        List<Place> found = new ArrayList<>();
        for (Place p : places) {
            if (distance(at, p) <= radius && (types.contains("") || p.types.stream().anyMatch(types::contains))) {
                found.add(p);
            }
        }
        // Results are sorted by distance, and neither the radius nor the count is capped; Google
        // ranks by prominence by default, limits the radius to 50 000 metres and returns pages of
        // 20.
        found.sort(Comparator.comparingDouble(p -> distance(at, p)));
        StringBuilder b = new StringBuilder();
        for (Place p : found) {
            b.append(b.length() == 0 ? "" : ",").append("{\"place_id\":").append(str(p.id)).append(",\"name\":")
                    .append(str(p.name)).append(",\"vicinity\":").append(str(p.address)).append(",\"geometry\":")
                    .append(geometry(p)).append("}");
        }
        return "{\"status\":\"" + (found.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + b + "]}";
    }

    private String geocode(Map<String, String> q) {
        Place match = null;
        if (q.containsKey("latlng")) {
            double[] at = latLng(q.get("latlng"));
            for (Place p : places) {
                if (at != null && distance(at, p) <= 1000 && (match == null || distance(at, p) < distance(at, match))) {
                    match = p;
                }
            }
        } else {
            String address = q.getOrDefault("address", "").trim().toLowerCase();
            for (Place p : places) {
                if (match == null && !address.isEmpty() && p.description().toLowerCase().startsWith(address)) {
                    match = p;
                }
            }
        }
        if (match == null) {
            return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
        }
        // The single result has no address_components or types; Google includes both in every
        // geocoding result.
        return "{\"status\":\"OK\",\"results\":[{\"place_id\":" + str(match.id) + ",\"formatted_address\":"
                + str(match.description()) + ",\"geometry\":" + geometry(match) + "}]}";
    }

    /** A light map-coloured picture of the requested size with a red marker in the middle. */
    private static byte[] staticMap(String size) throws IOException {
        String[] wh = size.split("x");
        // The center and every other map parameter are ignored, and a missing size falls back to
        // 400x300; Google requires size and draws the actual map.
        int w = (int) Math.min(640, Math.max(1, number(wh[0], 400))), h = (int) Math.min(640, Math.max(1, number(wh.length > 1 ? wh[1] : "", 300)));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE5E3DF));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xD93025));
        g.fillOval(w / 2 - 6, h / 2 - 6, 12, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String component(String longName, String shortName, String type) {
        return "{\"long_name\":" + str(longName) + ",\"short_name\":" + str(shortName) + ",\"types\":[\"" + type + "\",\"political\"]}";
    }

    private static String geometry(Place p) {
        return "{\"location\":{\"lat\":" + p.lat + ",\"lng\":" + p.lng + "}}";
    }

    private static double[] latLng(String s) {
        String[] parts = s.split(",");
        if (parts.length != 2) {
            return null;
        }
        return new double[]{number(parts[0], Double.NaN), number(parts[1], Double.NaN)};
    }

    private static double number(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, Place p) {
        double dLat = Math.toRadians(p.lat - a[0]), dLon = Math.toRadians(p.lng - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(p.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\');
            }
            b.append(c);
        }
        return b.append('"').toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }
        return fields;
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        Web.reply(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
