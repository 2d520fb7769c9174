/*
 * Static helpers for thread switching, toasts, resource access and sort letters, most of them
 * relying on state stored by init. init must be called with the app context, the main thread's id
 * and a Handler on the main thread before runOnUiThread, showToast or the resource methods are
 * used. runOnBackgroundThread hands work to the shared pool from ThreadPoolHolder. getSortLetter
 * uses PinyinUtil and the two character tests to get a lowercase first letter.
 */
package com.fenrorex.asmack.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenrorex.asmack.data.ThreadPoolHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {
    /**
     * Separate from the context in AppContext; each of the two classes is set by its own init.
     */
    private static Context appContext;
    private static int mainThreadId;
    private static Handler mainHandler;
    private static Toast toast;

    public static void init(Context context, int threadId, Handler handler1){
        appContext = context;
        mainThreadId = threadId;
        mainHandler = handler1;
    }
    public static Handler getMainHandler(){
        return mainHandler;
    }

    public static long getMainThreadId(){
        return mainThreadId;
    }

    /**
     * Compares the calling thread's id with the stored main thread id. On the main thread the task
     * runs at once and synchronously; otherwise it is queued on the main Handler and runs later.
     */
    public static void runOnUiThread(Runnable runnable){
        //判断当前是否在主线程
        if(android.os.Process.myTid() == getMainThreadId()){
            runnable.run();
        }else {
            //切换到主线程执行
            getMainHandler().post(runnable);
        }
    }

    public static void runOnBackgroundThread(Runnable runnable){
        ThreadPoolHolder.getInstance().execute(runnable);
    }

    public static void showToast(String content){
        showToast(content, Toast.LENGTH_SHORT);
    }

    /**
     * One Toast is created on first use and then reused, so a new message replaces the one being
     * shown. The duration is fixed by that first call, and later time values are not applied.
     */
    public static void showToast(String content, int time){
        if(toast == null){
            toast = Toast.makeText(getContext(), "", time);
        }

        toast.setText(content);
        toast.show();
    }

    public static Context getContext(){
        return appContext;
    }

    public static Resources getResources(){
        return getContext().getResources();
    }

    public static String getString4(int resId){
        return getResources().getString(resId);
    }

    public static int dpToPx(int dip) {
        float density = getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to the nearest pixel. 10 dp at density 1.5 gives
        // 15.5, which truncates to 15; at density 2.75 it gives 28.0, so 28.
        return (int) (dip * density + 0.5f);
    }

    /**
     * Decides from the first character only. A Chinese first character takes the first letter of
     * the pinyin form of the whole name, and an ASCII letter is lowercased ("Amy" gives "a").
     * Anything else, or an empty name, yields null.
     */
    public static String getSortLetter(String name){
        String sortLetter = null;
        if (!TextUtils.isEmpty(name)) {
            String sortKey = name.substring(0, 1);
            if (isChinese(sortKey)) {
                String sortString = PinyinUtil.toPinyin(name);
                if (!TextUtils.isEmpty(sortString)) {
                    sortLetter = sortString.substring(0, 1).toLowerCase();
                }
            } else if (isEnglishLetter(sortKey)) {
                sortLetter = sortKey.toLowerCase();
            }

        }
        return sortLetter;
    }

    public static boolean isChinese(String content){
        // matches() needs the whole string to be a single character in U+4E00 to U+9FA5, so it
        // only returns true for one-character strings.
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }

    /**
     * 验证是否为英文字母
     */
    public static boolean isEnglishLetter(String content){
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }
}
