/*
 * Shared binding for one learning-circle post in a multi-type RecyclerView. convert casts each
 * item to LearnCiecleBean, and bindItem fills in three parts in order: the header (text, author or
 * date, delete button), the praise and review section, and the issue button. Subclasses supply
 * viewType and layout and may extend bindItem to bind media; the base returns 0 for both. The
 * provider holds the context, a display mode, the logged-in user and an ActionListener. The user
 * decides who may delete a post, and the listener receives issue clicks and review clicks by
 * position. Clicks on delete, show-all, praise and review are registered with the holder, so the
 * adapter's child-click handling receives them.
 */
package com.fenrorex.educate.message.circle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.circle.entity.LearnCircleResponse;
import com.lqr.emoji.MoonUtils;

import educate.fenrorex.common.entity.UserEntity;
import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.util.ImageLoaderUtil;

import java.util.List;

public abstract class BaseLearnCircleProvider extends BaseItemProvider{

    /**
     * Public so that subclasses can build layout managers with it.
     */
    public Context context;
    private List<LearnCircleResponse.LearnCiecleBean> beans;
    /**
     * Mode 1 turns the header into a date heading with no avatar; any other value shows author
     * details.
     */
    public int mode;
    /**
     * Logged-in user, compared with each post's author to decide whether the delete button shows;
     * it must be non-null whenever a post has an author.
     */
    private UserEntity user;
    private final ActionListener listener;

    @Override
    public void convert(BaseViewHolder holder, Object o, int position) {
        // Every item sent to this provider must be a LearnCiecleBean; any other type makes the
        // cast throw.
        bindItem(holder, (LearnCircleResponse.LearnCiecleBean) o, position);
    }

