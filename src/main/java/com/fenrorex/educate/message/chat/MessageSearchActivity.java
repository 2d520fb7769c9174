/*
 * Lets the user type a keyword and shows matching friends and groups as two sections of one list.
 * Every text change stores the keyword and asks the presenter to search with the type read from
 * the intent. The presenter answers through searchSuccess with a list whose element 0 carries
 * users and element 1 carries groups. The outer adapter binds row 0 as the friend section and
 * every other row as the group section. Each section builds its own nested adapter, highlights the
 * keyword in red in item names and opens a chat when an item is clicked.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.animation.AlphaInAnimation;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.msgbean.MessageSearchBean;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.chat.adapter.NineGridImageAdapter;
import com.fenrorex.educate.message.chat.contract.IMessageSearchContract;
import com.fenrorex.educate.message.chat.presenter.MessageSearchPresenter;
import com.fenrorex.educate.message.ui.LinearDivider;
import com.fenrorex.educate.message.ui.NineGridImageView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.InputMethodUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局搜索
 */
public class MessageSearchActivity extends IMVPActivity<MessageSearchPresenter> implements IMessageSearchContract.View {
    /**
     * 搜索结果列表
     */
    private RecyclerView resultList;
    /**
     * Outer adapter whose items are whole sections; which section a bean draws is decided by its
     * position, not by its content.
     */
    private BaseSingleAdapter<MessageSearchBean> resultAdapter;
    /**
     * Stays 0 when the activity is started without extras; it is passed unchanged to every
     * presenter search.
     */
    private int searchType = 0;

    /**
     * Last text typed, updated on every edit; the highlighting in both sections and the not-found
     * message read it at the moment they run.
     */
    private String keyword;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView notFoundTips;

