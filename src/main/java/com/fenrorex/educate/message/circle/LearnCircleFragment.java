package com.fenrorex.educate.message.circle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenrorex.asmack.holder.CircleMessageHolder;
import com.fenrorex.asmack.entity.NewCircleMessageEntity;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.circle.adapter.BaseLearnCircleProvider;
import com.fenrorex.educate.message.circle.adapter.LearnCircleAdapter;
import com.fenrorex.educate.message.circle.presenter.LearnCirclePresenter;
import com.fenrorex.educate.message.circle.contract.ILearnCircleContract;
import com.fenrorex.educate.message.circle.entity.LearnCircleResponse;
import com.lqr.emoji.EmotionLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.d;
import com.yanyusong.y_divideritemdecoration.Y_DividerItemDecoration;
import com.yanyusong.y_divideritemdecoration.Y_Divider;
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder;

import educate.dosmono.common.activity.IMVPFragment;
import educate.fenrorex.common.entity.UserEntity;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.InputMethodUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Lists learn-circle posts for the type given to newInstance. One comment panel serves both
 * replies to a post and replies to a review, so the click handlers store the target in the fields
 * below until send is pressed.
 */
public class LearnCircleFragment extends IMVPFragment<LearnCirclePresenter> implements ILearnCircleContract.View {

    /**
     * Bundle key read back in initData. If there are no arguments, type stays 0.
     */
    private static final String ARGUMENT_TYPE = "ARGUMENT_TYPE";
    private RecyclerView recyclerView;
    private LearnCircleAdapter adapter;
    private j refreshLayout;
    private int type;
    private View commentPanel;
    private ImageView emojiButton;
    private EmotionLayout emotionLayout;
    private EditText commentInput;

    /**
     * Comment target, written by the last post or review click and read by the send button.
     */
    private int position;
    private LearnCircleResponse.LearnCiecleBean currentBean;
    private LearnCircleResponse.LearnCiecleBean.ReviewListBean currentReview;
    private boolean replyToPost;
    /**
     * True only from a pull-to-refresh until the next refresh() call. It decides whether the
     * delivered page replaces the list or is appended.
     */
    private boolean refreshing = false;

    public static LearnCircleFragment newInstance(int learnType) {
        LearnCircleFragment fragment = new LearnCircleFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_TYPE, learnType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refresh(List<LearnCircleResponse.LearnCiecleBean> list, boolean lastPage) {
        if (adapter == null) {
            adapter = new LearnCircleAdapter(getActivity(), type, getUserEntity(), new BaseLearnCircleProvider.ActionListener() {
                @Override
                public void onIssueClick(int position) {
                    // With replyToPost true, send passes comment type 1 and no review.
                    replyToPost = true;
                    LearnCircleFragment.this.position = position;
                    currentBean = adapter.getData().get(position);
                    // Each tap toggles the panel, so a second tap hides it. The target is stored
                    // before the toggle either way.
                    commentPanel.setVisibility(commentPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    if (commentPanel.getVisibility() == View.VISIBLE) {
                        commentInput.requestFocus();
                        commentInput.setHint("");
                        commentInput.setText("");
                        InputMethodUtil.openSoftKeyboard(getActivity(), commentInput);
                    }
                }

                @Override
                public void onReviewClick(int itemPosition, int reviewPosition) {
                    // With replyToPost false, send passes comment type 2 with this review.
                    currentReview = adapter.getData().get(itemPosition).getReviewList().get(reviewPosition);
                    position = itemPosition;
                    replyToPost = false;
                    currentBean = adapter.getData().get(itemPosition);
                    commentPanel.setVisibility(commentPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    if (commentPanel.getVisibility() == View.VISIBLE) {
                        commentInput.requestFocus();
                        commentInput.setHint("");
                        commentInput.setText("");
                        // The hint is cleared, then replaced with "reply to" plus the review's
                        // praise user nickname.
                        commentInput.setHint("回复 " + currentReview.getPraiseUser().getNickname());
                        InputMethodUtil.openSoftKeyboard(getActivity(), commentInput);
                    }
                }
            }, null);
            adapter.finishInitialize();
            recyclerView.setAdapter(adapter);
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Reads through the outer adapter field because the parameter shadows it.
                    LearnCircleResponse.LearnCiecleBean t = LearnCircleFragment.this.adapter.getData().get(position);
                    if (view.getId() == R.id.ll_lc_praise) {
                        mPresenter.clickPraise(t, position);
                    } else if (view.getId() == R.id.ll_lc_review) {
                        // Flips the fold flag and redraws everything through operateSuccess.
                        t.setFoldReviews(!t.isFoldReviews());
                        operateSuccess(position);
                    } else if (view.getId() == R.id.tv_lc_delete) {
                        mPresenter.deleteItem(t, position);
                    } else if (view.getId() == R.id.iv_lc_first_img) {
                        // Plays the first entry of the post's video list, so that list must not be
                        // empty when this view is tapped.
                        final VideoPlayerFragment playerFragment = VideoPlayerFragment.newInstance(LearnCircleFragment.this.adapter.getData().get(position).getVideos().get(0));
                        // getFragmentManager() is null while detached, and then the player is not
                        // shown.
                        if (null != getFragmentManager()) {
                            playerFragment.show(getFragmentManager(), "");
                        }
                    } else if (view.getId() == R.id.tv_lc_show_all) {
                        t.setFoldContents(!t.isFoldContents());
                        operateSuccess(position);
                    }
                }
            });
            // Data is set before the header is added and before binding.
            adapter.setNewData(list);
            if (lastPage) {
                refreshLayout.m();
            } else {
                refreshLayout.n();
            }
            // Type 2 gets no header and so no unread badge. haveNewMessage copes with unreadView
            // staying null.
            if (type != 2) {
                adapter.addHeaderView(createHeaderView());
            }
            // Requested once here on first load. Type 0 repeats it on every RxBus event (see
            // initData).
            mPresenter.getUnreadQty(getUserEntity().getMonoId());
            adapter.bindToRecyclerView(recyclerView);
            adapter.setEmptyView(getEmptyView("没有学习圈信息", -1, true));
        } else {
            if (lastPage) {
                refreshLayout.m();
            } else {
                refreshLayout.n();
            }
            // The refreshing flag is set by the pull listener. Without it the page counts as
            // load-more and is appended.
            if (refreshing) {
                refreshLayout.o();
                adapter.setNewData(list);
                // Reset so the next page appends again.
                refreshing = false;
            } else {
                adapter.addData(list);
            }
        }
    }

