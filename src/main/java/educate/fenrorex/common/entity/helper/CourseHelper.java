/*
 * Holds shared int and String codes for course data and stores the current course selection
 * (language, type, volume and id) as separate preference entries through PreferenceUtil. Each save
 * method writes one fixed key. The matching getter reads the same key with a sentinel default, so
 * a value never saved comes back as 9002 for language and type, or "0" for volume and id. The
 * isSet checks compare a read value against those sentinels, and saveClassInfo writes all four
 * keys in one call.
 */
package educate.fenrorex.common.entity.helper;

import android.content.Context;
import android.text.TextUtils;

import educate.dosmono.common.util.PreferenceUtil;

/**
 * 课程操作 相关
 */

public class CourseHelper {

    /**
     * 通用
     */
    public static final int CLASS_TYPE_NULL = 9002;

    /**
     * Empty or null ids and volumes are stored as this "0", so reading back "0" cannot tell an
     * unsaved key from an empty one.
     */
    public static final String CLASS_ID_NULL = "0";
    public static final String CLASS_VOLUME_NULL = "0";


    /**
     * 课程语言类型
     */
    public static final int CLASS_LANGUAGE_EN = 3;
    public static final int CLASS_LANGUAGE_ZH = 0;

    /**
     * 中文类型
     */
    public static final int ZH_TYPE_CHINESE = 0;
    public static final int ZH_TYPE_ENGLISH = 1;

    /**
     * 英语类型
     */
    public static final int EN_TYPE_PEP = 0;
    public static final int EN_TYPE_CONFUCIUS = 1;

    /**
     * Same value as CLASS_TYPE_NULL; it is the default for the language key, and
     * getAudioLangByCourse replaces it with CLASS_LANGUAGE_EN.
     */
    public static final int CLASS_LANGUAGE_NULL = 9002;
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ZH = "zh";

    /**
     * 数据来源
     */
    public static final String DATA_CLASS_FROM = "data_from";
    /**
     * The DATA_FROM_ codes spread through this class run from 0x1 to 0x7 with no repeats, so a new
     * source needs an unused value.
     */
    public static final int DATA_FROM_CLASS = 0x1;
    public static final int DATA_FROM_LEARN = 0x2;

    /**
     * 传递课程数据的 key
     */
    public static final String DATA_CLASS_INFO = "class_info";
    public static final String DATA_CLASS_SID = "class_sid";
    public static final int DATA_FROM_ME = 0x3;
    public static final int DATA_FROM_SYLLABUS = 0x4;

    /**
     * 词库相关课程
     */
    public static final int DATA_FROM_WORD = 0x5;

    /**
     * 风险课程
     */
    public static final int DATA_FROM_RISK = 0x6;

    public static final int DATA_FROM_TEACHER = 0x7;

    /**
     * With nothing stored, getLanguageId yields 9002, which this turns into CLASS_LANGUAGE_EN (3);
     * a stored 0 is returned as 0.
     */
    public static int getAudioLangByCourse(Context context) {
        int _language = getLanguageId(context);

        return (CLASS_LANGUAGE_NULL == _language) ? CLASS_LANGUAGE_EN : _language;
    }


    /**
     * 保存课程信息
     *
     * @param context 上下文
     */
    public static void saveClassInfo(Context context, int languageId, int typeId, String volume, String classId) {
        // Each part goes under its own key, so a later single save such as saveClassId overwrites
        // only that part and keeps the others.
        saveClassLanguage(context, languageId);
        saveClassType(context, typeId);
        saveClassVolume(context, volume);
        saveClassId(context, classId);
    }

    /**
     * 保存课程 语言id
     *
     * @param context  上下文
     * @param classCID 课程语言id
     */
    public static void saveClassLanguage(Context context, int classCID) {
        // Writes class_language_id, the key read by getLanguageId and isSetClassLanguage; renaming
        // it means changing all three places.
        PreferenceUtil.putValueInScope(context,
                "class_language_id", classCID, false);
    }

    /**
     * 保存课程 类型
     *
     * @param context 上下文
     * @param typeId  类型
     */
    public static void saveClassType(Context context, int typeId) {
        PreferenceUtil.putValueInScope(context,
                "class_type", typeId, false);
    }

    /**
     * 课本编号
     *
     * @param context 上下文
     * @param volume  课本编号
     */
    public static void saveClassVolume(Context context, String volume) {
        // Example: saving null or "" stores "0", so getClassVolume then returns "0" rather than
        // null.
        PreferenceUtil.putValueInScope(context,
                "class_volume", TextUtils.isEmpty(volume) ? CLASS_VOLUME_NULL : volume, false);
    }

    /**
     * 保存 课程 id
     *
     * @param context 上下文
     * @param classId 课程序号
     */
    public static void saveClassId(Context context, String classId) {
        // Example: saveClassId(ctx, "") stores "0", after which isSetClassId returns false, just
        // as if no id had ever been saved.
        PreferenceUtil.putValueInScope(context, "class_id",
                TextUtils.isEmpty(classId) ? CLASS_ID_NULL : classId, false);
    }


