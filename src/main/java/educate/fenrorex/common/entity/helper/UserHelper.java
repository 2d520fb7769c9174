/*
 * Holds user-related int codes and reads the stored user id string from preferences.
 */
package educate.fenrorex.common.entity.helper;

import android.content.Context;

import educate.dosmono.common.util.PreferenceUtil;

/**
 * 用户操作 相关
 *
 */

public class UserHelper {

    /**
     * 数据来源
     */
    public static final String DATA_FROM = "data_from";
    public static final int DATA_FROM_ME = 0x1;

    /**
     * 性别
     */
    public static final int GENDER_GIRL = 0;
    public static final int GENDER_BOY = 1;

    /**
     * 学习类型
     */
    public static final int TYPE_LEARNING_SCENE = 1;
    /**
     * Learning types start at 1, while the gender and authority codes start at 0.
     */
    public static final int TYPE_LEARNING_CHINESE = 2;
    public static final int TYPE_LEARNING_ENGLISH = 3;

    /**
     * 权限管理
     */
    public static final int AUTHORITY_MANAGEMENT_YES = 0;
    public static final int AUTHORITY_MANAGEMENT_NO = 1;
    public static final int AUTHORITY_MANAGEMENT_SOME = 2;

    /**
     * 获取monoId
     * @param context 上下文
     * @return monoId
     */
    public static String getMonoId(Context context) {
        // Reads key user_mono_id; when nothing is stored it returns the string "-1", not null, so
        // a missing id shows up as "-1".
        return (String) PreferenceUtil.getValueInScope(context, "user_mono_id", "-1", false);
    }
}
