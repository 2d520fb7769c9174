/*
 * Binds conversation-list rows of view type 2 for group sessions. After the base binding, it looks
 * the session id up as a room id in the local group table for the title and shows the fixed group
 * icon. The preview is chosen by the newest message's query code. Chat text, image and audio get
 * the sender's name in front unless the current user sent them. System events get fixed strings,
 * and unknown codes keep the empty text the base class set.
 */
package com.fenrorex.educate.message.chat.adapter.conversation;

import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.asmack.msgbean.UpdateRoomNameBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.adapter.MessageMainAdapter;

import java.util.List;

/**
 * Conversation-list row for group chats: the group's name from the local group table, the group
 * icon, and a preview of the newest message by its query code ("sender: text" for chat messages).
 */
public class GroupMessageProvider extends BaseMessageProvider {

    public GroupMessageProvider(List<MessageListEntiry> data, MessageMainAdapter.OnMessageClickListener listener) {
        super(data, listener);
    }

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.message_list_item;
    }

    @Override
    public void bindItem(BaseViewHolder helper, MessageListEntiry entiry, int position) {
        super.bindItem(helper, entiry, position);
        // unique() returns null when no group row matches, which leaves the title empty.
        GroupEntity group = DaoManager.getInstance(AppUtil.getContext())
                .getGroupEntityDao()
                .queryBuilder()
                .where(GroupEntityDao.Properties.roomid.eq(entiry.getSessionId()))
                .build()
                .unique();
        helper.setText(R.id.item_tv_name_c, group == null || TextUtils.isEmpty(group.getRoomName()) ? "" : group.getRoomName());
        ImageView imageView = helper.getView(R.id.item_iv_head_c);
        imageView.setImageResource(R.mipmap.group_head);
    }

    @Override
    protected void bindMessage(BaseViewHolder helper, MessageListEntiry entiry) {
        String query = entiry.getQuery();
        String msg = entiry.getNewestMsg();
        // Compares the newest message's sender with the logged-in user's monoid. With no cached
        // login or no sender, the row is treated as someone else's message.
        boolean mine = loginUser != null && entiry.getFromUser() != null && entiry.getFromUser().equals(loginUser.monoid);
        if (query.equals(ImQueryCode.CHATGROUP_TEXT.getQuery())) {
            // For text, the stored JSON is parsed and its sourceDate value shown; a null parse
            // result shows an empty text.
            TextMessageBean bean = JSON.parseObject(msg, TextMessageBean.class);
            helper.setText(R.id.item_tv_msg, withSender(entiry, mine, bean == null ? "" : bean.getSourceDate()));
        } else if (query.equals(ImQueryCode.CHATGROUP_IMAGE.getQuery())) {
            helper.setText(R.id.item_tv_msg, withSender(entiry, mine, mContext.getString(R.string.teacher_conversation_image)));
        } else if (query.equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())) {
            helper.setText(R.id.item_tv_msg, withSender(entiry, mine, mContext.getString(R.string.teacher_conversation_voice)));
        } else if (query.equals(ImQueryCode.CHATGROUP_MSG_RECALL.getQuery())) {
            // For a recall by someone else, the sender's name is wrapped in quotes before the
            // recall string, so a sender named A reads as "A" followed by that text. An unknown
            // sender leaves an empty pair of quotes.
            helper.setText(R.id.item_tv_msg, mine ? mContext.getString(R.string.you_recall_one_message)
                    : "\"" + getSenderName(entiry) + "\"" + mContext.getString(R.string.recall_one_message));
        } else if (query.equals(ImQueryCode.ROOMNAME_MODIFY.getQuery())) {
            UpdateRoomNameBean bean = JSON.parseObject(msg, UpdateRoomNameBean.class);
            helper.setText(R.id.item_tv_msg, mContext.getString(R.string.message_group_renamed, bean == null ? "" : bean.getRoomname()));
        } else if (query.equals(ImQueryCode.NEW_MEMBER_JOIN.getQuery())) {
            TextMessageBean bean = JSON.parseObject(msg, TextMessageBean.class);
            helper.setText(R.id.item_tv_msg, bean == null ? "" : bean.getSourceDate());
        } else if (query.equals(ImQueryCode.ROOM_CREATE_SUCCESS.getQuery())) {
            helper.setText(R.id.item_tv_msg, mContext.getString(R.string.group_create_success_and_invite_friend_join));
        } else if (query.equals(ImQueryCode.ROOMMASTER_TRAN.getQuery())) {
            helper.setText(R.id.item_tv_msg, mContext.getString(R.string.message_group_master_changed));
        } else if (query.equals(ImQueryCode.CHATGROUP_MEMBER_OUT.getQuery()) || query.equals(ImQueryCode.ROOM_OUT.getQuery())) {
            helper.setText(R.id.item_tv_msg, mContext.getString(R.string.message_group_member_left));
        }
    }

    /**
     * The current user's own messages show the bare text. Others get "name: text", so sender A
     * with text hi gives "A: hi". An unknown sender falls back to the bare text rather than
     * showing a leading colon.
     */
    private String withSender(MessageListEntiry entiry, boolean mine, String text) {
        if (mine) {
            return text;
        }
        String name = getSenderName(entiry);
        return TextUtils.isEmpty(name) ? text : name + ": " + text;
    }
}
