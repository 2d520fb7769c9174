/*
 * Lists the user's groups as sections, each a list of GroupEntity shown in its own nested
 * RecyclerView. GroupPresenter.searchGroup produces the sections and delivers them to
 * onSearchGroup, which fills the outer adapter or, for an empty result, shows an empty view and
 * the create button. Each section takes its title from its first group's room type and gets an
 * inner adapter that draws name, description and a nine-grid of member avatars and opens
 * GroupInfoActivity on tap. The list is reloaded from initData, when the fragment becomes visible,
 * and when an IdText event with an id other than 1 arrives on RxBus.
 */
package com.fenrorex.educate.message.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.holder.IdText;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.chat.adapter.NineGridImageAdapter;
import com.fenrorex.educate.message.chat.presenter.GroupPresenter;
import com.fenrorex.educate.message.chat.contract.IGroupContract;
import com.fenrorex.educate.message.ui.LinearDivider;
import com.fenrorex.educate.message.ui.NineGridImageView;

import educate.dosmono.common.activity.IMVPFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表的fragment
 */
public class GroupFragment extends IMVPFragment<GroupPresenter> implements IGroupContract.View {

    /**
     * Hidden at start and shown by onSearchGroup only for an empty result; opens
     * CreateGroupActivity.
     */
    private Button createButton;
    private RecyclerView groupRecycler;
    private BaseSingleAdapter<List<GroupEntity>> groupAdapter;
    /**
     * Dividers already added, keyed by outer adapter position, so at most one divider is created
     * per position even when a section row is bound again.
     */
    private SparseArray<LinearDivider> dividers;

    public static GroupFragment newInstance() {
        GroupFragment fragment = new GroupFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View initContextView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_fragment_goup, container, false);
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        // initView and initData both create the presenter if it is missing, so whichever runs
        // first builds it and the other reuses it.
        if (mPresenter == null) {
            mPresenter = new GroupPresenter(getContext(), this);
        }
        createButton = view.findViewById(R.id.group_btn_creat);
        groupRecycler = view.findViewById(R.id.group_rv);

        createButton.setVisibility(View.GONE);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateGroupActivity.start(getContext());
            }
        });
        dividers = new SparseArray<>();
        groupRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The outer adapter starts with no data; each of its items is one section.
        groupAdapter = new BaseSingleAdapter<List<GroupEntity>>(R.layout.item_group, null) {
            @Override
            public void convertCallback(BaseViewHolder helper, List<GroupEntity> item) {
                bindGroup(helper, item);
            }

            public void bindGroup(BaseViewHolder helper, final List<GroupEntity> item) {
                // Sections must not be empty since the title comes from item 0: roomType "1" gives
                // the created-by-me title, any other value the joined title.
                helper.setText(R.id.group_item_name, "1".equals(item.get(0).getRoomType()) ? "我创建的群" : "我加入的群");
                RecyclerView recyclerView = helper.getView(R.id.group_item_rv);
                recyclerView.setLayoutManager(new LinearLayoutManager(GroupFragment.this.getContext()));
                if (dividers.get(helper.getAdapterPosition()) == null) {
                    LinearDivider linearDivider = new LinearDivider(GroupFragment.this.getContext(), LinearLayoutManager.VERTICAL, R.color.teacher_divider_line);
                    dividers.put(helper.getAdapterPosition(), linearDivider);
                    recyclerView.addItemDecoration(linearDivider);
                }
                // A new inner adapter over the section's list is built on every bind.
                BaseSingleAdapter<GroupEntity> adapter = new BaseSingleAdapter<GroupEntity>(R.layout.item_search_group, item) {
                    @Override
                    public void convertCallback(BaseViewHolder helper, GroupEntity item) {
                        bindItem(helper, item);
                    }

                    public void bindItem(BaseViewHolder helper, GroupEntity item) {
                        // Null or empty names and descriptions show as empty text.
                        helper.setText(R.id.item_group_name, !TextUtils.isEmpty(item.getRoomName()) ? item.getRoomName() : "");
                        helper.setText(R.id.item_group_des, !TextUtils.isEmpty(item.getRoomDesc()) ? item.getRoomDesc() : "");
                        NineGridImageAdapter mAdapter = new NineGridImageAdapter();
                        NineGridImageView mNineGrid = helper.getView(R.id.img_logo);
                        mNineGrid.setAdapter(mAdapter);
                        List<String> icons = new ArrayList<>();
                        List<GroupMemberEntity> groupMembers = item.getGroupMembers();
                        // Without a member list one empty avatar string is passed, so the grid
                        // still gets one image entry.
                        if (groupMembers != null) {
                            for (GroupMemberEntity member : groupMembers) {
                                icons.add(member.getAvatar());
                            }
                        } else {
                            icons.add("");
                        }
                        mNineGrid.setImagesData(icons);
                    }
                };
                recyclerView.setAdapter(adapter);

                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // position indexes the same section list the inner adapter shows, captured
                        // here as the final item.
                        GroupEntity group = item.get(position);
                        // The room id is passed as a string, with an empty second argument.
                        GroupInfoActivity.start(GroupFragment.this.getContext(), group.getRoomid() + "", "");
                    }
                });
            }
        };
        groupRecycler.setAdapter(groupAdapter);

        // The subscription is added to the presenter's disposables and its events are handled on
        // the main thread.
        mPresenter.addDisposable(RxBus.getInstance().toObservable(IdText.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IdText>() {
                    @Override
                    public void accept(IdText idText) throws Exception {
                        refreshOnChange(idText);
                    }

                    public void refreshOnChange(IdText idText) {
                        if (idText.getId() != 1) {//除群公告外的变更都刷新群列表
                            mPresenter.searchGroup("", false);
                        }
                    }
                }));

    }

    @Override
    public void setupFragmentComponent() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (mPresenter == null) {
            mPresenter = new GroupPresenter(getContext(), this);
        }
        // The first load passes true; the refreshes elsewhere pass false.
        mPresenter.searchGroup("", true);
    }

    @Override
    public void onSearchGroup(List<List<GroupEntity>> groups) {
        if (getView() != null) {
            getView().requestLayout();
        }
        // Results that arrive before initView has built the adapter are dropped.
        if (groupAdapter != null) {
            // The create button is made visible for an empty result and hidden again by a later
            // non-empty result.
            if (groups.size() == 0) {
                groupAdapter.setEmptyView(getEmptyView("未加入任何群组", -1, true));
                // setNewData(null) clears the old sections so that the empty view is shown.
                groupAdapter.setNewData(null);
                createButton.setVisibility(View.VISIBLE);
            } else {
                createButton.setVisibility(View.GONE);
                groupAdapter.replaceData(groups);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The presenter may not exist yet when this is called; the refresh is then skipped and
        // initData performs the first load.
        if (isVisibleToUser && mPresenter != null) {
            mPresenter.searchGroup("", false);
        }
    }
}