    public BaseLearnCircleProvider(Context context, int mode, UserEntity user, ActionListener listener, List<LearnCircleResponse.LearnCiecleBean> beans) {
        this.beans = beans;
        this.context = context;
        this.user = user;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public int viewType() {
        // Subclasses return the real type. LearnCircleAdapter.resolveViewType only yields 1, 2 or
        // 3, so 0 matches none of them.
        return 0;
    }

    @Override
    public int layout() {
        return 0;
    }

    /**
     * position is the post's position passed to bindItem; reviewIndex is the review's position
     * within that post's review list.
     */
    public interface ActionListener {
        void onIssueClick(int position);
        void onReviewClick(int position, int reviewIndex);
    }



    public void bindItem(BaseViewHolder holder, LearnCircleResponse.LearnCiecleBean item,
                         int position) {
        bindHeader(holder, item);
        bindPraiseAndReviews(holder, item, position);
        bindIssueButton(holder, item, position);
    }

    private void bindIssueButton(BaseViewHolder holder, LearnCircleResponse.LearnCiecleBean item, int position) {
       View rcv_issue =  holder.getView(R.id.rcv_lc_issue);
        // The issue button is hidden exactly when the reviews are folded, matching the reviews
        // block that bindPraiseAndReviews hides.
        rcv_issue.setVisibility(item.isFoldReviews() ?View.GONE:View.VISIBLE);
        rcv_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, not read again at click time.
                listener.onIssueClick(position);
            }
        });

    }

    /**
     * 头部信息
     */
    private void bindHeader(BaseViewHolder holder, LearnCircleResponse.LearnCiecleBean item) {
        // createTime must be a numeric string; a null or non-numeric value makes parseLong throw
        // NumberFormatException before any view is bound.
        Long createTime = Long.parseLong(item.getCreateTime());
        TextView tv_content = holder.getView(R.id.tv_lc_content);
        TextView tv_create_time = holder.getView(R.id.tv_lc_create_time);
        TextView tv_name = holder.getView(R.id.tv_lc_name);
        TextView tv_show_all = holder.getView(R.id.tv_lc_show_all);
        TextView tv_delete = holder.getView(R.id.tv_lc_delete);
        holder.addOnClickListener(R.id.tv_lc_delete);
        holder.addOnClickListener(R.id.tv_lc_show_all);
        if (!TextUtils.isEmpty(item.getContents())) {
            // A folded post is capped at six lines with an ellipsis, and the toggle reads 全文. An
            // unfolded post shows every line, and the toggle reads 收起. Flipping isFoldContents and
            // rebinding switches between the two.
            if (item.isFoldContents()) {
                tv_content.setEllipsize(TextUtils.TruncateAt.END);
                tv_content.setMaxLines(6);
                tv_show_all.setText("全文");
            } else {
                tv_content.setEllipsize(null);
                tv_content.setSingleLine(false);
                tv_show_all.setText("收起");
            }
            // The line count is only known after layout, so it is read in a one-shot pre-draw
            // listener that removes itself. The toggle shows once the text reaches six lines: 5
            // lines hide it, 6 or more show it. Returning false cancels this frame so the next
            // pass draws the new visibility.
            tv_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
                    tv_show_all.setVisibility(tv_content.getLineCount() >= 6 ? View.VISIBLE : View.GONE);
                    return false;
                }
            });
            MoonUtils.identifyFaceExpression(context, tv_content, item.getContents(), 0);
        } else {
            tv_show_all.setVisibility(View.GONE);
        }

        tv_content.setVisibility(TextUtils.isEmpty(item.getContents()) ? View.GONE : View.VISIBLE);
        // Delete shows only when the post has an author and that author's monoid, converted to a
        // string, equals the logged-in user's monoId. For example, author 1234 and user "1234"
        // match.
        tv_delete.setVisibility(item.getUser() != null && user.getMonoId().equals(String.valueOf(item.getUser().getMonoid())) ? View.VISIBLE : View.GONE);
        ImageView iv_head = holder.getView(R.id.iv_lc_head);
        com.fenrorex.asmack.entity.UserEntity userEntity = item.getUser();
        // In mode 1, the formatted time becomes the title at 22sp, and the avatar and time views
        // are hidden. Other modes show the nickname at 17sp with avatar and time, but only when
        // the post has an author.
        if (mode != 1) {
            if (userEntity != null) {
                iv_head.setVisibility(View.VISIBLE);
                tv_create_time.setVisibility(View.VISIBLE);
                tv_create_time.setText(DateUtil.formatTime(createTime));
                String name = TextUtils.isEmpty(userEntity.getNickname()) ? "" : userEntity.getNickname();
                tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
                tv_name.setText(name);
                ImageLoaderUtil.displayRoundedCornersImage(context, userEntity.getAvatar(), iv_head, 5, 0);
            }
        } else {
            iv_head.setVisibility(View.GONE);
            tv_create_time.setVisibility(View.GONE);
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            tv_name.setText(DateUtil.formatTime(createTime));

        }
    }

    /**
     * 赞和评论
     */
    private void bindPraiseAndReviews(BaseViewHolder holder, LearnCircleResponse.LearnCiecleBean item, int position) {
        // Counts are turned into strings because setText with a bare int would be read as a
        // resource id.
        holder.setText(R.id.tv_lc_review_count, item.getReviewCount() + "");
        holder.setText(R.id.tv_lc_praise_count, item.getPraiseCount() + "");
        holder.addOnClickListener(R.id.ll_lc_praise);
        holder.addOnClickListener(R.id.ll_lc_review);
        ImageView praiseImageView = holder.getView(R.id.iv_lc_praise);
        LinearLayout ll_reviews = holder.getView(R.id.ll_lc_reviews);
        LinearLayout ll_pariseList =  holder.getView(R.id.ll_lc_praises);
        RecyclerView rcv_praiseMembers = holder.getView(R.id.rcv_lc_praises);
        RecyclerView rcv_reviewMembers = holder.getView(R.id.rcv_lc_reviews);

        // Reviews show only when the list is non-empty and not folded; a null list and an empty
        // list both hide the block.
        if (item.getReviewList()!=null&&item.getReviewList().size()>0){
            if(item.isFoldReviews()){
                ll_reviews.setVisibility(View.GONE);
            }else {
                ll_reviews.setVisibility(View.VISIBLE);
            }
        }else {
            ll_reviews.setVisibility(View.GONE);
        }

        if(item.getPraiseUserList()!=null&&item.getPraiseUserList().size()>0) {
            ll_pariseList.setVisibility(View.VISIBLE);
        }else {
            ll_pariseList.setVisibility(View.GONE);
        }


        // Only the value 1 selects the praised icon; any other value shows the normal icon.
        praiseImageView.setImageResource(item.getIsPraise() == 1 ? R.mipmap.lc_ic_praised :
                R.mipmap.lc_ic_praise_normal);

        // A new layout manager and adapter are set on every bind, so a recycled row never keeps
        // another post's avatars or reviews. Praise avatars are laid out seven per row.
        GridLayoutManager manager = new GridLayoutManager(context,7);
        rcv_praiseMembers.setLayoutManager(manager);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rcv_reviewMembers.setLayoutManager(linearLayoutManager);

        rcv_praiseMembers.setAdapter(new BaseSingleAdapter(R.layout.item_lc_image_avataritem,item.getPraiseUserList()) {

            @Override
            public void convertCallback(BaseViewHolder holder, Object o) {
                 bindAvatar(holder, (com.fenrorex.asmack.entity.UserEntity) o);
            }

            public void bindAvatar(BaseViewHolder holder, com.fenrorex.asmack.entity.UserEntity user) {
                ImageView iv_image = holder.getView(R.id.item_lc_avatar);
                ImageLoaderUtil.displayRoundedCornersImage(mContext, user.getAvatar(), iv_image,10, 0,40,40);

            }

        });

        rcv_reviewMembers.setAdapter(new BaseSingleAdapter(R.layout.item_lc_review,item.getReviewList()) {

             @Override
            public void convertCallback(BaseViewHolder holder, Object o) {
                 bindReview(holder, (LearnCircleResponse.LearnCiecleBean.ReviewListBean) o);
            }

            public void bindReview(BaseViewHolder holder,
                                          LearnCircleResponse.LearnCiecleBean.ReviewListBean taurum) {
                // The review's name and avatar come from getPraiseUser(), so each review must
                // carry that user object.
                holder.setText(R.id.review_name, taurum.getPraiseUser().getNickname());
                holder.setText(R.id.review_time,  DateUtil.formatTime(Long.parseLong(taurum.getCreateTime())));
                TextView tv_CommentContent = holder.getView(R.id.review_content);
                // rOperating 2 renders a reply: the text becomes 回复, then the target nickname, a
                // colon and the content. The nickname is first set to "" when empty so its length
                // can be taken. A span from index 2, just after the two-character prefix, to 2
                // plus the nickname length colours it; for example, nickname "Amy" colours
                // characters 2 to 5.
                if(taurum.getrOperating()==2) {
                    holder.setText(R.id.review_name, taurum.getPraiseUser().getNickname());
                    taurum.setReviewNickname(TextUtils.isEmpty(taurum.getReviewNickname()) ? "" : taurum.getReviewNickname());
                   String content =  "回复"+taurum.getReviewNickname()+":"+taurum.getrContents();
                    MoonUtils.identifyFaceExpression(mContext, tv_CommentContent, content, 0);
                    SpannableString spannableString = new SpannableString(tv_CommentContent.getText());
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff9994c")),
                            2, taurum.getReviewNickname().length()+2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_CommentContent.setText(spannableString);
                }else{
                    holder.setText(R.id.review_name, taurum.getPraiseUser().getNickname());
                    holder.setText(R.id.review_content, taurum.getrContents());
                    MoonUtils.identifyFaceExpression(mContext, tv_CommentContent, taurum.getrContents(), 0);
                }
                ImageView iv_avatar = holder.getView(R.id.review_avatar);
                LinearLayout review = holder.getView(R.id.review);

                ImageLoaderUtil.displayRoundedCornersImage(mContext, taurum.getPraiseUser().getAvatar(), iv_avatar, 5, 0);

                review.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The review index is read with getAdapterPosition() at click time, so it
                        // is the review's current place in the nested list. The post index was
                        // captured at bind time.
                        listener.onReviewClick(position, holder.getAdapterPosition());
                    }

                });
            }
        });

    }


}
