package com.fenrorex.asmack.util;

import net.sourceforge.a.a.a_2;

/**
 * 中文拼音帮助类
 *
 */
public class PinyinUtil {

    /**
     * 汉字转换为拼音首字母，其他字符不变。
     *
     * @param chines
     *            汉字
     * @return 拼音首字母
     */
    public static String toPinyin(String chines) {
        char[] nameChar = chines.toCharArray();
        net.sourceforge.a.a.b defaultFormat = new net.sourceforge.a.a.b();
        defaultFormat.a(a_2.a);
        defaultFormat.a(net.sourceforge.a.a.c.b);
        String pinyinName = "";
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    pinyinName += net.sourceforge.a.c.a(nameChar[i],
                            defaultFormat)[0].charAt(0);
                } catch (net.sourceforge.a.a.a.a e) {
                    com.google.a.a.a.a.a.a.a(e);
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }

    public static String getPinyinInitial(String str) {

        net.sourceforge.a.a.b format = new net.sourceforge.a.a.b();
        format.a(a_2.a);
        format.a(net.sourceforge.a.a.c.b);
        format.a(net.sourceforge.a.a.d.b);
        char[] nameChar = str.trim().substring(0, 1).toCharArray();
        String pinyinName = "";
        try {
            for (int i = 0; i < nameChar.length; i++) {
                if (Character.toString(nameChar[i]).matches(
                        "[\\u4E00-\\u9FA5]+")) {// 判断是否为汉字
                    String[] mStrings = net.sourceforge.a.c.a(nameChar[i], format);// 取出该汉字全部拼音
                    pinyinName += mStrings[0];// 取第一个读音
                } else
                    pinyinName += Character.toString(nameChar[i]);
            }
            if ("0123456798".contains(pinyinName.substring(0, 1))) {
                pinyinName="#";
            }
        } catch (net.sourceforge.a.a.a.a e) {
            pinyinName="#";
            com.google.a.a.a.a.a.a.a(e);
        } catch (NullPointerException e){
            pinyinName="#";
            com.google.a.a.a.a.a.a.a(e);
        }
        return pinyinName;
    }
}