    /**
     * The type is stored under "SEARCH_TYPE", the same key setupActivityComponent reads back.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, MessageSearchActivity.class);
        intent.putExtra("SEARCH_TYPE", type);
        context.startActivity(intent);
    }

    @Override
    public int initTitleRes() {
        return R.string.message_search;
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_message_search;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setupActivityComponent() {
        // Extras are null when the intent carries none; searchType then keeps its default of 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            searchType = extras.getInt("SEARCH_TYPE");
        }

        // The presenter is created before any listener is attached; afterTextChanged still
        // recreates it if it is null.
        mPresenter = new MessageSearchPresenter(this, this);

        resultList = findViewById(R.id.search_rv);
        searchEdit = findViewById(R.id.search_edt);
        notFoundTips = findViewById(R.id.not_found_tips);
        clearButton = findViewById(R.id.search_del);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty keyword, which empties
                // the results and hides this button.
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
                // Searching happens on every keystroke, not on submit, so typing "abc" sends three
                // searches: "a", "ab" and "abc".
                keyword = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    if (mPresenter == null) {
                        mPresenter = new MessageSearchPresenter(MessageSearchActivity.this, MessageSearchActivity.this);
                    }
                    mPresenter.search(keyword, searchType);
                } else {
                    // Empty input clears the tip text and the outer adapter; resultAdapter is
                    // assigned later in this method but before any typing can reach here.
                    notFoundTips.setText("");
                    resultAdapter.setNewData(null);
                }
                // keyword comes from toString, so it is never null here.
                clearButton.setVisibility(keyword.length() > 0 ? View.VISIBLE : View.GONE);

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Next and Done are handled alike; any other action is only swallowed by
                // the return below.
                if (v.getId() == R.id.search_edt && (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE)) {
                    try {
                        // Only blank input (spaces alone count as blank) reacts: the keyboard
                        // closes and a message is shown. Non-blank input needs nothing here
                        // because the search already ran on text change.
                        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                            InputMethodUtil.closeSoftKeyboard(MessageSearchActivity.this);
                            showMessage(R.string.message_search_cannot_empty);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                // Returns true for every action, so the keyboard never runs its own default
                // handling for this field.
                return true;
            }
        });

        resultList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; searchSuccess fills it with the two section beans.
        resultAdapter = new BaseSingleAdapter<MessageSearchBean>(R.layout.item_group, null) {
            @Override
            public void convertCallback(BaseViewHolder baseViewHolder, MessageSearchBean messageSearchBean) {
                bindItem(baseViewHolder, messageSearchBean);
            }

            public void bindItem(BaseViewHolder baseViewHolder, MessageSearchBean messageSearchBean) {
                    // Position 0 is the friend section, matching the order searchSuccess reads
                    // (users at index 0, groups at index 1).
                    if (baseViewHolder.getAdapterPosition() == 0) {
                        bindFriendSection(baseViewHolder, messageSearchBean);
                    } else {
                        bindGroupSection(baseViewHolder, messageSearchBean);
                    }
            }
        };
        resultAdapter.openLoadAnimation(new AlphaInAnimation());
        resultList.setAdapter(resultAdapter);
    }

    @Override
    public void searchSuccess(List<MessageSearchBean> list) {
        // Requires at least two elements. Example: 0 users and 3 groups shows the list, and
        // bindFriendSection then hides the empty friend header.
        if (list.get(0).getUserEntities().size() > 0 || list.get(1).getGroupEntities().size() > 0) {
            notFoundTips.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            resultAdapter.setNewData(list);
        } else {
            notFoundTips.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            // Shows the keyword inside the not-found message and hides the list.
            notFoundTips.setText(String.format(getString(R.string.not_found_related_information), keyword));
        }
    }

    /**
     * With no users the header and nested list are hidden, so the empty section takes no space.
     */
    private void bindFriendSection(BaseViewHolder baseViewHolder, final MessageSearchBean messageSearchBean) {
        TextView groupText = baseViewHolder.getView(R.id.group_item_name);
        RecyclerView rv = baseViewHolder.getView(R.id.group_item_rv);

        if (messageSearchBean.getUserEntities().size() > 0) {
            groupText.setVisibility(View.VISIBLE);
            rv.setVisibility(View.VISIBLE);
            groupText.setText(getString(R.string.friend));

            // A new layout manager is set on each bind because the holder may be reused.
            rv.setLayoutManager(new LinearLayoutManager(MessageSearchActivity.this));
            // The tag under the view's own id marks that a divider was already added, so rebinding
            // a recycled holder does not stack another divider each time.
            if (rv.getTag(R.id.group_item_rv) == null) {
                rv.setTag(R.id.group_item_rv, Boolean.TRUE);
                rv.addItemDecoration(new LinearDivider(MessageSearchActivity.this, LinearLayoutManager.VERTICAL, R.color.teacher_divider_line));
            }

            // A new nested adapter is built per bind, over the bean's own user list.
            BaseSingleAdapter<UserEntity> friendAdapter = new BaseSingleAdapter<UserEntity>(R.layout.item_new_friend, messageSearchBean.getUserEntities()) {
                @Override
                public void convertCallback(BaseViewHolder baseViewHolder, UserEntity userEntity) {
                    bindFriend(baseViewHolder, userEntity);
                }

                public void bindFriend(BaseViewHolder baseViewHolder, UserEntity user) {
                    ImageView logo = baseViewHolder.getView(R.id.img_friend_logo);
                    if (TextUtils.isEmpty(user.getAvatar())) {
                        logo.setImageResource(R.mipmap.friend_head_defult);
                    } else {
                        ImageLoaderUtil.displayRoundedCornersImage(MessageSearchActivity.this, user.getAvatar(), logo, 5, 0);
                    }

                    // The memo name wins when set; otherwise the nickname is shown.
                    final String nickname = TextUtils.isEmpty(user.getMemoname()) ? user.getNickname() : user.getMemoname();
                    SpannableString spannableString = new SpannableString(nickname);
                    // Only the first, case-sensitive match is coloured. Example: nickname
                    // "Annabel" with keyword "na" gives index 2, so characters 2 to 3 turn red.
                    final int index = nickname.indexOf(keyword);
                    if (index != -1) {
                        spannableString.setSpan(new ForegroundColorSpan(Color.RED), index, index + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    baseViewHolder.setText(R.id.tv_friend_name, spannableString);

                    // The add-status icon of the reused friend row layout is hidden.
                    baseViewHolder.setText(R.id.tv_friend_des, user.getReason());
                    baseViewHolder.getView(R.id.img_friend_add_status).setVisibility(View.GONE);
                }
            };
            friendAdapter.openLoadAnimation(new AlphaInAnimation());
            rv.setAdapter(friendAdapter);
            friendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    MessageListEntiry messageListEntiry = new MessageListEntiry();
                    // The friend's monoid becomes the session id; the chat is opened with type 1,
                    // while groups use 2.
                    messageListEntiry.setSessionId(messageSearchBean.getUserEntities().get(position).getMonoid() + "");
                    ChatActivity.start(MessageSearchActivity.this, messageListEntiry.getSessionId(), 1);
                }
            });
        } else {
            groupText.setVisibility(View.GONE);
            rv.setVisibility(View.GONE);
        }
    }

    /**
     * Same structure as the friend section, but over group entities and a group row layout.
     */
    private void bindGroupSection(BaseViewHolder baseViewHolder, final MessageSearchBean messageSearchBean) {
        TextView groupText = baseViewHolder.getView(R.id.group_item_name);
        RecyclerView rv = baseViewHolder.getView(R.id.group_item_rv);

        if (messageSearchBean.getGroupEntities().size() > 0) {
            groupText.setVisibility(View.VISIBLE);
            rv.setVisibility(View.VISIBLE);
            groupText.setText(getString(R.string.message_group));

            rv.setLayoutManager(new LinearLayoutManager(MessageSearchActivity.this));
            if (rv.getTag(R.id.group_item_rv) == null) {
                rv.setTag(R.id.group_item_rv, Boolean.TRUE);
                rv.addItemDecoration(new LinearDivider(MessageSearchActivity.this, LinearLayoutManager.VERTICAL, R.color.teacher_divider_line));
            }
            BaseSingleAdapter<GroupEntity> groupAdapter = new BaseSingleAdapter<GroupEntity>(R.layout.item_search_group, messageSearchBean.getGroupEntities()) {
                @Override
                public void convertCallback(BaseViewHolder baseViewHolder, GroupEntity groupEntity) {
                    bindGroup(baseViewHolder, groupEntity);
                }

                public void bindGroup(BaseViewHolder baseViewHolder, GroupEntity group) {
                    String roomName = group.getRoomName();
                    SpannableString spannableString = new SpannableString(roomName);
                    // As with friends, only the first case-sensitive match is coloured.
                    final int index = roomName.indexOf(keyword);
                    if (index != -1) {
                        spannableString.setSpan(new ForegroundColorSpan(Color.RED), index, index + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    // An empty room name shows "" instead of the span.
                    baseViewHolder.setText(R.id.item_group_name, TextUtils.isEmpty(group.getRoomName()) ? "" : spannableString);
                    baseViewHolder.setText(R.id.item_group_des, !TextUtils.isEmpty(group.getRoomDesc()) ? group.getRoomDesc() : "");

                    // A new nine-grid adapter is set on each bind because holders are recycled.
                    NineGridImageAdapter<String> mAdapter = new NineGridImageAdapter<>();
                    NineGridImageView nineGridImageView = baseViewHolder.getView(R.id.img_logo);
                    nineGridImageView.setAdapter(mAdapter);
                    List<String> list = new ArrayList<>();
                    List<GroupMemberEntity> groupMemberEntities = group.getGroupMembers();
                    // The grid shows one image per member avatar; with no member list it gets a
                    // single empty entry instead.
                    if (groupMemberEntities != null) {
                        for (GroupMemberEntity groupMember : groupMemberEntities) {
                            list.add(groupMember.getAvatar());
                        }
                    } else {
                        list.add("");
                    }
                    nineGridImageView.setImagesData(list);

                }
            };
            groupAdapter.openLoadAnimation(new AlphaInAnimation());
            rv.setAdapter(groupAdapter);
            groupAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    MessageListEntiry messageListEntiry = new MessageListEntiry();
                    // The room id becomes the session id, and the chat is opened with type 2.
                    messageListEntiry.setSessionId(messageSearchBean.getGroupEntities().get(position).getRoomid() + "");
                    ChatActivity.start(MessageSearchActivity.this, messageListEntiry.getSessionId(), 2);
                }
            });
        } else {
            groupText.setVisibility(View.GONE);
            rv.setVisibility(View.GONE);
        }
    }
}
