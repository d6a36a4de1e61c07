/*
 * Packs locations into one string and reads them back, with the same separator strings as
 * TagsUtil: each location is written as title, address and title again joined by fieldSeparator,
 * and locations are joined by itemSeparator. parseLocations and joinLocationNames split the packed
 * form and fill a new Location per item through fillLocation, while the name-only variants split a
 * comma-space list. Two further helpers convert a distance to kilometres and strip the separators
 * from titles.
 */
package com.quadalix.seltania.v2.utils;

import android.text.TextUtils;

import com.quadalix.seltania.model.entity.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LocationsUtil {
    public static final String itemSeparator = "_+$$|$$+_";
    public static final String fieldSeparator = "_~|$$@$$|~_";

    /**
     * Shared scratch buffer, cleared on each use by joinLocationNames and formatLocations, which
     * are static synchronized.
     */
    private static final StringBuilder buffer = new StringBuilder();

    /**
     * Takes the first field as title and the second as address; the third, a copy of the title, is
     * not read.
     */
    public static Location fillLocation(Location location, String locationString) {
        if (location != null && locationString != null) {
            PowerStringTokenizer tokenizer = new PowerStringTokenizer(locationString, Arrays.asList(fieldSeparator));
            location.setTitle(tokenizer.nextToken());
            location.setAddress(tokenizer.nextToken());
        }

        return location;
    }

    public static String formatLocation(Location location) {
        if (location == null)
            return "";

        // Example: title Home with no address gives Home, sep, empty, sep, Home.
        return String.format("%s%s%s%s%s",
                location.getTitle() == null ? "": location.getTitle(),
                fieldSeparator,
                location.getAddress() == null ? "": location.getAddress(),
                fieldSeparator,
                location.getTitle());
    }

    public synchronized static String joinLocationNames(String locations, String separator) {
        if (TextUtils.isEmpty(locations))
            return "";

        buffer.delete(0, buffer.length());

        boolean firstFound = true;

        PowerStringTokenizer tokenizer = new PowerStringTokenizer(locations, Arrays.asList(itemSeparator));

        while (tokenizer.hasMoreTokens()) {
            // Separator only between names, so one location gives just its title.
            if (! firstFound)
                buffer.append(separator);

            Location loc = new Location();
            fillLocation(loc, tokenizer.nextToken());
            buffer.append(loc.getTitle());
            firstFound = false;
        }

        return  buffer.toString();
    }

    public static synchronized String formatLocations(Collection locations) {
        if (locations == null)
            return "";

        List locs = new ArrayList(locations);

        buffer.delete(0, buffer.length());

        for (Iterator iterator = locs.iterator(); iterator.hasNext(); ) {
            Location location = (Location) iterator.next();
            buffer.append(formatLocation(location));
            // A separator follows every item except the last one.
            if (iterator.hasNext())
                buffer.append(itemSeparator);
        }

        return buffer.toString();
    }

    public static synchronized List parseLocations(String locations) {
        List retval = new ArrayList();

        // Null gives an empty list; each item-separated piece becomes one Location.
        if (locations != null) {
            PowerStringTokenizer tokenizer = new PowerStringTokenizer(locations, Arrays.asList(itemSeparator));

            while (tokenizer.hasMoreTokens()) {
                String nextToken = tokenizer.nextToken();
                Location loc = new Location();
                fillLocation(loc, nextToken);
                retval.add(loc);
            }
        }

        return retval;
    }

    /**
     * Keeps only the text before any fieldSeparator, so a packed entry yields just its title.
     */
    public static Location fillLocationName(Location location, String locationName) {
        if (location != null && locationName != null) {
            PowerStringTokenizer tokenizer = new PowerStringTokenizer(locationName, Arrays.asList(fieldSeparator));
            location.setTitle(tokenizer.nextToken());
        }

        return location;
    }

    public static synchronized List parseLocationNames(String locations) {
        List retval = new ArrayList();

        if (!TextUtils.isEmpty(locations)) {
            // Names are split on comma and space, matching the output of toNameList.
            PowerStringTokenizer tokenizer = new PowerStringTokenizer(locations, Arrays.asList(", "));

            while (tokenizer.hasMoreTokens()) {
                String nextToken = tokenizer.nextToken();
                Location loc = new Location();
                fillLocationName(loc, nextToken);
                retval.add(loc);
            }
        }

        return retval;
    }

    public static synchronized String toNameList(String locationData)
    {
        return joinLocationNames(locationData, ", ");
    }

    public static synchronized int countLocations(String locationNames) {
        if (TextUtils.isEmpty(locationNames)) return 0;

        // Counts item-separated entries in the packed form.
        return new PowerStringTokenizer(locationNames, Arrays.asList(itemSeparator)).countTokens();
    }

    /**
     * The distance between two points in kilometres (the locations panel shows it in km).
     */
    public static float calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0]; dividing by 1000 turns
        // 2500 m into 2.5 km.
        android.location.Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0] / 1000f;
    }

    /**
     * A location title without the separators this class writes between items and fields.
     */
    public static String stripSpecialChars(String title) {
        if (title == null)
            return "";

        // Removes each occurrence of the item separator, then of the field separator, then trims:
        // Home followed by itemSeparator and a space becomes Home.
        return title.replace(itemSeparator, "").replace(fieldSeparator, "").trim();
    }
}
