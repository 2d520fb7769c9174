/*
 * Static helpers that interpret teacher data held in TeacherEntity. They test gender, online,
 * busy, favourite and assessment codes against the constants below. They also pick a display name,
 * turn a comma-separated list of impression numbers into labels from a string array resource, and
 * build the fixed assistant teacher. getTeacherEntity converts a TeacherAsmackBean from the asmack
 * server into a TeacherEntity, using getOnLineState for the presence code and getUserName plus
 * AppUtil.getSortLetter for the index letter. No state is kept besides these constants.
 */
package com.fenrorex.asmack.entity.helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.fenrorex.asmack.R;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.model.TeacherAsmackBean;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 判断老师信息的辅助类
 */
public class TeacherHelper {
    public static final String LETTER_UNKNOW = "#"; // 未知字母
    /**
     * 性别，男
     */
    public static final int GENDER_MALE = 0;
    /**
     * 性别，女
     */
    public static final int GENDER_FEMALE = 1;
    /**
     * 老师收藏
     */
    public static final int COLLECT_NOT = 0;  // 未收藏
    /**
     * Only this exact value counts as collected in isCollect, so any value other than 14 reads as
     * not collected; newServiceTeacher marks the assistant with it.
     */
    public static final int COLLECT_YES = 14;  // 收藏
    /**
     * 班级计时器轮询状态时间
     */
    public static final long TIMER_STATUS = 20000; // 20秒
    /**
     * 老师
     */
    public static final int TYPE_TEACHER = 1;
    /**
     * 其他
     */
    public static final int TYPE_OTHER = 0;
    /**
     * 老师具体状态 1:在线 2:空闲 3:在线忙碌 4:忙碌 0:离线
     */
    public static final int LINE_TYPE_ON = 1;
    /**
     * checkOnLine treats every non-zero code here as online, including LINE_TYPE_BUSYNESS (4),
     * while checkBusyness matches only 4.
     */
    public static final int LINE_TYPE_LEISURE = 2;
    public static final int LINE_TYPE_BUSY = 3;
    public static final int LINE_TYPE_OFF = 0;
    public static final int LINE_TYPE_BUSYNESS = 4;
    /**
     * 星级评分状态 1:显示 0:不显示
     */
    public static final int ASSESSMENT_TYPE_STAR = 1;
    /**
     * canAssessment returns false only for this value; 1, 2 and any other status allow assessment.
     */
    public static final int ASSESSMENT_TYPE_NO = 0; // 不能评价
    /**
     * 评估权限 0:没有 1:仅星 2:全部
     */
    public static final int ASSESSMENT_ALL = 2;  //可评价

    /**
     * 小助手老师ID
     */
    public static String TEACHER_SERVICE = "100002";

    /**
     * 确认老师是男性
     */
    public static boolean isMan(TeacherEntity teacher) {
        if (teacher != null && teacher.getGender() == GENDER_MALE) {
            return true;
        }
        return false;
    }

    /**
     * 确认老师是否在线 1:在线 2:空闲 3:在线忙碌 0:离线
     *
     * @param state -老师状态
     */
    public static boolean checkOnLine(int state) {
        // Codes 1 to 4 and any other non-zero number count as online; for example, 4 (busy) gives
        // true.
        if (state != 0) {   //0不在线
            return true;
        }
        return false;
    }

    /**
     * 确认老师是否在忙碌
     *
     * @param state -老师状态
     */
    public static boolean checkBusyness(int state) {
        if (4 == state) {
            return true;
        }
        return false;
    }

    /**
     * 创建教室小助手
     */
    public static TeacherEntity newServiceTeacher(Context ctx) {
        // The assistant is identified only by its monoId, which isService compares against
        // TEACHER_SERVICE.
        TeacherEntity out = new TeacherEntity();
        out.setMonoId(TEACHER_SERVICE);
        out.setOnLineState(2);  //状态 1:在线 2:空闲 3:在线忙碌 0:离线
        out.setCollection(COLLECT_YES);
        // The letter is fixed here instead of being derived from the name with
        // AppUtil.getSortLetter, as getTeacherEntity does.
        out.setLetter("a");
        // ctx must be non-null. User name and nickname both come from the same service_name
        // string, so getUserName returns it.
        Resources res = ctx.getResources();
        out.setUserName(res.getString(R.string.service_name));
        out.setNickName(res.getString(R.string.service_name));
        return out;
    }

    /**
     * 确认老师是否已经收藏
     *
     * @param collection -收藏状态
     */
    public static boolean isCollect(int collection) {
        if (COLLECT_YES == collection) {
            return true;
        }
        return false;
    }

    /**
     * 是否是老师助手,是老师助手返回 true,其他返回false
     */
    public static boolean isService(TeacherEntity teacher) {
        if (teacher != null && TEACHER_SERVICE.equals(teacher.getMonoId())) {
            return true;
        }
        return false;
    }

