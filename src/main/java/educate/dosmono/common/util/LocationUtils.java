/*
 * Stores the last known location in preferences, reads parts of it back, and switches GPS through
 * secure settings. saveLocation keeps latitude and longitude as separate strings. It packs five
 * address parts into one value separated by '|', in the order country, district, city, street,
 * street number. The getters split that value again and pick fields by position, returning null
 * when nothing is stored.
 */
package educate.dosmono.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

public class LocationUtils {

    public static void saveLocation(Context context, String latitude, String longitude, String
            country, String district, String city,
                                    String street, String streetNumber) {
        // Concatenating with "" turns a null argument into the text "null"; the same holds for
        // each address part below.
        PreferenceUtil.putValue(context, "location_latitude", latitude + "");
        PreferenceUtil.putValue(context, "location_longitude", longitude + "");
        PreferenceUtil.putValue(context, "location_address", country + "|" + district +
                "|" + city + "|" + street + "|" + streetNumber);
    }

    public static String getDistrict(Context context) {
        String district = (String) PreferenceUtil.getValue(context, "location_address", "");
        String[] data = null;
        if (!TextUtils.isEmpty(district)) {
            // split takes a regular expression, so the bar must be escaped; for "A|B|C|D|E", index
            // 1 gives "B".
            data = district.split("\\|");
            if (data != null && data.length > 1) {
                return data[1];
            }
        }
        return null;
    }

    public static String getStreet(Context context) {
        String street = (String) PreferenceUtil.getValue(context, "location_address", "");
        String[] data = null;
        if (!TextUtils.isEmpty(street)) {
            data = street.split("\\|");
            // Index 2 is the third stored part, so "A|B|C|D|E" yields "C"; fewer than three parts
            // gives null.
            if (data.length > 2) {
                return data[2];
            }
        }
        return null;
    }

    public static String getLatitude(Context context) {
        // Both coordinate getters return "" when nothing has been saved, unlike the address
        // getters, which return null.
        return (String) PreferenceUtil.getValue(context, "location_latitude", "");
    }

    public static String getLongitude(Context context) {
        return (String) PreferenceUtil.getValue(context, "location_longitude", "");
    }

    public static String getFullAddress(Context context) {
        String address = (String) PreferenceUtil.getValue(context, "location_address", "");
        String[] data = null;
        if (!TextUtils.isEmpty(address)) {
            data = address.split("\\|");
            if (data != null && data.length > 0) {
                StringBuilder buffer = new StringBuilder();
                for (String item : data) {
                    // Non-empty parts are joined with no separator, so "A|B||D|E" becomes "ABDE".
                    if (!TextUtils.isEmpty(item))
                        buffer.append(item);
                }
                return buffer.toString();
            }
        }
        return null;
    }

    /**
     * 打开或关闭GPS
     */
    public static void setGpsEnabled(Context context, boolean enabled) {
        if (!hasSecureSettingsPermission(context)) {
            // Before KitKat, GPS is switched as a single provider. From KitKat on there is only a
            // location mode, and enabling selects high accuracy, the mode that uses GPS.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, enabled);
            } else {
                if (!enabled)
                    Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                            Settings.Secure.LOCATION_MODE_OFF);
                else
                    Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                            Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            }
        }
    }

    /**
     * 判断是否缺少WRITE_SECURE_SETTINGS权限，缺少时返回true
     */
    private static boolean hasSecureSettingsPermission(Context context) {
        // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, so hasPermission is
        // true exactly when the permission is granted, and the method returns its negation.
        boolean hasPermission = (PackageManager.PERMISSION_DENIED !=
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_SECURE_SETTINGS));
        return !hasPermission;
    }
}
