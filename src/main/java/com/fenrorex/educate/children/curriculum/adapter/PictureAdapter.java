/*
 * Shows exercise word pictures and gives timed right-or-wrong feedback on taps. setWords copies
 * the given words into the adapter's own list and refreshes. Each bound cell loads its picture
 * and, on tap, asks OnWordClickListener whether the choice was right, then fades the matching mark
 * in and out.
 */
package com.fenrorex.educate.children.curriculum.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.bean.ClassExamBean;

import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * ################ 课后小练习显示 图片 ################
 */
public class PictureAdapter extends BaseQuickAdapter<ClassExamBean.BodyBean.WordsBean, BaseViewHolder> {

    private List<ClassExamBean.BodyBean.WordsBean> words = new ArrayList<>();
    private Context context;
    private OnWordClickListener clickListener;

    public interface OnWordClickListener{
        /**
         * Returns true when the tapped word counts as correct, which selects the yes mark instead
         * of the no mark.
         */
        boolean onWordClick(ClassExamBean.BodyBean.WordsBean bean);
    }

    public PictureAdapter(Context context, OnWordClickListener clickListener){
        super();

        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.curriculum_item_exam;
    }

    @Override
    protected void convert(BaseViewHolder holder, ClassExamBean.BodyBean.WordsBean item) {
        convertWord(holder, item);
    }

    protected void convertWord(final BaseViewHolder holder, final ClassExamBean.BodyBean.WordsBean bean){

        ImageLoaderUtil.displayImage(context, bean.getWordPicture(), (ImageView)holder.getView(R.id.exam_iv_pic));

        // Setting the listener on every bind replaces the previous one, so a recycled cell always
        // reports its current bean.
        holder.getView(R.id.exam_rl_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored while DateUtil.isWithinInterval(2000L) returns true; 2000 is
                // also the length of the feedback animation below.
                if (DateUtil.isWithinInterval(2000L)) {
                    return;
                }

                if (null != clickListener) {
                    boolean isRight = clickListener.onWordClick(bean);

                    // Alpha runs from 0 to 1 and back to 0 over 2000 ms, so the mark ends hidden;
                    // nothing animates when no listener was given.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.getView(isRight ? R.id.exam_iv_yes : R.id.exam_iv_no), "alpha", 0, 1, 0);
                    objectAnimator.setDuration(2000);
                    objectAnimator.setInterpolator(new DecelerateInterpolator());
                    objectAnimator.start();
                }
            }
        });
    }

    /* --- 加载后，数据 start --- */
    public void setWords(List<ClassExamBean.BodyBean.WordsBean> words){
        this.words.clear();
        // A null list clears the words rather than failing.
        this.words.addAll(words == null ? new ArrayList<ClassExamBean.BodyBean.WordsBean>() : words);
        refreshData(this.words);
    }
    /* --- 加载后，数据 end --- */

}
