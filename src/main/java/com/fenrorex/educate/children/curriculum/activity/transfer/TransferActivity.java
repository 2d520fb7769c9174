/*
 * Acts as a hub that runs a lesson's exercises one after another. It reads the lesson
 * (class_info), its entry mode (data_from) and class_sid from the launching intent, opens the
 * matching exercise screen for a result, and on each result decides which screen comes next or
 * finishes itself. buildSubtypeBean splits the lesson's elements into subtype groups 1 to 6 and
 * packages the first non-empty group at or after a requested subtype. launchActivityFor maps a
 * packaged bean to an exercise screen and a request code from 0 to 8, and onActivityResult maps
 * that code back and loops through the same two methods. The three fields carry the lesson state
 * across these round trips and are forwarded to every child screen.
 */
package com.fenrorex.educate.children.curriculum.activity.transfer;

import android.content.Intent;
import android.os.Bundle;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.dialogue.DialogueActivity;
import com.fenrorex.educate.children.curriculum.activity.finlling.FillingActivity;
import com.fenrorex.educate.children.curriculum.activity.hearing.HearingActivity;
import com.fenrorex.educate.children.curriculum.activity.identify.IdentifyActivity;
import com.fenrorex.educate.children.curriculum.activity.pronunciation.PronunciationActivity;
import com.fenrorex.educate.children.curriculum.activity.read.ReadActivity;
import com.fenrorex.educate.children.curriculum.activity.repeat.RepeatActivity;
import com.fenrorex.educate.children.curriculum.activity.select.SelectActivity;
import com.fenrorex.educate.children.curriculum.activity.summary.SummaryActivity;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.ArrayList;
import java.util.List;

public class TransferActivity extends IMVPActivity<IPresenter> implements IView {

