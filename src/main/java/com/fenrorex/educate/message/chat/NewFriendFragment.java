/*
 * Lists incoming friend applications. initView creates the presenter, wires the two pull-refresh
 * callbacks, subscribes to MessageState events on RxBus so that each event re-fetches the list,
 * and builds the adapter. The presenter reports back through refresh, which swaps the list
 * contents and records whether the last page was reached. It also reports back through
 * agreeAddFriend, which redraws the row whose button was tapped. Each entity's source drives its
 * row: source 1 shows an agree button, and other values show a status text.
 */
package com.fenrorex.educate.message.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.holder.MessageState;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.chat.contract.INewFriendsContract;
import com.fenrorex.educate.message.chat.presenter.NewFriendsPresenter;
import com.fenrorex.educate.message.ui.LinearDivider;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.c;
import com.scwang.smartrefresh.layout.d.d;

import educate.dosmono.common.activity.IMVPFragment;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageLoaderUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 新的朋友页面
 */

public class NewFriendFragment extends IMVPFragment<NewFriendsPresenter> implements BaseQuickAdapter.RequestLoadMoreListener, INewFriendsContract.View {

    private RecyclerView recyclerView;
    private BaseSingleAdapter<UserEntity> adapter;
    /**
     * Null until the first refresh. After that, this same list is the one the adapter holds, and
     * later refreshes change it in place.
     */
    private List<UserEntity> friends;
    private boolean isLastPage;
    /**
     * Row whose right-hand button was tapped last, read by agreeAddFriend. A second tap before the
     * reply replaces it.
     */
    private int clickedPosition;
    private j refreshLayout;
    /**
     * Reloaded on every bind and indexed by source minus one.
     */
    private String[] statusArray;

    public static NewFriendFragment newInstance() {
        NewFriendFragment fragment = new NewFriendFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View initContextView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_fragment_newfriend, container, false);
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        // The presenter must exist here, because the RxBus subscription below is registered
        // through addDisposable.
        mPresenter = new NewFriendsPresenter(getContext(), NewFriendFragment.this);

        recyclerView = view.findViewById(R.id.new_friends_rv);
        refreshLayout = (j) view.findViewById(R.id.refreshLayout);
        // One callback calls loadFirstPage, and the other re-runs initData, which calls
        // getNewFriends(false).
        refreshLayout.b((c) new d() {
            @Override
            public void b(j refreshLayout) {
                mPresenter.loadFirstPage();
            }

            @Override
            public void a(j refreshLayout) {
                initData(null);
            }
        });

