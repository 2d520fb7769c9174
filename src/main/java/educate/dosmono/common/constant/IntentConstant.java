/*
 * Holds the shared string constants for moving between screens: intent action names, a result key
 * and intent extra keys. A caller sets an action from here on an intent, and the receiving screen
 * must declare the same string. Extra keys must be the same on both sides of a hand-off: the
 * sender puts a value under one of the PARAMS or RESULT keys and the receiver reads it back with
 * that same key.
 */
package educate.dosmono.common.constant;

public class IntentConstant {

    // ACITVITY ACTION
    public static final String ACTION_MAIN_HOME =
        "com.fenrorex.educate.children.main.home";
    /**
     * An action is matched by exact string equality, so changing any value here breaks the launch
     * unless the receiving declaration changes with it.
     */
    public static final String ACTION_MAIN_CROP =
        "com.fenrorex.educate.children.main.crop";
    public static final String ACTION_MAIN_CAMERA =
        "com.fenrorex.educate.children.main.activity.camera.CameraPhotoActivity";
    public static final String ACTION_MAIN_NEW_MESSAGE =
        "com.fenrorex.educate.children.main.message";
    
    public static final String ACTION_LEARN_LEARNING =
        "com.fenrorex.educate.children.learning";
    public static final String ACTION_LEARN_DIARY =
        "com.fenrorex.educate.children.learndiary";
    
    public static final String ACTION_TEACHER_TEACHER =
        "com.fenrorex.educate.children.teacher";
    public static final String ACTION_TEACHER_CHAT =
        "com.fenrorex.educate.children.teacher.chat";
    
    public static final String ACTION_MESSAGE_MESSAGE =
        "com.fenrorex.educate.children.message";
    public static final String ACTION_MESSAGE_CHAT =
        "com.fenrorex.educate.children.message.chat";
    /**
     * Unlike most actions in this class, these two values have no "children" segment.
     */
    public static final String ACTION_MESSAGE_CONTACTS =
        "com.fenrorex.educate.message.chat.ContactsActivity";
    public static final String ACTION_MESSAGE_FRIENDINFO =
        "com.fenrorex.educate.message.chat.FriendInfoActivity";
    
    public static final String ACTION_MINE_ME =
        "com.fenrorex.educate.children.me";
    
    public static final String ACTION_SETTING_SET =
        "com.fenrorex.educate.children.settings";
    public static final String ACTION_SETTING_WIFI =
        "com.fenrorex.educate.children.settings.wifi";
    public static final String ACTION_SETTING_TIME =
        "com.fenrorex.educate.children.settings.time";
    
    public static final String ACTION_RISK_RISK =
        "com.fenrorex.educate.children.risk";
    
    /**
     * These two use the "com.educate" prefix instead of "com.fenrorex.educate". Only exact equality
     * with the filter matters.
     */
    public static final String ACTION_CURRICULUM_CHOICE =
        "com.educate.children.curriculum.choice";
    public static final String ACTION_CURRICULUM_TRANSFER =
        "com.educate.children.curriculum.transfer";
    
    /**
     * The login actions end in mixed-case words, and action matching is case-sensitive, so the
     * case must be kept as written.
     */
    public static final String ACTION_LOGIN_LOGIN =
        "com.fenrorex.educate.children.login.Login";
    public static final String ACTION_LOGIN_CHOOSEGRADE =
        "com.fenrorex.educate.children.login.ChooseGrade";
    public static final String ACTION_LOGIN_LEARNTIME =
        "com.fenrorex.educate.children.login.LearningTime";
    
    // 结果返回
    public static final String RESULT_CAMERA_PATH = "result_path";
    
    // 传递参数
    public static final String PARAMS_CROP_SOURCE = "params_source";
    /**
     * The source and data keys go with the crop action, and the two camera keys go with the camera
     * action, going by their names.
     */
    public static final String PARAMS_CROP_DATA = "params_data";
    public static final String PARAMS_CAMERA_CROP = "params_has_crop";
    public static final String PARAMS_CAMERA_ALBUM = "params_has_album";
    /**
     * These two key values are in a different naming style from the others. The receiver must use
     * the same constant, not a retyped string.
     */
    public static final String PARAMS_MESSAGE_CHAT = "PARAM_MESSAGELISTENTIRY";
    public static final String PARAMS_MESSAGE_FRIENDINFO = "EXTRA_USER_MONOID";
}
