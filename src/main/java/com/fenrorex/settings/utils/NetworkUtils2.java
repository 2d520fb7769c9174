/*
 * Mixed helpers for number and time formatting, network interface lookups (MAC address and the
 * netmask for an IP), free external storage, a character check, battery level and a power-of-two
 * value. Each method is static and keeps no state.
 */
package com.fenrorex.settings.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils2 {

    /**
     * 将两位小数的字符串以四舍五入的方式返回
     */
    public static String formatTwoDecimals(float decimals) {
        // Always shows two decimals with half-up rounding; 0.125f gives "0.13" and 1.5f gives
        // "1.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(decimals);
    }

    public static String getMacAddress()  {
        String macAddress = "";
        try {

            // macAddress is overwritten on every pass, so the result is the last interface with a
            // hardware address in enumeration order, or "" if there is none.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface iface = en.nextElement();
                byte[] macBytes = iface.getHardwareAddress();
                if (null == macBytes || macBytes.length == 0) {
                    continue;
                }
                StringBuffer buf = new StringBuffer();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon; a negative byte
                    // such as 0xAB is formatted as unsigned "AB".
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    // Removes the trailing colon, so "AA:BB:" becomes "AA:BB".
                    buf.deleteCharAt(buf.length() - 1);
                }
                macAddress = buf.toString();
                Log.d("mac","interface name="+iface.getName()+", mac address="+macAddress);
            }
        } catch (SocketException e2) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e2);
        }
        return macAddress;
    }

    public static String formatNowTime(boolean is24) {
        Date curDate = new Date();
        SimpleDateFormat formatter = null;
        if(is24){
            formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        }else {
            // hh is a 12-hour clock with no AM/PM marker; both patterns use the default locale and
            // time zone.
            formatter = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss");
        }
        return formatter.format(curDate);
    }

    public static String formatTime(long timestamp) {
        String time;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        time = formatter.format(new Date(timestamp));
        return time;
    }


    public static String getNetmaskForIp(String ipAddress) {
        String netmask = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (InterfaceAddress interfaceAddress : intf.getInterfaceAddresses()) {
                    InetAddress inetAddress = interfaceAddress.getAddress();
                    if (!inetAddress.isLoopbackAddress()) {
                        String addr = inetAddress.getHostAddress();
                        // Needs an exact match with the textual host address.
                        if(addr != null && addr.equals(ipAddress)) {
                            short mask = interfaceAddress.getNetworkPrefixLength();
                            netmask = NetworkUtils2.prefixToNetmask(mask);
                            // break only ends the inner loop, so a later interface with the same
                            // address can overwrite netmask.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return netmask;
    }



    public static String prefixToNetmask(int prefix){
        int L = -1 << (32 - prefix);

        int tmp = L;
        int [] arr = new int [4];
        for(int i=0; i<arr.length; i++){
            // Byte i counted from the low end goes to arr[3 - i], so arr[0] holds the highest
            // byte; the & 0xff removes sign bits left by the arithmetic shift.
            arr[arr.length - 1 - i] = (tmp >> 8*i) & 0xff;
        }

        String netmask = arr[0] + "";
        for(int i=1; i<arr.length; i++){
            netmask += "." + arr[i];
        }
        return netmask;
    }


    public static boolean hasEnoughSpace(long size){
        // Keeps 200 MiB of headroom: 200 × 1024 × 1024 = 209,715,200 bytes.
        long reserve_size = 200 * 1024 * 1024; //  200M
        File path = Environment.getExternalStorageDirectory();
        StatFs mStatFs = new StatFs(path.getPath());
        // True only when the requested size plus the reserve is strictly below the free bytes on
        // external storage.
        return size + reserve_size < mStatFs.getFreeBytes() ? true : false;
    }


    public static boolean isAlphanumeric(String str) {
        // The pattern is anchored and uses *, so the empty string matches; only letters, digits
        // and underscore are allowed, and a null str throws.
        String regex = "^([A-Za-z0-9_])*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }




    public static boolean isBatteryAboveThreshold(Context context) {

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the last sticky battery intent without registering
        // anything.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);
        // EXTRA_LEVEL is the raw level, not divided by EXTRA_SCALE, so it equals a percentage only
        // when the scale is 100; a missing extra reads as 0.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,  0);
        return level > 30 ;
    }


    public static int powerOfTwo(int n){
        // n=1 gives 1, n=4 gives 8 and n≤0 gives 0; n above 32 wraps because Java uses only the
        // low 5 bits of the shift count.
        return n>=1? 1<<(n-1) : 0;
    }
}