    /**
     * 获得老师的名字
     */
    public static String getUserName(TeacherEntity teacher) {
        // Nickname wins over user name, and empty or null strings fall through, so the result is
        // never null; for example, an empty nickname with a user name set returns the user name.
        if (teacher == null) {
            return "";
        } else if (!TextUtils.isEmpty(teacher.getNickName())) {
            return teacher.getNickName();
        } else if (!TextUtils.isEmpty(teacher.getUserName())) {
            return teacher.getUserName();
        }
        return "";
    }

    /**
     * 根据服务器返回,获取老师印象标签
     *
     * @param teacher --教师信息
     */
    public static String getImpression(TeacherEntity teacher) {
        String impression = "";
        // An empty or null impression list yields an empty string.
        if (teacher != null && !TextUtils.isEmpty(teacher.getImpressionList())) {
            // Each entry must be an integer string without spaces, because Integer.parseInt throws
            // NumberFormatException otherwise and it is not caught here.
            String[] ims = teacher.getImpressionList().split(",");
            if (ims != null && ims.length != 0) {
                StringBuilder ret = new StringBuilder();
                Resources res = AppUtil.getResources();
                String[] rets = res.getStringArray(R.array.teacher_impression);
                for (String im : ims) {
                    // Entry n maps to label index max(n-1, 0) modulo the array length, so 1 is the
                    // first label, 0 and negatives also give the first, and values past the end
                    // wrap; with 5 labels, "3,7" gives indexes 2 and 1.
                    ret.append(rets[Math.max(Integer.parseInt(im) - 1, 0) % rets.length] + " ");
                }
                // Drops the trailing space appended after the last label.
                impression = ret.toString().substring(0, ret.length() - 1);
            }
        }
        return impression;
    }

    /**
     * 是否可以给老师评分
     */
    public static boolean canAssessment(TeacherEntity teacher) {
        // teacher must be non-null, since its status is read without a check.
        if (teacher.getAssessmentStatus() == ASSESSMENT_TYPE_NO) {
            return false; // 不能评估
        } else if (teacher.getAssessmentStatus() == ASSESSMENT_ALL) {
            return true; // 可评估
        } else {
            return true;
        }
    }

    /**
     * 获取在线状态
     */
    public static int getOnLineState(int status, int section) {
        // section alone picks the result: 2, 3 and 4 map to the same-numbered LINE_TYPE codes, and
        // 1, 5 or any other section gives LINE_TYPE_OFF.
        int ret = LINE_TYPE_OFF;
        switch (section) {
            case 2:
                ret = LINE_TYPE_LEISURE;
                break;

            case 3:
                ret = LINE_TYPE_BUSY;
                break;

            case 4: // 忙碌(别人的班级)
                ret = LINE_TYPE_BUSYNESS;
                break;

            case 5:
                ret = LINE_TYPE_OFF;
                break;
        }
        return ret;
    }

    /**
     * 讲asmack server返回的数据转化为内部数据
     *
     * @param bean server返回的数据
     * @return 老师信息
     */
    public static TeacherEntity getTeacherEntity(TeacherAsmackBean bean) {
        // bean must be non-null. Fields are copied one to one, except presence, class language and
        // letter, which are derived below.
        TeacherEntity teacher = new TeacherEntity();
        teacher.setMonoId(bean.getMonoid());
        teacher.setUserName(bean.getUsername());
        teacher.setCollectionCount(bean.getCollectionCount());
        teacher.setIntro(bean.getIntro());
        teacher.setAssessmentCount(bean.getAssessmentCount());
        teacher.setAssessmentNumber(bean.getAssessmentNumberOfPeople());
        teacher.setOfSchoolAge(bean.getOfSchoolAge());
        teacher.setGender(bean.getSex());
        teacher.setOftenOnline(bean.getOftenOnline());
        teacher.setComprehensiveStar(bean.getComprehensiveAssessment());
        teacher.setSpeedStar(bean.getResponseSpeed());
        teacher.setWayStar(bean.getTeachingMethod());
        teacher.setVoiceStar(bean.getPronunciation());
        // Presence comes from getOnLineState; for example, in-class status 4 stores
        // LINE_TYPE_BUSYNESS.
        teacher.setOnLineState(TeacherHelper.getOnLineState(bean.getOnlineState(), bean.getInClassStatus()));
        if (!TextUtils.isEmpty(bean.getSpeech())) {
            try {
                // A non-numeric speech value is only logged, and this method then leaves the class
                // language unset.
                teacher.setClassLanguage(Integer.parseInt(bean.getSpeech()));
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        teacher.setHead(bean.getAvatar());
        // Runs after setUserName so that getUserName can fall back to the copied user name; a null
        // letter is stored as an empty string.
        String letter = AppUtil.getSortLetter(TeacherHelper.getUserName(teacher));
        letter = letter == null ? "" : letter;
        teacher.setLetter(letter);
        return teacher;
    }
}
