/*
 * Shows the user's chat groups in sections, one per inner list, where each section holds its own
 * nested list of group rows with a nine-grid avatar logo. Every edit of the search box sends the
 * trimmed keyword to the presenter through searchGroups, and the initial load does the same with
 * an empty keyword. RxBus IdText events, observed on the main thread, reload with an empty keyword
 * and a false flag. onSearchGroup receives the sectioned result and switches between two empty
 * views and the visibility of the create button. Tapping a row opens that group's info screen.
 */
package com.fenrorex.educate.message.chat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.InputMethodUtil;
import educate.dosmono.common.widget.textview.StrokeTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：群列表
 */

public class GroupActivity extends IMVPActivity<GroupPresenter> implements IGroupContract.View {


    private EditText searchEdit;

    private BaseSingleAdapter<List<GroupEntity>> groupAdapter;
    private StrokeTextView titleView;
    private ImageView backImage;

    private View createButton;
    private ImageView clearButton;

    private Disposable subscription;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_group;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_group;
    }

    @Override
    public void setupActivityComponent() {
        RecyclerView mRv = findViewById(R.id.group_rv);
        titleView = findViewById(R.id.group_tv_title);
        backImage = findViewById(R.id.group_img_back);
        searchEdit = findViewById(R.id.group_edt);
        clearButton = findViewById(R.id.search_del);
        createButton = findViewById(R.id.group_btn_creat);
        // Stays hidden until onSearchGroup gets zero sections while the search box is empty.
        createButton.setVisibility(View.GONE);
        // Any IdText event whose id is not 1 reloads the groups with an empty keyword, passing
        // false where searchGroups passes true. This handler calls mPresenter directly, without
        // the lazy creation done in searchGroups. The subscription is disposed in onDestroy.
        subscription = RxBus.getInstance().toObservable(IdText.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        handleId((IdText) o);
                    }

                    public void handleId(IdText t) {
                        if (t.getId() != 1)
                            mPresenter.searchGroup("", false);
                    }
                });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateGroupActivity.start(GroupActivity.this);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including clearing the box, so clearing reloads the full
                // list with "".
                String key = s.toString().trim();
                clearButton.setVisibility(key.length() > 0 ? View.VISIBLE : View.GONE);
                searchGroups(key);
            }
        });
        // Always returns true, so every editor action is consumed. The keyboard is closed only for
        // search, done or next, and any exception from closing it is printed rather than thrown.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (v.getId()) {
                    case R.id.group_edt:
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_NEXT) {
                            try {
                                InputMethodUtil.closeSoftKeyboard(GroupActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                return true;
            }
        });
        mRv.setLayoutManager(new LinearLayoutManager(this));
        // Each item of the outer adapter is one section, a list of groups. It starts with null
        // data until onSearchGroup supplies the lists.
        groupAdapter = new BaseSingleAdapter<List<GroupEntity>>(R.layout.item_group, null) {
            @Override
            public void convertCallback(BaseViewHolder helper, List<GroupEntity> item) {
                bindGroup(helper, item);
            }

            /**
             * 绑定群
             * @param helper 适配holder
             * @param groups 群
             */
            public void bindGroup(BaseViewHolder helper, final List<GroupEntity> groups) {
                // The section title comes from the first group's room type: "1" gives the
                // created-groups label, and any other value gives the joined-groups label. The
                // section list must therefore hold at least one group.
                helper.setText(R.id.group_item_name, "1".equals(groups.get(0).getRoomType()) ?
                        "我创建的群" : "我加入的群");
                RecyclerView contactRv = helper.getView(R.id.group_item_rv);
                contactRv.setLayoutManager(new LinearLayoutManager(GroupActivity.this));
                // The view tag marks a recycled nested list that already has its divider; without
                // this check every rebind would stack one more divider.
                if (contactRv.getTag(R.id.group_item_rv) == null) {
                    contactRv.addItemDecoration(new LinearDivider(GroupActivity.this, 1,
                            R.color.teacher_divider_line));
                    contactRv.setTag(R.id.group_item_rv, Boolean.TRUE);
                }
                // A new inner adapter is built on each bind, wrapping the section's own list.
                BaseSingleAdapter<GroupEntity> adapter = new BaseSingleAdapter<GroupEntity>(
                        R.layout.item_search_group, groups) {

                    @Override
                    public void convertCallback(BaseViewHolder helper, GroupEntity item) {
                        bindEntity(helper, item);
                    }

                    /**
                     * 绑定实体
                     * @param helper 适配holder
                     * @param group 实体
                     */
                    public void bindEntity(BaseViewHolder helper, GroupEntity group) {
                        // Null or empty names and descriptions are shown as empty text.
                        helper.setText(R.id.item_group_name, !TextUtils.isEmpty(group
                                .getRoomName()) ? group.getRoomName() : "");
                        helper.setText(R.id.item_group_des, !TextUtils.isEmpty(group
                                .getRoomDesc()) ? group.getRoomDesc() : "");
                        NineGridImageAdapter<String> mAdapter = new NineGridImageAdapter<>();
                        NineGridImageView logoView = helper.getView(R.id.img_logo);
                        logoView.setAdapter(mAdapter);
                        // The logo gets one avatar per member; when the member list is null it
                        // gets a single empty string instead.
                        List<String> avatars = new ArrayList<>();
                        List<GroupMemberEntity> members = group.getGroupMembers();
                        if (members != null)
                            for (GroupMemberEntity member : members) {
                                avatars.add(member.getAvatar());
                            }
                        else
                            avatars.add("");
                        logoView.setImagesData(avatars);
                    }
                } ;
                contactRv.setAdapter(adapter);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        // The position indexes the captured section list; the room id is turned
                        // into a string, and the second argument is empty.
                        GroupEntity group = groups.get(position);
                        GroupInfoActivity.start(GroupActivity.this, group.getRoomid() + "",
                                "");
                    }
                });
            }
        };
        mRv.setAdapter(groupAdapter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        searchGroups("");
    }

    @Override
    public void setTitle(String title) {
        // titleView may still be null if this is called before the views are bound, so the text is
        // only set once it exists.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void initToolbar(int res) {
        // When the toolbar is present, the back image and the title view are looked up again
        // inside it, and res sets the back icon. Without the toolbar, none of this setup happens.
        Toolbar toolbar = findViewById(R.id.group_toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            backImage = toolbar.findViewById(R.id.group_img_back);
            toolbar.findViewById(R.id.group_img_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddContactsActivity.start(GroupActivity.this, 1);
                }
            });
            titleView = toolbar.findViewById(R.id.group_tv_title);
            setTitle(getString(R.string.message_group));
            backImage.setImageResource(res);
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * @param course 搜索条件
     */
    void searchGroups(String course) {
        // Nothing else here creates the presenter, so the first search creates it lazily with this
        // activity as both context and view.
        if (null == mPresenter) {
            mPresenter = new GroupPresenter(this, this);
        }
        mPresenter.searchGroup(course, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops RxBus events from reaching a destroyed activity and from calling its presenter.
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
    }

    @Override
    public void onSearchGroup(List<List<GroupEntity>> groups) {
        if (groupAdapter != null) {
            // An empty keyword with zero sections means the user has no groups at all: that empty
            // view is set, the data is cleared, and the create button is shown. Otherwise, for
            // example with the keyword "abc" and zero results, the not-found empty view is set and
            // the button is hidden.
            if (TextUtils.isEmpty(searchEdit.getText().toString().trim())
                    && groups.size() == 0) {
                groupAdapter.setEmptyView(getEmptyView("未加入任何群组"));
                groupAdapter.setNewData(null);
                createButton.setVisibility(View.VISIBLE);
            } else {
                createButton.setVisibility(View.GONE);
                groupAdapter.setEmptyView(getEmptyView("没有找到相关群"));
                groupAdapter.setNewData(groups);
            }
        }
    }
}
