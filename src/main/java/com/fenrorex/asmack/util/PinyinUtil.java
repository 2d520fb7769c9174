/*
 * Converts Chinese text to pinyin forms with pinyin4j, in uppercase and without tone marks.
 * toPinyin turns each Chinese character of a string into the first letter of its first reading.
 * getPinyinInitial turns only the first character into its full first reading and maps digits and
 * failures to "#".
 */
package com.fenrorex.asmack.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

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
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String pinyinName = "";
        for (int i = 0; i < nameChar.length; i++) {
            // Characters up to code 128 are copied unchanged. Above that, the first letter of the
            // first reading is used; the character itself is kept when pinyin4j has no reading,
            // and it is dropped when formatting throws. For "A张", the A is copied and the second
            // character becomes one uppercase letter.
            if (nameChar[i] > 128) {
                try {
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(nameChar[i],
                            defaultFormat);
                    pinyinName += pinyins != null ? pinyins[0].charAt(0) : nameChar[i];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }

    public static String getPinyinInitial(String str) {

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V spells ü as v in the output.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // Only the first character after trimming is converted. str must contain a non-blank
        // character, or substring throws outside the try.
        char[] nameChar = str.trim().substring(0, 1).toCharArray();
        String pinyinName = "";
        try {
            for (int i = 0; i < nameChar.length; i++) {
                if (Character.toString(nameChar[i]).matches(
                        "[\\u4E00-\\u9FA5]+")) {// 判断是否为汉字
                    String[] mStrings = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], format);// 取出该汉字全部拼音
                    // The whole first reading is appended, not just its initial. If pinyin4j
                    // returns null for the character, the NullPointerException is caught below and
                    // the result becomes "#".
                    pinyinName += mStrings[0];// 取第一个读音
                } else
                    pinyinName += Character.toString(nameChar[i]);
            }
            // A leading character found in this digit string is replaced by "#": "7abc" gives "7",
            // which becomes "#".
            if ("0123456798".contains(pinyinName.substring(0, 1))) {
                pinyinName="#";
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            pinyinName="#";
            ThrowableExtension.printStackTrace(e);
        } catch (NullPointerException e){
            pinyinName="#";
            ThrowableExtension.printStackTrace(e);
        }
        return pinyinName;
    }
}