    /**
     * 是否设置过课程语言
     */
    public static boolean isSetClassLanguage(Context context) {
        // The cast expects an Integer under this key; a value of another type stored there throws
        // ClassCastException.
        int initClassLanguageId = (Integer) PreferenceUtil
                .getValueInScope(context, "class_language_id", CLASS_LANGUAGE_NULL, false);
        return initClassLanguageId != CLASS_LANGUAGE_NULL;
    }

    /**
     * 是否设置过课程类型
     */
    public static boolean isSetClassType(Context context) {
        int type = (Integer) PreferenceUtil
                .getValueInScope(context, "class_type", CLASS_TYPE_NULL, false);
        return type != CLASS_TYPE_NULL;
    }

    /**
     * 判断课程 id是否存在
     */
    public static boolean isSetClassId(Context context) {
        String classId = getClassId(context);
        // Relies on saveClassId turning empty ids into "0", so only a non-empty saved id counts as
        // set.
        return !CLASS_ID_NULL.equals(classId);
    }

    /**
     * 获取 课程 id
     *
     * @return 课程 id
     */
    public static String getClassId(Context context) {
        String classId = (String) PreferenceUtil
                .getValueInScope(context, "class_id", CLASS_ID_NULL, false);
        return classId;
    }

    /**
     * 获取 课本id
     *
     * @return 课本编号
     */
    public static String getClassVolume(Context context) {
        String classId = (String) PreferenceUtil
                .getValueInScope(context, "class_volume", CLASS_VOLUME_NULL, false);
        return classId;
    }

    /**
     * 获取 课程类型
     *
     * @return 课程类型
     */
    public static int getClassType(Context context) {
        int classType = (int) PreferenceUtil
                .getValueInScope(context, "class_type", CLASS_TYPE_NULL, false);
        return classType;
    }

    /**
     * 获取最后一次语言类型
     *
     * @return 语言类型
     */
    public static int getLanguageId(Context context) {
        // Unboxes the stored Integer; when unsaved it returns 9002 rather than a language code, so
        // compare with CLASS_LANGUAGE_NULL or use getAudioLangByCourse.
        int languageId = (int) PreferenceUtil
                .getValueInScope(context, "class_language_id", CLASS_LANGUAGE_NULL, false);
        return languageId;
    }

    /**
     * 是否通过测评
     */
    public static final float EVALUATION_STANDARD = 4.0F;

    /**
     * Inclusive check: against EVALUATION_STANDARD (4.0), an avg of 4.0 passes and 3.99 fails.
     */
    public static boolean isPassEvaluation(float avg, float standard) {
        return avg >= standard;
    }


    public static final int FILLING_STATE_YES = 0;
    public static final int FILLING_STATE_NO = 1;

    /**
     * PASS_NULL is -1, apart from PASS_YES 0 and PASS_NO 1, so a third state can be told apart.
     */
    public static final int PASS_NULL = -1;
    public static final int PASS_YES = 0;
    public static final int PASS_NO = 1;


    /* 单词是否答对 */
    public static final int COURSE_WORD_RIGHT_NO = 0;  //答错
    public static final int COURSE_WORD_RIGHT_YES = 1; //答对

    /* 单词是否选对 */
    public static final int COURSE_WORD_WRONG_NO = 0;  //选错
    public static final int COURSE_WORD_WRONG_YES = 1; //选对


    /**
     * 课程请求状态 是否为最后一课
     */
    public static final int COURSE_LAST_YES = 0X1;
    public static final int COURSE_LAST_NO = 0X2;
    public static final int COURSE_LAST_NULL = 0X0;

    /**
     * 是否摘要
     */
    public static final int TYPE_SUMMARY_YES = 0X1;
    public static final int TYPE_SUMMARY_NO = 0X0;

    /**
     * 节sid
     */
    public static final int TYPE_SID_LESSON = -1;

    /**
     * 课程大类型
     */
    public static final int TYPE_SID_PRONUNCIATION = 0X1; //发音
    public static final int TYPE_SID_WORD = 0X2;  //单词
    public static final int TYPE_SID_SENTENCE = 0X3; //句子
    public static final int TYPE_SID_DIALOGUE = 0X4; //问答
    public static final int TYPE_SID_READ = 0X5; //阅读

    /**
     * 精细类型
     */
    public static final int TYPE_SUB_PRONUNCIATION = 0X1;  //单词发音
    /**
     * The TYPE_SUB codes 1 to 8 reuse the numbers of the TYPE_SID codes 1 to 5, so a bare int does
     * not show which family it belongs to.
     */
    public static final int TYPE_SUB_IDENTIFY = 0X2; //单词识别
    public static final int TYPE_SUB_REPEAT = 0X3;  //复读课文
    public static final int TYPE_SUB_SELECT = 0X4; //选择
    public static final int TYPE_SUB_HEARING = 0X5; //熟听
    public static final int TYPE_SUB_FINLLING = 0X6; //填空
    public static final int TYPE_SUB_DIALOGUE = 0X7; //问答
    public static final int TYPE_SUB_READ = 0X8; //阅读

    /**
     * 方式
     */
    public static final int ERROR_CHANGE = 0X3;
}