    private TextView unreadView;
    private ImageView avatarView, sexView;
    private TextView nameView, signView;

    /**
     * Header built from the current user. Its views are kept in fields so the unread badge can be
     * updated later.
     */
    private View createHeaderView() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_lc, null);
        avatarView = header.findViewById(R.id.iv_user_avatar);
        sexView = header.findViewById(R.id.iv_user_sex);
        nameView = header.findViewById(R.id.tv_user_name);
        signView = header.findViewById(R.id.tv_user_sign);
        unreadView = header.findViewById(R.id.tv_noread);
        // Hides the badge before opening the notice list.
        unreadView.setOnClickListener(v -> {
            if(type != 2) {
                unreadView.setVisibility(View.GONE);
                NewRevertActivity.start(getActivity());
            }
        });
        UserEntity userEntity = getUserEntity();
        ImageLoaderUtil.displayCircleImage(getActivity(), userEntity.getAvatarImg(), avatarView);
        // Gender 1 shows the male icon. Any other value shows the female one.
        sexView.setBackgroundResource(userEntity.getGender()==1 ? R.mipmap.icon_sex_male : R.mipmap.icon_sex_female);
        nameView.setText(userEntity.getNickName());
        signView.setText(userEntity.getIntro());
        return header;
    }

    @Override
    public void operateSuccess(int position) {
        // position is ignored, and the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deleteSuccess(int position) {
        adapter.getData().remove(position);
        // Adapter positions count header views, hence the header offset.
        adapter.notifyItemRemoved(position + adapter.getHeaderLayoutCount());
    }

    @Override
    public void haveNewMessage(List<NewCircleMessageEntity> messages) {
        // An empty list leaves the badge as it was. Example: 3 messages gives "3 条未读消息".
        if (messages.size() > 0) {
            if (null != unreadView) {
                unreadView.setVisibility(View.VISIBLE);
                unreadView.setText(String.format("%s 条未读消息", messages.size() + ""));
            }
        }
    }

    @Override
    public void commentSuccess(int position) {
        commentInput.setText("");
        commentPanel.setVisibility(View.GONE);
        emotionLayout.setVisibility(View.GONE);
        InputMethodUtil.closeSoftKeyboard(getActivity());
        recyclerView.scrollToPosition(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View initContextView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_learn_circle, viewGroup, false);
    }

    @Override
    public void initView(View contextView, @Nullable Bundle savedInstanceState) {
        recyclerView = contextView.findViewById(R.id.rcv_learn_circle_list);
        commentPanel = contextView.findViewById(R.id.bottom_comment);
        emotionLayout = contextView.findViewById(R.id.chat_emotionView);
        commentInput = contextView.findViewById(R.id.comment);
        View voiceButton = contextView.findViewById(R.id.change_inputmode);
        // Voice input is hidden, so only text and emoji are offered.
        voiceButton.setVisibility(View.GONE);
        // Tapping the input hides the emoji panel so it and the keyboard are not both open.
        commentInput.setOnClickListener(v -> {
            emotionLayout.setVisibility(View.GONE);
        });
        contextView.findViewById(R.id.send).setOnClickListener(v -> {
            // Type 1 is a reply to the post with a null review. Type 2 replies to currentReview.
            mPresenter.review(currentBean.getTId(), commentInput.getText().toString(),
                    replyToPost ? 1 : 2, replyToPost ? null : currentReview, position);
        });
        emojiButton = contextView.findViewById(R.id.show_emoji);
        emojiButton.setOnClickListener(v -> {
            // Switches between the emoji panel and the keyboard. The icon shows the mode a tap
            // would switch to.
            if (emotionLayout.getVisibility() == View.GONE) {
                emotionLayout.setVisibility(View.VISIBLE);
                emojiButton.setImageResource(R.mipmap.chat_details_keybord);
                InputMethodUtil.closeSoftKeyboard(getActivity());
            } else {
                emojiButton.setImageResource(R.mipmap.chat_details_emoji);
                emotionLayout.setVisibility(View.GONE);
                commentInput.requestFocus();
                InputMethodUtil.openSoftKeyboard(getActivity(), commentInput);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag or fling hides the panel, emoji panel and keyboard.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    commentPanel.setVisibility(View.GONE);
                    emotionLayout.setVisibility(View.GONE);
                    InputMethodUtil.closeSoftKeyboard(getActivity());
                }
            }
        });
        emotionLayout.setDelVisible(true);
        emotionLayout.attachEditText(commentInput);
        // refresh layout options
        refreshLayout = contextView.findViewById(R.id.refreshLayout);
        refreshLayout.k(true);
        refreshLayout.l(true);
        refreshLayout.j();
        refreshLayout.i(false);
        refreshLayout.j(false);
        refreshLayout.i(0);
        // b requests the next page. a reloads page 1 as a refresh.
        refreshLayout.b(new d() {
            @Override
            public void b(j refreshLayout) {
                mPresenter.loadMore(getUserEntity().getMonoId());
            }

            @Override
            public void a(j refreshLayout) {
                // Set before the request so refresh() replaces the list instead of appending.
                refreshing = true;
                mPresenter.getData(getUserEntity().getMonoId(), 1, type, false);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new Y_DividerItemDecoration(getActivity()) {
            @Override
            public Y_Divider getDivider(int i) {
                Y_DividerBuilder builder = new Y_DividerBuilder();
                if (i != 0) {
                    builder.setLeftSideLine(true, ContextCompat.getColor(getContext(), R.color.transparent), 10, 10, 10)
                            .setTopSideLine(true, ContextCompat.getColor(getContext(), R.color.transparent), 10, 0, 0)
                            .setRightSideLine(true, ContextCompat.getColor(getContext(), R.color.transparent), 10, 10, 10);
                }
                return builder.create();
            }
        });
    }

    @Override
    public void setupFragmentComponent() {
        mPresenter = new LearnCirclePresenter(getContext(), this);
    }

    @SuppressLint("CheckResult")
    @Override
    public void initData(Bundle savedInstanceState) {
        if (null != getArguments()) {
            // type keeps its default of 0 when there are no arguments.
            type = getArguments().getInt(ARGUMENT_TYPE);
        }
        // Only type 0 listens for circle message events, and each event re-queries the unread
        // count.
        if (type == 0) {
            mPresenter.addDisposable(RxBus.getInstance().toObservable(CircleMessageHolder.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(message -> {
                                if (null != mPresenter) {
                                    mPresenter.getUnreadQty(getUserEntity().getMonoId());
                                }
                            }
                    ));
        }

        // First load. Its result reaches refresh() while adapter is still null.
        mPresenter.getData(getUserEntity().getMonoId(), 1, type, true);
    }
}
