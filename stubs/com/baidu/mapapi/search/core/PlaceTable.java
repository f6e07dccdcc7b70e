// Part of the Baidu search stand-in (com.baidu.mapapi.search): the small table of places (places.txt beside this
// file) that GeoCoder and PoiSearch answer from, in place of the map service's database.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceTable {

    /** One row: a place (with its categories), a district centre or a city centre. */
    public static final class Place {
        public final String kind;
        public final String name;
        public final String[] tags;
        public final String province;
        public final String city;
        public final String district;
        public final String street;
        public final String streetNumber;
        public final LatLng location;

        Place(String[] f) {
            kind = f[0];
            name = f[1];
            tags = f[2].isEmpty() ? new String[0] : f[2].split(",");
            province = f[3];
            city = f[4];
            district = f[5];
            street = f[6];
            streetNumber = f[7];
            location = new LatLng(Double.parseDouble(f[8]), Double.parseDouble(f[9]));
        }

        /** Province, city, district, street and number, as one address line. */
        public String address() {
            return province + city + district + street + streetNumber;
        }

        /** Coarser rows win ties: city before district before place. */
        int coarseness() {
            return "city".equals(kind) ? 2 : "district".equals(kind) ? 1 : 0;
        }
    }

    private static List<Place> s_places;

    private PlaceTable() {
    }

    public static synchronized List<Place> places() {
        if (s_places == null) {
            List<Place> places = new ArrayList<>();
            try (InputStream in = PlaceTable.class.getResourceAsStream("places.txt")) {
                if (in == null) {
                    throw new IllegalStateException("places.txt is missing beside PlaceTable");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] fields = line.split("\t", -1);
                    if (fields.length >= 10) {
                        places.add(new Place(fields));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.txt cannot be read", e);
            }
            s_places = Collections.unmodifiableList(places);
        }
        return s_places;
    }

    /**
     * The row an address names: a place whose name it contains, else the district, else the city it names (the
     * longest, most specific match); null when it names none of them.
     */
    public static Place geocode(String city, String address) {
        String query = ((city == null ? "" : city) + (address == null ? "" : address)).replaceAll("\\s", "");
        if (query.isEmpty()) {
            return null;
        }
        Place best = null;
        int bestScore = 0;
        for (Place place : places()) {
            int score = 0;
            if ("place".equals(place.kind) && query.contains(place.name)) {
                score += 100 + place.name.length();
            }
            if (!place.district.isEmpty() && names(query, place.district)) {
                score += 10;
            }
            if (names(query, place.city)) {
                score += 5;
            }
            if (names(query, place.province)) {
                score += 1;
            }
            if (score < 5) {
                continue;
            }
            if (score > bestScore || (score == bestScore && place.coarseness() > best.coarseness())) {
                best = place;
                bestScore = score;
            }
        }
        return best;
    }

    /** The row nearest to the point. */
    public static Place nearest(LatLng point) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : places()) {
            double d = DistanceUtil.getDistance(point, place.location);
            if (d < bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Places within radius metres of the centre whose name or category holds the keyword, nearest first. */
    public static List<Place> nearby(String keyword, LatLng center, int radius) {
        final List<Place> found = new ArrayList<>();
        final List<Double> distances = new ArrayList<>();
        for (Place place : places()) {
            if (!"place".equals(place.kind) || !matches(place, keyword)) {
                continue;
            }
            double d = DistanceUtil.getDistance(center, place.location);
            if (d <= radius) {
                int i = 0;
                while (i < distances.size() && distances.get(i) <= d) {
                    i++;
                }
                found.add(i, place);
                distances.add(i, d);
            }
        }
        return found;
    }

    private static boolean matches(Place place, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        String key = keyword.trim();
        if (place.name.contains(key)) {
            return true;
        }
        for (String tag : place.tags) {
            if (tag.equals(key) || tag.contains(key) || key.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the text names the area, with or without its 省/市/区/县 suffix. */
    private static boolean names(String text, String area) {
        if (area == null || area.isEmpty()) {
            return false;
        }
        if (text.contains(area)) {
            return true;
        }
        String shortName = area.replaceAll("(省|市|区|县)$", "");
        return shortName.length() >= 2 && text.contains(shortName);
    }
}
