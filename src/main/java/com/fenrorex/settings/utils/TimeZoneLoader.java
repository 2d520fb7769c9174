/*
 * Builds the list of selectable time zones from an XML resource picked by the app's stored
 * language, and finds the display name of the device's current zone. getTimeZones walks the chosen
 * resource with a pull parser and passes each timezone element to addZone. addZone turns it into a
 * map with the zone id, the display name from the XML and a "GMT+hh:mm" style offset.
 * getCurrentZoneName reparses that list and looks up the default zone's id in it.
 */
package com.fenrorex.settings.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.fenrorex.settings.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class TimeZoneLoader {

    private Context context;
    /**
     * getTimeZones returns this same list object, clearing and refilling it on every call, so a
     * list a caller got earlier changes whenever getTimeZones or getCurrentZoneName runs again.
     */
    private final List<HashMap<String, Object>> timeZones = new ArrayList<>();
    private final HashSet<String> seenIds = new HashSet<>();
    private final Date currentDate = Calendar.getInstance().getTime();
    private final SimpleDateFormat zoneNameFormat = new SimpleDateFormat("zzzz");

    private static TimeZoneLoader instance;

    private TimeZoneLoader(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept; later calls return the same loader whatever context
     * they pass.
     */
    public static TimeZoneLoader getInstance(Context context) {
        if (instance == null) {
            instance = new TimeZoneLoader(context);
        }
        return instance;
    }

    public List<HashMap<String, Object>> getTimeZones() {
        timeZones.clear();
        try {
            XmlResourceParser xml;
            // The stored language is compared with three string resources in turn; any other
            // value, including one matching none of them, falls back to the default timezone
            // resource.
            if (SettingsPrefs.getInstance(context).getLocalLanguage().equals(context.getString(R.string.set_en))) {
                xml = context.getResources().getXml(R.xml.timezone_en);
            } else if (SettingsPrefs.getInstance(context).getLocalLanguage().equals(context.getString(R.string.set_zh_tw))) {
                xml = context.getResources().getXml(R.xml.timezone_hk);
            } else if (SettingsPrefs.getInstance(context).getLocalLanguage().equals(context.getString(R.string.set_japan))) {
                xml = context.getResources().getXml(R.xml.timezone_ja);
            } else {
                xml = context.getResources().getXml(R.xml.timezone);
            }
            // Skips to the root element's start tag; the extra next() then moves onto the first
            // event inside the root.
            while (xml.next() != XmlResourceParser.START_TAG) {
            }
            xml.next();
            // Loops over the root's children: each pass moves to the next start tag, reads it if
            // it is a timezone element, then skips to its end tag and one event beyond. The loop
            // stops at the first end tag it lands on after a child, which for flat child elements
            // is the root's closing tag.
            while (xml.getEventType() != XmlResourceParser.END_TAG) {
                while (xml.getEventType() != XmlResourceParser.START_TAG) {
                    // Hitting the end of the document while looking for a start tag returns
                    // whatever has been collected so far.
                    if (xml.getEventType() == XmlResourceParser.END_DOCUMENT) {
                        return timeZones;
                    }
                    xml.next();
                }
                if (xml.getName().equals("timezone")) {
                    // Attributes are read by position, not by name, so each timezone element must
                    // list the id first and the display name second.
                    String id = xml.getAttributeValue(0);
                    String displayName = xml.getAttributeValue(1);
                    addZone(id, displayName);
                }
                while (xml.getEventType() != XmlResourceParser.END_TAG) {
                    xml.next();
                }
                xml.next();
            }
            xml.close();
        } catch (XmlPullParserException xmlppe) {
            Log.e("", "Ill-frmatted timezones.xml file");
        } catch (IOException ioe) {
            Log.e("", "Unable to read timezones.xml file");
        }
        return timeZones;
    }

    private void addZone(String olsonId, String displayName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("olsonId", olsonId);
        map.put("value", displayName);
        // The offset is worked out for the current moment, so a zone observing daylight saving
        // shows its summer offset during summer.
        TimeZone tz = TimeZone.getTimeZone(olsonId);
        String gmtOffset = formatGmtOffset(tz, false);
        map.put("GMT", gmtOffset);
        timeZones.add(map);
    }

    /**
     * Formats a time zone to be a GMT time offset string.
     */
    public static String formatGmtOffset(TimeZone myTimeZone, boolean withLongZoneName) {
        // Each call formats against a fresh Date, so the result reflects the zone's offset at the
        // moment of the call.
        Date myDate = new Date();
        int myLayoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        boolean isRtl = myLayoutDirection == View.LAYOUT_DIRECTION_RTL;
        SimpleDateFormat sdf = new SimpleDateFormat("ZZZZ");
        sdf.setTimeZone(myTimeZone);
        // The "ZZZZ" pattern yields the localized GMT form, such as "GMT+08:00" for a zone eight
        // hours ahead.
        String rtn = sdf.format(myDate);
        BidiFormatter bf = BidiFormatter.getInstance();
        // Wrapping with the layout direction of the default locale keeps the sign and digits in
        // order when the text sits inside right-to-left UI.
        rtn = bf.unicodeWrap(rtn, isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR);

        if (withLongZoneName) {
            sdf = new SimpleDateFormat("zzzz");
            sdf.setTimeZone(myTimeZone);
            rtn = rtn + " " + sdf.format(myDate);
        }

        return rtn;
    }

    public String getCurrentZoneName() {
        // Reparses the resource on each call, and refills the shared list as a side effect.
        List<HashMap<String, Object>> timezones = getTimeZones();
        TimeZone tz = TimeZone.getDefault();
        String zoneName = "";
        for (HashMap map :
                timezones) {
            // Returns the first entry whose id equals the default zone's id; when none matches,
            // the empty string is returned.
            if (map.get("olsonId") != null && map.get("olsonId").equals(tz.getID())) {
                zoneName = map.get("value").toString();
                break;
            }
        }
        return zoneName;
    }
}