        //收到消息状态事件时，重新获取新朋友列表
        mPresenter.addDisposable(RxBus.getInstance().toObservable(MessageState.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onMessageState((MessageState) o);
            }

            public void onMessageState(MessageState messageState) {
                mPresenter.getNewFriends(false);
            }
        }));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new LinearDivider(getContext(), 1, R.color.teacher_divider_line));
        // friends is normally still null here, so the adapter starts empty until refresh calls
        // setNewData.
        adapter = new BaseSingleAdapter(R.layout.message_item_contacts, friends) {
            @Override
            public void convertCallback(BaseViewHolder helper, Object item) {
                UserEntity entity = (UserEntity) item;
                bindContact(helper, entity);
            }

            public void bindContact(BaseViewHolder helper, UserEntity entity) {
                // A null or empty nickname or reason is shown as "".
                helper.setText(R.id.contacts_tv_name, TextUtils.isEmpty(entity.getNickname())?"":entity.getNickname());
                helper.setText(R.id.contacts_tv_intro,TextUtils.isEmpty(entity.getReason())?"":entity.getReason() );

                ImageView imgSex = helper.getView(R.id.contacts_img_sex);
                // Only a sex of "1" gets the male icon, and any other value, including null, gets
                // the female icon.
                imgSex.setBackgroundResource(("1".equals(entity.getSex()) ? R.mipmap.icon_sex_male : R.mipmap.icon_sex_female));
                ImageView imageView = helper.getView(R.id.contacts_img_head);

                ImageLoaderUtil.displayRoundedCornersImage(mContext, entity.getAvatar(),imageView, DimenUtils.dp2px(mContext, 6.0F), 0, DimenUtils.dp2px(mContext, 48.0F), DimenUtils.dp2px(mContext, 48.0F));

                //按状态显示对应文字
                statusArray = getResources().getStringArray(R.array.add_friend_status);
                TextView textView = helper.getView(R.id.contacts_tv_right);

                textView.setVisibility(View.VISIBLE);
                // source is expected to lie between 1 and the array length. For example, source 3
                // shows statusArray[2], while source 1 shows statusArray[0] and the next line
                // replaces it with the agree text.
                textView.setText(statusArray[entity.getSource() - 1]);
                if (entity.getSource() == 1) {
                    textView.setText(mContext.getString(R.string.message_agree));
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    textView.setBackgroundResource(R.drawable.bt_bg_round_exit);
                    textView.setEnabled(true);
                } else {
                    textView.setTextColor(ContextCompat.getColor(NewFriendFragment.this.getContext(), R.color.teacher_orange_sub));
                    textView.setBackgroundResource(R.color.transparent);
                }
                // Registering the child click is what routes taps on the status text to
                // onItemChildClick.
                helper.addOnClickListener(R.id.contacts_tv_right);
            }
        };
        adapter.setEmptyView(getEmptyView("还没有新朋友", -1, true));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //跳转到陌生人资料信息页面
                FriendInfoActivity.start(getContext(), "" + toUserBean(friends.get(position)).getMonoid());
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the adapter's data, and only a pending entry (source 1) sends an
                // agree request. The position is saved first so that agreeAddFriend can redraw
                // that row.
                UserEntity friendEntity = NewFriendFragment.this.adapter.getData().get(position);
                int status = friendEntity.getSource();
                clickedPosition = position;
                if (status == 1) {
                    //同意添加好友
                    mPresenter.agreeAddFriend(getUserEntity().getMonoId(), friendEntity, "", "");
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setupFragmentComponent() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (mPresenter == null) {
            mPresenter = new NewFriendsPresenter(getContext(), this);
        }
        mPresenter.getNewFriends(false);
    }

    @Override
    public void onLoadMoreRequested() {
        // The isLastPage flag set by refresh stops further requests once the last page has
        // arrived.
        if (!isLastPage) {
            mPresenter.loadFirstPage();
        }
    }


    @Override
    public void refresh(List<UserEntity> friends, boolean isLastPage) {
        if (getView() != null)
            getView().requestLayout();
        refreshLayout.c(200, true);

        // The first result creates the list and gives it to the adapter. Later results clear and
        // refill that same list, so the adapter's reference stays valid and a full notify is
        // enough.
        if (this.friends == null) {
            this.friends = new ArrayList<>();
            this.friends.addAll(friends);
            adapter.setNewData(this.friends);
        } else {
            this.friends.clear();
            this.friends.addAll(friends);
            adapter.notifyDataSetChanged();
        }

        // Kept for onLoadMoreRequested.
        this.isLastPage = isLastPage;
        if (isLastPage) {
            refreshLayout.m();
        }

    }

    /**
     * 同意添加好友
     */
    @Override
    public void agreeAddFriend() {
        // Redraws only the row saved in clickedPosition, so bindContact reads that entity's source
        // again.
        adapter.notifyItemChanged(clickedPosition);
    }

    /**
     * 将UserEntity转换为UserBean
     */
    private UserBean toUserBean(UserEntity entity) {
        UserBean userBean = new UserBean();
        userBean.setUsername(entity.getUsername() + "@");
        userBean.setMonoid(entity.getMonoid());
        userBean.setAvatar(entity.getAvatar());
        userBean.setNickname(entity.getNickname());
        userBean.setSex(entity.getSex());
        userBean.setIntro(entity.getIntro());
        userBean.setRelationship(entity.getRelationship());
        userBean.setAdr(entity.getAdr());
        userBean.setBirthdate(entity.getBirthdate());
        userBean.setCreationDate(entity.getCreationDate());
        userBean.setMemoname(entity.getMemoname());
        userBean.setSource(entity.getSource());
        return userBean;
    }
}