    /**
     * Entry mode taken from data_from, default 1. Modes 1, 2 and 5 are handled, and the mode also
     * changes how results are chained.
     */
    private int dataFrom;
    /**
     * Forwarded unchanged to each child screen; -1 when the intent has no class_sid.
     */
    private int classSid;
    /**
     * The lesson whose elements are regrouped on each step; results may update its flags or
     * replace it.
     */
    private ClassInfoBean.BodyBean classInfo;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_transfer;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            dataFrom = intent.getIntExtra("data_from", 1);
            classSid = intent.getIntExtra("class_sid", -1);
            classInfo = intent.getParcelableExtra("class_info");
            // Modes 1, 2 and 5 all start from the lesson's own subtype. Any other mode, a missing
            // intent, or a lesson with no screen to open falls through to killMyself.
            if (dataFrom == 2) {
                if (launchActivityFor(buildSubtypeBean(classInfo.getSubtype()))) {
                    return;
                }
            } else if (dataFrom == 1) {
                if (launchActivityFor(buildSubtypeBean(classInfo.getSubtype()))) {
                    return;
                }
            } else if (dataFrom == 5) {
                if (launchActivityFor(buildSubtypeBean(classInfo.getSubtype()))) {
                    return;
                }
            }
        }

        killMyself();
    }

    /**
     * Returns the bean to launch for subTypePara, or null when there is nothing to run. Summary
     * lessons and sidtype 4 or 5 lessons are returned whole. Otherwise elements are split by
     * subtype, elements with other subtypes are dropped, and the first non-empty group from
     * subTypePara onwards is wrapped in a new bean. That bean copies learnId, isRight, classtid
     * and isWrongWord from the lesson.
     */
    private ClassInfoBean.BodyBean buildSubtypeBean(int subTypePara) {
        ClassInfoBean.BodyBean transferBean = null;
        if (classInfo == null) {
            transferBean = null;
        } else if (classInfo.getClassSummary() == 1) {
            transferBean = classInfo;
        } else {
            int sidType = classInfo.getSidtype();
            if (sidType == 4 || sidType == 5) {
                transferBean = classInfo;
            } else {
                List<ClassInfoBean.BodyBean.ElementInfoBean> list = classInfo.getElementInfo();
                if (list == null || list.isEmpty()) {
                    transferBean = null;
                } else {
                    List<ClassInfoBean.BodyBean.ElementInfoBean> listTypeA = new ArrayList<>();
                    List<ClassInfoBean.BodyBean.ElementInfoBean> listTypeB = new ArrayList<>();
                    List<ClassInfoBean.BodyBean.ElementInfoBean> listTypeC = new ArrayList<>();
                    List<ClassInfoBean.BodyBean.ElementInfoBean> listTypeD = new ArrayList<>();
                    List<ClassInfoBean.BodyBean.ElementInfoBean> listTypeE = new ArrayList<>();
                    List<ClassInfoBean.BodyBean.ElementInfoBean> listTypeF = new ArrayList<>();
                    ClassInfoBean.BodyBean bodyBean;
                    for (ClassInfoBean.BodyBean.ElementInfoBean bodyBeanTemp : list) {
                        if (bodyBeanTemp.getSubtype() == 2) {
                            listTypeB.add(bodyBeanTemp);
                        } else if (bodyBeanTemp.getSubtype() == 3) {
                            listTypeC.add(bodyBeanTemp);
                        } else if (bodyBeanTemp.getSubtype() == 4) {
                            listTypeD.add(bodyBeanTemp);
                        } else if (bodyBeanTemp.getSubtype() == 5) {
                            listTypeE.add(bodyBeanTemp);
                        } else if (bodyBeanTemp.getSubtype() == 6) {
                            listTypeF.add(bodyBeanTemp);
                        } else if (bodyBeanTemp.getSubtype() == 1) {
                            listTypeA.add(bodyBeanTemp);
                        }
                    }
                    String uid = classInfo.getClasstid();
                    // an empty group falls through to the next subtype
                    switch(subTypePara) {
                        // Example: subTypePara 2, with group B empty, C holding three elements and
                        // D to F empty, skips case 2. It builds a subtype 3 bean from C and sets
                        // isLast to 1 because no later group has elements. A subTypePara outside 1
                        // to 6, or empty groups from it through 6, leaves the result null.
                        case 1:
                            if (!listTypeA.isEmpty()) {
                                // isLast is 1 when every later group is empty and 2 otherwise.
                                int value = (listTypeB.isEmpty() && listTypeC.isEmpty() && listTypeD.isEmpty()
                                        && listTypeE.isEmpty() && listTypeF.isEmpty()) ? 1 : 2;
                                bodyBean = new ClassInfoBean.BodyBean();
                                bodyBean.setElementInfo(listTypeA);
                                bodyBean.setLearnId(classInfo.getLearnId());
                                bodyBean.setIsRight(classInfo.getIsRight());
                                bodyBean.setClasstid(uid);
                                // Subtype 1 beans always get sidtype 1, which launchActivityFor
                                // sends to PronunciationActivity; later groups keep the lesson's
                                // sidtype.
                                bodyBean.setSidtype(1);
                                bodyBean.setSubtype(1);
                                bodyBean.setIsLast(value);
                                bodyBean.setIsWrongWord(classInfo.getIsWrongWord());
                                transferBean = bodyBean;
                                break;
                            }
                        case 2:
                            if (!listTypeB.isEmpty()) {
                                int value = (listTypeC.isEmpty() && listTypeD.isEmpty()
                                        && listTypeE.isEmpty() && listTypeF.isEmpty()) ? 1 : 2;
                                bodyBean = new ClassInfoBean.BodyBean();
                                bodyBean.setElementInfo(listTypeB);
                                bodyBean.setLearnId(classInfo.getLearnId());
                                bodyBean.setIsRight(classInfo.getIsRight());
                                bodyBean.setClasstid(uid);
                                bodyBean.setSidtype(sidType);
                                bodyBean.setSubtype(2);
                                bodyBean.setIsLast(value);
                                bodyBean.setIsWrongWord(classInfo.getIsWrongWord());
                                transferBean = bodyBean;
                                break;
                            }
                        case 3:
                            if (!listTypeC.isEmpty()) {
                                int value = (listTypeD.isEmpty() && listTypeE.isEmpty() && listTypeF.isEmpty()) ? 1 : 2;
                                bodyBean = new ClassInfoBean.BodyBean();
                                bodyBean.setElementInfo(listTypeC);
                                bodyBean.setLearnId(classInfo.getLearnId());
                                bodyBean.setIsRight(classInfo.getIsRight());
                                bodyBean.setClasstid(uid);
                                bodyBean.setSidtype(sidType);
                                bodyBean.setSubtype(3);
                                bodyBean.setIsLast(value);
                                bodyBean.setIsWrongWord(classInfo.getIsWrongWord());
                                transferBean = bodyBean;
                                break;
                            }
                        case 4:
                            if (!listTypeD.isEmpty()) {
                                int value = (listTypeE.isEmpty() && listTypeF.isEmpty()) ? 1 : 2;
                                bodyBean = new ClassInfoBean.BodyBean();
                                bodyBean.setElementInfo(listTypeD);
                                bodyBean.setLearnId(classInfo.getLearnId());
                                bodyBean.setIsRight(classInfo.getIsRight());
                                bodyBean.setClasstid(uid);
                                bodyBean.setSidtype(sidType);
                                bodyBean.setSubtype(4);
                                bodyBean.setIsLast(value);
                                bodyBean.setIsWrongWord(classInfo.getIsWrongWord());
                                transferBean = bodyBean;
                                break;
                            }
                        case 5:
                            if (!listTypeE.isEmpty()) {
                                int value = listTypeF.isEmpty() ? 1 : 2;
                                bodyBean = new ClassInfoBean.BodyBean();
                                bodyBean.setElementInfo(listTypeE);
                                bodyBean.setLearnId(classInfo.getLearnId());
                                bodyBean.setIsRight(classInfo.getIsRight());
                                bodyBean.setClasstid(uid);
                                bodyBean.setSidtype(sidType);
                                bodyBean.setSubtype(5);
                                bodyBean.setIsLast(value);
                                bodyBean.setIsWrongWord(classInfo.getIsWrongWord());
                                transferBean = bodyBean;
                                break;
                            }
                        case 6:
                            if (!listTypeF.isEmpty()) {
                                // Group F is the last group, so its bean is always marked isLast
                                // 1.
                                int value = 1;
                                bodyBean = new ClassInfoBean.BodyBean();
                                bodyBean.setElementInfo(listTypeF);
                                bodyBean.setLearnId(classInfo.getLearnId());
                                bodyBean.setIsRight(classInfo.getIsRight());
                                bodyBean.setClasstid(uid);
                                bodyBean.setSidtype(sidType);
                                bodyBean.setSubtype(6);
                                bodyBean.setIsWrongWord(classInfo.getIsWrongWord());
                                bodyBean.setIsLast(value);
                                transferBean = bodyBean;
                                break;
                            }
                    }
                }
            }
        }
        return transferBean;
    }

    /**
     * The parameter shadows the field, so only the bean passed in is inspected. Returns true once
     * a screen has been started, and false when the bean is null or no screen matches, leaving the
     * caller to finish. A bean with sidtype 2 or 3 and subtype 1 matches nothing.
     */
    private boolean launchActivityFor(ClassInfoBean.BodyBean classInfo) {
        if (classInfo != null) {
            if (classInfo.getClassSummary() == 1) {
                launchActivityForResult(createIntent(SummaryActivity.class, classInfo), 8);
                return true;
            } else if (classInfo.getClassSummary() == 0) {
                int sidType = classInfo.getSidtype();
                if (sidType == 1) {
                    launchActivityForResult(createIntent(PronunciationActivity.class, classInfo), 0);
                    return true;
                } else if (sidType == 2 || sidType == 3) {
                    int subtype = classInfo.getSubtype();
                    if (subtype == 2) {
                        launchActivityForResult(createIntent(IdentifyActivity.class, classInfo), 1);
                        return true;
                    } else if (subtype == 3) {
                        launchActivityForResult(createIntent(RepeatActivity.class, classInfo), 2);
                        return true;
                    } else if (subtype == 4) {
                        launchActivityForResult(createIntent(SelectActivity.class, classInfo), 3);
                        return true;
                    } else if (subtype == 5) {
                        launchActivityForResult(createIntent(HearingActivity.class, classInfo), 4);
                        return true;
                    } else if (subtype == 6 && sidType == 2) {
                        launchActivityForResult(createIntent(FillingActivity.class, classInfo), 5);
                        return true;
                    }
                } else if (sidType == 4) {
                    launchActivityForResult(createIntent(DialogueActivity.class, classInfo), 6);
                    return true;
                } else if (sidType == 5) {
                    launchActivityForResult(createIntent(ReadActivity.class, classInfo), 7);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each child screen receives the same three extra keys this activity reads from its own
     * intent.
     */
    private Intent createIntent(Class<?> clz, ClassInfoBean.BodyBean classInfo) {
        Intent intent = new Intent(mContext, clz);
        intent.putExtra("class_info", classInfo);
        intent.putExtra("data_from", dataFrom);
        intent.putExtra("class_sid", classSid);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 to 8 are the ones set in launchActivityFor; any path that starts no new
        // screen ends with killMyself.
        switch(requestCode) {
            case 0: // 发音
            case 1: // 核心词看词认词
            case 2: // 核心词跟读
            case 3: // 选择认词
            case 4: // 变听为说
            case 5: // 填空学习
                if (resultCode == RESULT_OK && data != null) {
                    // This local shadows the field; this.classInfo below always refers to the
                    // lesson held by the activity.
                    ClassInfoBean.BodyBean classInfo = data.getParcelableExtra("class_info");
                    if (classInfo != null) {
                        // In mode 5 the chain stops early with RESULT_OK when the returned bean
                        // has isLast 1 and isRight 1 and the held lesson has isWrongWord 1.
                        // Otherwise the returned isWrongWord and isRight are copied onto the held
                        // lesson before the next step.
                        if (dataFrom == 5) {
                            if (classInfo.getIsLast() == 1 && classInfo.getIsRight() == 1 && this.classInfo.getIsWrongWord() == 1) {
                                setResult(RESULT_OK);
                                killMyself();
                                return;
                            } else {
                                this.classInfo.setIsWrongWord(classInfo.getIsWrongWord());
                                this.classInfo.setIsRight(classInfo.getIsRight());
                            }
                        }
                        if (dataFrom == 2 || dataFrom == 5) {
                            // Forcing sidtype 2 keeps the held lesson on the grouping path of
                            // buildSubtypeBean and gives new beans sidtype 2 for subtypes 2 to 6,
                            // so subtype 6 can still reach FillingActivity.
                            this.classInfo.setSidtype(2);
                            if (launchActivityFor(buildSubtypeBean(classInfo.getSubtype()))) {
                                return;
                            }
                        } else if (dataFrom == 1) {
                            // In mode 1, a returned bean with isLast 0 replaces the held lesson,
                            // so its elements are grouped next; any other isLast keeps the held
                            // lesson.
                            if (classInfo.getIsLast() == 0) {
                                this.classInfo = classInfo;
                            }
                            // The subtype carried by the returned bean chooses where the search
                            // for the next non-empty group starts.
                            if (launchActivityFor(buildSubtypeBean(classInfo.getSubtype()))) {
                                return;
                            }
                        }
                    }
                }
                killMyself();
                break;
            case 6: // 对话
            case 7: // 重点句朗读
                if (resultCode == RESULT_OK && data != null) {
                    ClassInfoBean.BodyBean classInfo = data.getParcelableExtra("class_info");
                    // Dialogue and reading results are launched as returned, with no regrouping; a
                    // returned summary bean opens SummaryActivity.
                    if (launchActivityFor(classInfo)) {
                        return;
                    }
                }
                killMyself();
                break;
            case 8: // 课程总结
                if (resultCode == RESULT_OK && data != null) {
                    // A summary result reloads all three fields from the returned data, using the
                    // same defaults as initData, before choosing the next screen.
                    dataFrom = data.getIntExtra("data_from", 1);
                    classSid = data.getIntExtra("class_sid", -1);
                    classInfo = data.getParcelableExtra("class_info");
                    if (launchActivityFor(buildSubtypeBean(classInfo.getSubtype()))) {
                        return;
                    }
                }
                killMyself();
            default:
                killMyself();
                break;
        }
    }

}
