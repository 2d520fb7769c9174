/*
 * Shows a group's detail screen for the room id and inviter passed in the intent extras. Each
 * onResume asks the presenter for the group by roomId. The result arrives in getGroupInfoSuccess,
 * whose bindGroupInfo fills the text rows and asks for the member heads and the user's group card.
 * Those come back through dealFriendsSuccess and onGetMyGroupName, and setBottomBar sets up the
 * bottom action. The row click listeners pass the groupBean field on to other screens. An RxBus
 * subscription on IdText events closes the screen and is disposed in onDestroy.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.holder.IdText;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.chat.adapter.NineGridImageAdapter;
import com.fenrorex.educate.message.chat.presenter.GroupInfoPresenter;
import com.fenrorex.educate.message.chat.contract.IGroupInfoContract;
import com.fenrorex.educate.message.ui.NineGridImageView;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.widget.textview.StrokeTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoActivity extends IMVPActivity<GroupInfoPresenter> implements IGroupInfoContract.View {
    private LinearLayout memberLayout, manageLayout, myNameLayout;
    private AppBarLayout appBarLayout;
    private NineGridImageView avatarGrid;
    private LinearLayout qrCodeLayout, bottomLayout;
    /**
     * Starts as an empty string, but initData can replace it with null if the extras lack
     * "extra_inviter".
     */
    private String inviter = "";
    /**
     * Stays null until the first getGroupInfoSuccess, so any row click before that passes null to
     * the next screen.
     */
    private GroupBean groupBean;
    private TextView memberCountView, groupNameView, groupIdView, myNameView, introView;
    private ImageView backButton, bottomIcon;
    private TextView moreButton;
    private StrokeTextView titleView;
    private RecyclerView headList;
    private Button bottomButton;
    /**
     * Holds the last value given to setBottomBar; it is 0 until then, which the toolbar's more
     * button treats like any value other than 1.
     */
    private int bottomType;
    private String roomId;
    private Disposable subscription;


    /**
     * The two extra keys must match the ones read in initData, or roomId and inviter stay unset.
     */
    public static void start(Context context, String roomId, String inviter) {
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra("extra_room_id", roomId);
        intent.putExtra("extra_inviter", inviter);
        context.startActivity(intent);
    }

    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.activity_group_info;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_group_info;
    }

    @Override
    public void setupActivityComponent() {
        bottomLayout = findViewById(R.id.ll_group_bottom);
        myNameLayout = findViewById(R.id.ll_group_myname);
        manageLayout = findViewById(R.id.ll_group_manage);
        memberLayout = findViewById(R.id.ll_group_member);
        qrCodeLayout = findViewById(R.id.ll_group_qrcode);
        bottomButton = findViewById(R.id.btn_group_buttom);
        bottomIcon = findViewById(R.id.iv_group_bottom);
        introView = findViewById(R.id.tv_group_intro);
        headList = findViewById(R.id.rv_group_head);
        memberCountView = findViewById(R.id.tv_group_qty);
        myNameView = findViewById(R.id.tv_group_myname);
        groupIdView = findViewById(R.id.tv_group_id);
        groupNameView = findViewById(R.id.tv_group_name);
        appBarLayout = findViewById(R.id.abl_user);
        avatarGrid = findViewById(R.id.iv_group_avatar);
        // Listens for IdText events on the main thread; only ids 5 and 6 react, by showing the
        // event text and closing this screen.
        subscription = RxBus.getInstance()
                .toObservable(IdText.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleEvent((IdText) o);
                    }

                    public void handleEvent(IdText idText) {
                        if (idText.getId() == 5 || idText.getId() == 6) {
                            showMessage(idText.getText());
                            finish();
                        }
                    }
                });


        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupMembersActivity.start(GroupInfoActivity.this, groupBean, 1);
            }
        });
        manageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupManageActivity.start(GroupInfoActivity.this, groupBean);
            }
        });
        myNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyNameActivity.startForGroup(GroupInfoActivity.this, groupBean, myNameView.getText().toString().trim(), 2);
            }
        });
        qrCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowQRCodeActivity.start(GroupInfoActivity.this, groupBean);
            }
        });
    }

    @Override
    public void initData(Bundle bundle) {
        // Only reads the extras here; the actual fetch happens in onResume once roomId is known.
        Bundle bundle1 = getIntent().getExtras();
        if (bundle1 != null) {
            roomId = bundle1.getString("extra_room_id");
            inviter = bundle1.getString("extra_inviter");
        }
    }

    @Override
    public void getGroupInfoSuccess(GroupBean groupBean) {
        this.groupBean = groupBean;
        bindGroupInfo();
    }

    @Override
    public void dealFriendsSuccess(List<GroupBean.MemberfriendsBean> memberfriendsBeans) {
        // Six heads per row; a new layout manager and adapter are built on every call, so each
        // reload replaces the previous list.
        headList.setLayoutManager(new GridLayoutManager(this, 6));
        BaseSingleAdapter headAdapter = new BaseSingleAdapter<GroupBean.MemberfriendsBean>(R.layout.item_groupinfo_head, memberfriendsBeans) {
            @Override
            public void convertCallback(BaseViewHolder viewHolder, GroupBean.MemberfriendsBean memberfriendsBean) {
                convertHead(viewHolder, memberfriendsBean);
            }

            public void convertHead(BaseViewHolder viewHolder, GroupBean.MemberfriendsBean memberfriendsBean) {
                ImageView headView = viewHolder.getView(R.id.item_group_head);
                // a monoid of "-1" marks the add-member placeholder item
                if ("-1".equalsIgnoreCase(memberfriendsBean.getMonoid())) {
                    headView.setImageResource(R.drawable.nav_icon_addbig);
                } else {
                    // Members other than the placeholder get their avatar with 6dp rounded
                    // corners, sized at 48dp by 48dp.
                    ImageLoaderUtil.displayRoundedCornersImage(mContext, memberfriendsBean.getAvatar(), headView, DimenUtils.dpToPx(mContext, 6f), 0, DimenUtils.dpToPx(mContext, 48), DimenUtils.dpToPx(mContext, 48));
                }
            }
        };
        headList.setAdapter(headAdapter);
        headAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the placeholder item reacts to a tap, by opening friend selection for this
                // group; ordinary heads do nothing.
                if ("-1".equalsIgnoreCase(((List<GroupBean.MemberfriendsBean>) headAdapter.getData()).get(position).getMonoid())) {
                    SelectFriendsActivity.start(GroupInfoActivity.this, groupBean);
                }
            }
        });

        NineGridImageAdapter nineGridImageAdapter = new NineGridImageAdapter();
        avatarGrid.setAdapter(nineGridImageAdapter);
        // The nine-grid group avatar skips the placeholder, so a list of the placeholder plus 4
        // members yields 4 images; a null list leaves the grid with an empty adapter.
        if (memberfriendsBeans != null) {
            List<String> avatars = new ArrayList<>();
            for (GroupBean.MemberfriendsBean bean : memberfriendsBeans) {
                if (!"-1".equalsIgnoreCase(bean.getMonoid()))
                    avatars.add(bean.getAvatar());
            }
            avatarGrid.setImagesData(avatars);
        }
    }

    @Override
    public void onGetMyGroupName(String name, boolean isSelf) {
        if (isSelf) {
            myNameLayout.setVisibility(View.VISIBLE);
            // An empty or null card name shows the "not set" string instead of a blank row.
            myNameView.setText(TextUtils.isEmpty(name) ? getString(R.string.message_not_set) : name);
        } else {
            myNameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBottomBar(final int type) {
        bottomType = type;
        // Type 3 hides the toolbar's more button and shows the add-group action; every other type
        // shows the enter-chat action.
        if (bottomType == 3) {
            moreButton.setVisibility(View.GONE);
            bottomIcon.setImageResource(R.mipmap.icon_add);
            bottomButton.setText(R.string.message_group_add_group);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            bottomIcon.setImageResource(R.mipmap.icon_send_meaasge);
            bottomButton.setText(R.string.message_enter_groupchat);
        }

        // The listener uses the captured type, not the field, so it keeps the value from this
        // call. Type 3 sends an apply request with the inviter; any other type joins the chat and
        // closes this screen.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 3) {
                    mPresenter.applyGroup(inviter);
                } else {
                    mPresenter.joinGroupChat();
                    finish();
                }
            }
        });
    }

    /**
     * 绑定群信息
     */
    private void bindGroupInfo() {
        //获取群头像，群员头像，群信息
        mPresenter.getFriends();
        //获取群名片
        mPresenter.getMyGroupName(getUserEntity().getMonoId());
        // Needs groupBean to be non-null, which getGroupInfoSuccess guarantees by assigning it
        // just before calling here.
        groupNameView.setText(groupBean.getRoomname());
        groupIdView.setText(groupBean.getRoomid());
        // The count is shown with the "人" suffix appended, e.g. 12 becomes "12人".
        memberCountView.setText(groupBean.getMembercount() + "人");
        introView.setText(groupBean.getRoomdescription());
        // The manage row is shown only when the group type is exactly "1".
        manageLayout.setVisibility("1".equals(groupBean.getType()) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops RxBus events from calling finish and showMessage on a destroyed
        // activity.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    @Override
    protected void initToolbar(int resId) {
        // When the layout has no toolbar, backButton and moreButton stay null.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            initImmersionBar(toolbar);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            backButton = toolbar.findViewById(R.id.img_group_back);
            moreButton = toolbar.findViewById(R.id.tv_group_more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes 3 only when bottomType is 1, and 2 otherwise, including type 3 and
                    // the unset value 0.
                    MoreOperateActivity.launch(GroupInfoActivity.this, roomId, bottomType == 1 ? 3 : 2);
                }
            });
            titleView = toolbar.findViewById(R.id.titleBar);
            setTitle(getString(R.string.message_group_info));
            // The back icon comes from the resource id that the base class passes in.
            backButton.setImageResource(resId);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is created lazily here, and the group info is requested again on every
        // resume. Returning from a child screen therefore reloads the data.
        if (mPresenter == null) {
            mPresenter = new GroupInfoPresenter(this, this);
        }
        mPresenter.getGroupInfo(roomId);
    }
}
