/*
 * Binds conversation-list rows of view type 0. The base bindItem fills the time, the unread badge
 * and the preview, the last through bindMessage. This override then adds the other user's name and
 * avatar, looked up in the local user table by the session id.
 */
package com.fenrorex.educate.message.chat.adapter.conversation;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.adapter.MessageMainAdapter;

import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageLoaderUtil;

import java.util.List;

/**
 * Conversation-list row for the remaining one-to-one sessions, those of friend requests and their
 * answers: the other user's name and avatar from the user table and a fixed preview by query code.
 */
public class ChatMessageProvider extends BaseMessageProvider {

    public ChatMessageProvider(List<MessageListEntiry> data, MessageMainAdapter.OnMessageClickListener listener) {
        super(data, listener);
    }

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.message_list_item;
    }

    @Override
    public void bindItem(BaseViewHolder helper, MessageListEntiry entiry, int position) {
        super.bindItem(helper, entiry, position);
        // Runs one database query on every bind, on the calling thread. unique() gives null when
        // no row matches and throws when more than one does.
        UserEntity user = DaoManager.getInstance(AppUtil.getContext())
                .getUserEntityDao()
                .queryBuilder()
                .where(UserEntityDao.Properties.monoid.eq(entiry.getSessionId()))
                .build()
                .unique();
        String name = "";
        String avatar = "";
        if (user != null) {
            // The memo name wins over the nickname. Either may be null, and the checks below turn
            // null into an empty string.
            name = TextUtils.isEmpty(user.getMemoname()) ? user.getNickname() : user.getMemoname();
            avatar = user.getAvatar();
        }
        helper.setText(R.id.item_tv_name_c, name == null ? "" : name);
        ImageView imageView = helper.getView(R.id.item_iv_head_c);
        // Corners are rounded by 6 dp converted to pixels. A missing avatar is passed as an empty
        // string rather than null.
        ImageLoaderUtil.displayRoundedCornersImage(mContext, avatar == null ? "" : avatar, imageView, DimenUtils.dp2px(mContext, 6.0F), 0);
    }

    @Override
    protected void bindMessage(BaseViewHolder helper, MessageListEntiry entiry) {
        // Only the two friend-request codes set a preview. Any other code leaves the empty text
        // that the base class set.
        String query = entiry.getQuery();
        if (query.equals(ImQueryCode.PASSADDFRIEND.getQuery())) {
            helper.setText(R.id.item_tv_msg, mContext.getString(R.string.message_friend_agreed));
        } else if (query.equals(ImQueryCode.INITADDFRIEND.getQuery())) {
            helper.setText(R.id.item_tv_msg, mContext.getString(R.string.message_friend_request));
        }
    }
}
