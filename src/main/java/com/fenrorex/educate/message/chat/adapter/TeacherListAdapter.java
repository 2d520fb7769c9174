/*
 * Binds one teacher per row. The avatar is made greyscale when the teacher is offline. The service
 * account gets a fixed icon and no gender, like button or status label. Other teachers get a
 * loaded avatar, a like toggle, a star rating and a coloured status label. Because rows are
 * recycled, each branch that shows or sets up a view has a matching branch that resets it, so a
 * row never keeps another teacher's state.
 */
package com.fenrorex.educate.message.chat.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.educate.message.R;

import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;

public class TeacherListAdapter extends BaseQuickAdapter {

    /**
     * Indexed by the status chain in bindItem: state 2 uses index 0, state 3 uses 1, state 4 uses
     * 2 and state 0 uses 3.
     */
    private int[] statusBackgrounds = new int[]{
            R.drawable.teacher_shape_type_green, R.drawable.teacher_shape_type_orange, R.drawable.teacher_shape_type_red, R.drawable.teacher_shape_type_gray
    };
    /**
     * Taken lazily from the first avatar view that is bound, then reused for image loading and dp
     * conversion.
     */
    private Context context;

    /**
     * Checked on each like tap, so taps do nothing while it is null.
     */
    private OnLikeClickListener clickListener;

    public interface OnLikeClickListener {
        void onLikeClick(TeacherEntity entity);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.teacher_item_teacher;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (TeacherEntity) item);
    }


    protected void bindItem(BaseViewHolder helper, TeacherEntity entity) {
        ImageView head = helper.getView(R.id.teacher_iv_head_t);
        if (!TeacherHelper.checkOnLine(entity.getOnLineState())) {
            // grey out the avatar of offline teachers
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns the avatar greyscale.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            head.setColorFilter(filter);
        } else {
            // Clearing the filter matters because a recycled row may still hold the grey filter
            // from an offline teacher.
            head.setColorFilter(null);
        }

        if (TeacherHelper.isService(entity)) {
            head.setImageResource(R.mipmap.nav_ic_monkey);
            helper.setGone(R.id.teacher_iv_gender_t, false);
        } else {
            if (context == null) {
                context = head.getContext();
            }
            // The corner radius is 6 dp converted to pixels for the current device.
            ImageLoaderUtil.displayRoundedCornersImage(context, entity.getHead(), head, DimenUtils.dpToPx(context, 6), 0);
            // Passing true shows the gender icon again, undoing the false set for a service
            // account if this row was recycled from one.
            helper.setGone(R.id.teacher_iv_gender_t, true)
                    .setEnable(R.id.teacher_iv_gender_t, TeacherHelper.isMan(entity));
        }

        helper.setText(R.id.teacher_tv_name_t, TeacherHelper.getUserName(entity))
                .setText(R.id.teacher_tv_impress_t, TeacherHelper.getImpression(entity));
        helper.addOnClickListener(R.id.teacher_rl_content_t);


        RelativeLayout rl_like = helper.getView(R.id.teacher_rl_like_t);
        if (!TeacherHelper.isService(entity)) {
            rl_like.setVisibility(View.VISIBLE);
            helper.setImageResource(R.id.teacher_iv_like_t, TeacherHelper.isCollect(entity.getCollection()) ?
                    R.mipmap.ic_collection : R.mipmap.ic_uncollection);


            // A new listener is attached on every bind, so a recycled row reports the teacher it
            // now shows rather than the one it first showed.
            rl_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onLikeClick(entity);
                }
            });
        } else {
            // INVISIBLE keeps the like area's space reserved. Removing the listener stops a
            // service row from reporting likes.
            rl_like.setVisibility(View.INVISIBLE);
            rl_like.setOnClickListener(null);
        }


        // The star count and the rating get the same value, so every shown star is filled: 4 gives
        // four full stars, and 0 or below hides the bar.
        if (entity.getComprehensiveStar() > 0) {
            RatingBar ratingBar = helper.getView(R.id.teacher_ratingBar_t);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setNumStars(entity.getComprehensiveStar());
            ratingBar.setRating(entity.getComprehensiveStar());
        } else {
            helper.setGone(R.id.teacher_ratingBar_t, false);
        }


        // Service accounts never show a label. Otherwise raw states 0, 2, 3 and 4 each pick a text
        // and a background, and any other value, such as 1, hides the label.
        if (TeacherHelper.isService(entity)) {
            helper.setGone(R.id.teacher_tv_type_t, false);
        } else if (entity.getOnLineState() == 0) {
            helper.setGone(R.id.teacher_tv_type_t, true)
                    .setText(R.id.teacher_tv_type_t, R.string.teacher_type_offline)
                    .setBackgroundRes(R.id.teacher_tv_type_t, statusBackgrounds[3]);
        } else if (2 == entity.getOnLineState()) {
            helper.setGone(R.id.teacher_tv_type_t, true)
                    .setText(R.id.teacher_tv_type_t, R.string.teacher_type_leisure)
                    .setBackgroundRes(R.id.teacher_tv_type_t, statusBackgrounds[0]);
        } else if (3 == entity.getOnLineState()) {
            helper.setGone(R.id.teacher_tv_type_t, true)
                    .setText(R.id.teacher_tv_type_t, R.string.teacher_type_busy)
                    .setBackgroundRes(R.id.teacher_tv_type_t, statusBackgrounds[1]);
        } else if (4 == entity.getOnLineState()) {
            helper.setGone(R.id.teacher_tv_type_t, true)
                    .setText(R.id.teacher_tv_type_t, R.string.teacher_type_busyness)
                    .setBackgroundRes(R.id.teacher_tv_type_t, statusBackgrounds[2]);
        } else {
            helper.setGone(R.id.teacher_tv_type_t, false);
        }
    }
}
