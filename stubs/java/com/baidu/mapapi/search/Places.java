// Stand-in for Baidu's map servers: the one table of places the route search and the geocoder
// stand-ins know: Wuhan and its 13 districts, at the coordinates of stubs/server/data/cities.tsv.
package com.baidu.mapapi.search;

import com.baidu.mapapi.model.LatLng;

public final class Places {
    public static final String PROVINCE = "湖北省";
    public static final String CITY = "武汉市";
    /** A point farther than this (in degrees) from every district lies outside the table. */
    private static final double REACH = 0.3;

    public static final class Place {
        /** As the app's city list names it, e.g. 洪山. */
        public final String name;
        /** e.g. 洪山区; null for the city itself. */
        public final String district;
        public final LatLng location;

        Place(String name, String district, double latitude, double longitude) {
            this.name = name;
            this.district = district;
            this.location = new LatLng(latitude, longitude);
        }
    }

    private static final Place[] PLACES = {
            new Place("武汉", null, 30.593, 114.305),
            new Place("江岸", "江岸区", 30.600, 114.309),
            new Place("江汉", "江汉区", 30.601, 114.271),
            new Place("硚口", "硚口区", 30.582, 114.215),
            new Place("汉阳", "汉阳区", 30.554, 114.219),
            new Place("武昌", "武昌区", 30.553, 114.316),
            new Place("青山", "青山区", 30.640, 114.385),
            new Place("洪山", "洪山区", 30.500, 114.343),
            new Place("东西湖", "东西湖区", 30.620, 114.137),
            new Place("汉南", "汉南区", 30.309, 114.085),
            new Place("蔡甸", "蔡甸区", 30.582, 114.029),
            new Place("江夏", "江夏区", 30.376, 114.321),
            new Place("黄陂", "黄陂区", 30.882, 114.375),
            new Place("新洲", "新洲区", 30.841, 114.801),
    };

    private Places() {
    }

    /**
     * The place named in the city; null when the table has none. The city may be given as the
     * province, whole or shortened (湖北), and the place with or without 区/市.
     */
    public static Place find(String city, String name) {
        if (city == null || city.length() == 0
                || !(CITY.startsWith(city) || PROVINCE.startsWith(city))) {
            return null;
        }
        for (Place place : PLACES) {
            if (place.name.equals(name) || name.equals(place.district == null ? CITY : place.district)) {
                return place;
            }
        }
        return null;
    }

    /** The district nearest the point; null when the point lies outside the table's reach. */
    public static Place nearestDistrict(LatLng point) {
        double lngScale = Math.cos(Math.toRadians(point.latitude));
        Place nearest = null;
        double best = REACH * REACH;
        for (Place place : PLACES) {
            if (place.district == null) {
                continue;
            }
            double dLat = place.location.latitude - point.latitude;
            double dLng = (place.location.longitude - point.longitude) * lngScale;
            double d = dLat * dLat + dLng * dLng;
            if (d <= best) {
                best = d;
                nearest = place;
            }
        }
        return nearest;
    }
}
