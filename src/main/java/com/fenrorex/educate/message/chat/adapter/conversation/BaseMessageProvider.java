package com.fenrorex.educate.message.chat.adapter.conversation;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.adapter.MessageMainAdapter;

import educate.dosmono.common.util.DateUtil;

import java.util.List;

/**
 * Base of the conversation-list rows. It binds what every row shows (time of the newest message,
 * unread count), makes the row open its conversation through the adapter's child click, and hands
 * the row's delete button to the listener. Subclasses bind the name, avatar and preview.
 */
public abstract class BaseMessageProvider extends BaseItemProvider<MessageListEntiry, BaseViewHolder> {

    protected final List<MessageListEntiry> data;
    protected final MessageMainAdapter.OnMessageClickListener listener;
    protected LoginRes loginUser;

    public BaseMessageProvider(List<MessageListEntiry> data, MessageMainAdapter.OnMessageClickListener listener) {
        this.data = data;
        this.listener = listener;
        this.loginUser = LoginCache.getLogin();
    }

    @Override
    public void convert(BaseViewHolder helper, MessageListEntiry entiry, int position) {
        bindItem(helper, entiry, position);
    }

    public void bindItem(BaseViewHolder helper, MessageListEntiry entiry, int position) {
        helper.setText(R.id.item_tv_time, entiry.getMessageTime() == null ? "" : DateUtil.formatTime(entiry.getMessageTime()));
        String unread = entiry.getUnReadMsgCount();
        boolean hasUnread = !TextUtils.isEmpty(unread) && !"0".equals(unread);
        helper.setText(R.id.item_tv_unread, hasUnread ? unread : "");
        helper.setGone(R.id.item_tv_unread, hasUnread);
        helper.setText(R.id.item_tv_msg, "");
        helper.addOnClickListener(R.id.item_ll_content);
        helper.getView(R.id.item_btn_delete).setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(entiry);
            }
        });
        bindMessage(helper, entiry);
    }

    protected abstract void bindMessage(BaseViewHolder helper, MessageListEntiry entiry);

    /**
     * The name of the newest message's sender: the memo name when set, else the nickname; "" when
     * the sender is not stored locally.
     */
    protected String getSenderName(MessageListEntiry entiry) {
        UserEntity user = DaoManager.getInstance(AppUtil.getContext())
                .getUserEntityDao()
                .queryBuilder()
                .where(UserEntityDao.Properties.monoid.eq(entiry.getFromUser()))
                .build()
                .unique();
        if (user == null) {
            return "";
        }
        return TextUtils.isEmpty(user.getMemoname()) ? (user.getNickname() == null ? "" : user.getNickname()) : user.getMemoname();
    }
}
