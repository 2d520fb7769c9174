/*
 * Searches either for a user (type 0) or for groups (any other type), as chosen by the type passed
 * to launch. initData sets the hint and input type for that mode and hides both result views. A
 * search, next or done key on the field sends the trimmed text to the presenter and closes the
 * keyboard. A user result opens FriendInfoActivity or shows the empty layout. Group results fill
 * groupAdapter, and tapping one opens GroupInfoActivity with its room id.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.chat.adapter.NineGridImageAdapter;
import com.fenrorex.educate.message.chat.contract.ISearchContract;
import com.fenrorex.educate.message.chat.presenter.SearchPresenter;
import com.fenrorex.educate.message.ui.LinearDivider;
import com.fenrorex.educate.message.ui.NineGridImageView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.InputMethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 搜索页面
 */

public class SearchActivity extends IMVPActivity<SearchPresenter> implements ISearchContract.View {
    private RecyclerView resultRecycler;
    private EditText searchEdit;
    private BaseSingleAdapter<GroupBean> groupAdapter;
    /**
     * Last group result. It is the same list passed to setNewData, so item positions index into it
     * directly.
     */
    private List<GroupBean> groups;
    private ImageView clearButton;
    private LinearLayout emptyLayout;
    private TextView emptyTipView;
    /**
     * 0 means user search, and it is also used when the extra is missing.
     */
    private int searchType = 0;

    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("PARAM_TYPE", type);
        context.startActivity(intent);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_addcontacts_search;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_add_contacts;
    }

    @Override
    public void setupActivityComponent() {
        resultRecycler = findViewById(R.id.search_rv);
        searchEdit = findViewById(R.id.search_edt);
        emptyLayout = findViewById(R.id.search_empty);
        emptyTipView = findViewById(R.id.empty_tip);
        clearButton = findViewById(R.id.search_del);
        // This tip belongs to the user-not-found layout, while group searches use the adapter's
        // own empty view.
        emptyTipView.setText(getString(R.string.message_user_does_not_exist));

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
                String content = s.toString().trim();
                // Trimming means text made only of spaces keeps the clear button hidden.
                clearButton.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only these three IME actions, and only on the search field, start a search.
                if (v.getId() == R.id.search_edt && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)) {
                    try {
                        String key = searchEdit.getText().toString().trim();
                        // A blank key sends nothing and leaves the keyboard open.
                        if (!TextUtils.isEmpty(key)) {
                            if (mPresenter == null) {
                                mPresenter = new SearchPresenter(SearchActivity.this, SearchActivity.this);
                            }
                            mPresenter.search(key, searchType);

                            InputMethodUtil.closeSoftKeyboard(SearchActivity.this);
                        }
                    } catch (Exception e) {
                        // Any exception during the search is printed instead of being passed up
                        // from the editor callback.
                        ThrowableExtension.printStackTrace(e);
                    }
                    return true;
                }

                // Returning true here as well consumes every editor action on this field, even
                // ones that start no search.
                return true;
            }
        });

        resultRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultRecycler.addItemDecoration(new LinearDivider(this, 1, R.color.teacher_divider_line));
        groupAdapter = new BaseSingleAdapter(R.layout.item_search_group, null) {
            @Override
            public void convertCallback(BaseViewHolder helper, Object item) {
                GroupBean groupBean = (GroupBean) item;
                bindGroup(helper, groupBean);
            }

            public void bindGroup(BaseViewHolder helper, GroupBean group) {

                helper.setText(R.id.item_group_name, !TextUtils.isEmpty(group.getRoomname()) ? group.getRoomname() : "");
                helper.setText(R.id.item_group_des, !TextUtils.isEmpty(group.getRoomdescription()) ? group.getRoomdescription() : "");
                // A new grid adapter is attached on every bind, so a recycled row does not keep
                // the previous group's images.
                NineGridImageAdapter<String> adapter = new NineGridImageAdapter<>();
                NineGridImageView nineGridImageView = helper.getView(R.id.img_logo);
                nineGridImageView.setAdapter(adapter);

                List<String> avlist = new ArrayList<>();
                List<GroupBean.MemberfriendsBean> memberfriendsBeans = group.getMemberfriends();
                // Gathers member avatars in member order, and expects getMemberfriends to be
                // non-null.
                for (GroupBean.MemberfriendsBean m : memberfriendsBeans) {
                    avlist.add(m.getAvatar());
                }
                nineGridImageView.setImagesData(avlist);

            }
        };
        resultRecycler.setAdapter(groupAdapter);
        groupAdapter.setEmptyView(getEmptyView(getString(R.string.message_group_does_not_exist)));
        groupAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // groups is the list the adapter shows, so the position maps to the tapped group.
                GroupBean grooupbean = groups.get(position);
                GroupInfoActivity.start(SearchActivity.this, grooupbean.getRoomid(), "");
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // The hint and input type are set only when extras exist, and type 0 gets the numeric
            // keyboard.
            searchType = bundle.getInt("PARAM_TYPE", 0);
            emptyLayout.setVisibility(View.GONE);
            resultRecycler.setVisibility(View.GONE);
            searchEdit.setHint(searchType == 0 ? getString(R.string.message_add_contacts_search) : getString(R.string.message_add_roomname_or_roomid));
            searchEdit.setInputType(searchType == 0 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public void onSearchPersonSuccess(UserBean user) {
        // A null user shows the "user does not exist" layout. The result list stays hidden in both
        // branches, because a found user opens a separate page.
        if (user == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            resultRecycler.setVisibility(View.GONE);
        } else {
            //跳转到陌生人资料信息页面
            FriendInfoActivity.start(SearchActivity.this,user.getMonoid()+"");

            emptyLayout.setVisibility(View.GONE);
            resultRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchGroupSuccess(List<GroupBean> groups) {
        this.groups = groups;
        // groupAdapter is created in setupActivityComponent, so a result that arrives before that
        // is stored but not shown.
        if (groupAdapter != null) {
            resultRecycler.setVisibility(View.VISIBLE);
            groupAdapter.setNewData(this.groups);
        }
    }
}
