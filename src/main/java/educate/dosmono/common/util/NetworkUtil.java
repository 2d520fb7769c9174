/*
 * Groups string checks and device network lookups. The first-letter and validation methods test
 * input with regular expressions over CJK ideographs (U+4E00 to U+9FA5) and ASCII letters and
 * digits. getIpAddress asks ConnectivityManager for the active network, then reads an IPv4 address
 * from the network interfaces on mobile data or from WifiManager on Wi-Fi. getWeekdayName maps 1
 * to 6 onto Monday to Saturday and any other value to Sunday.
 */
package educate.dosmono.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.fenrorex.asmack.util.PinyinUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import educate.dosmono.common.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtil {

    /**
     * Returns a lowercase letter or null. It returns null for empty input, when the first
     * character is neither a CJK ideograph nor an ASCII letter, or when PinyinUtil.toPinyin
     * returns empty. For example, "Bob" gives "b" and "3abc" gives null.
     */
    public static String firstLetter(String name) {
        String letter = null;
        if (!TextUtils.isEmpty(name)) {
            String first = name.substring(0, 1);
            if (isChinese(first)) {
                String pinyin = PinyinUtil.toPinyin(name);
                if (!TextUtils.isEmpty(pinyin)) {
                    letter = pinyin.substring(0, 1).toLowerCase();
                }
            } else if (isLetter(first)) {
                letter = first.toLowerCase();
            }
        }
        return letter;
    }

    public static boolean isChinese(String name) {
        // matches() requires the whole input to be one character in the range, so any longer
        // string returns false.
        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FA5]");
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    public static boolean isLetter(String name) {
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    public static boolean isPhoneNumber(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // Eleven digits: a 1 followed by a digit from 3 to 9. 13812345678 passes and 12812345678
        // fails.
        Pattern pattern = Pattern.compile("^1[3456789]\\d{9}$");
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    public static boolean isValidPassword(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // 6 to 24 characters, each an ASCII letter or digit; any symbol or space fails.
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]{6,24}$");
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    public static boolean isValidName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // 1 to 16 characters, each an ASCII letter or a CJK ideograph; digits and spaces fail.
        Pattern pattern = Pattern.compile("^[a-zA-Z\\u4e00-\\u9fa5]{1,16}$");
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    public static String getIpAddress(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network. That case, and a network
        // that is not connected, both return null.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {//当前使用2G/3G/4G网络
                try {
                    // Returns the first non-loopback IPv4 address across all interfaces, in the
                    // order the platform enumerates them.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enIpAddress = intf.getInetAddresses(); enIpAddress.hasMoreElements(); ) {
                            InetAddress inetAddress = enIpAddress.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    ThrowableExtension.printStackTrace(e);
                }

            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {//当前使用无线网络
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // Wi-Fi supplies the address as an int with the first octet in its lowest byte.
                // Connection types other than mobile and Wi-Fi fall through to the final return
                // null.
                return intToIp(wifiManager.getConnectionInfo().getIpAddress());
            }
        } else {//当前没有网络连接
            return null;
        }
        return null;
    }
    public static String intToIp(int i) {

        // Reads the bytes from low to high, so 0x0100A8C0 gives 192.168.0.1. Each & 0xFF drops the
        // sign bits that >> copies in for a negative int.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) +
                "." + (i >> 24 & 0xFF);
    }

    public static String getWeekdayName(Context context, int key) {
        // 7, 0, or any value outside 1 to 6 falls to the final branch and gives Sunday.
        if (key == 1) {
            return context.getString(R.string.text_monday_simple);
        } else if (key == 2) {
            return context.getString(R.string.text_tuesday_simple);
        } else if (key == 3) {
            return context.getString(R.string.text_wednesday_simple);
        } else if (key == 4) {
            return context.getString(R.string.text_thursday_simple);
        } else if (key == 5) {
            return context.getString(R.string.text_friday_simple);
        }  else if (key == 6) {
            return context.getString(R.string.text_saturday_simple);
        } else {
            return context.getString(R.string.text_sunday_simple);
        }
    }
}
