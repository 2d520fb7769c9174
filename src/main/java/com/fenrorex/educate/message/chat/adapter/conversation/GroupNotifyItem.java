/*
 * Renders the conversation-list row that gathers group notifications. Every such row gets the same
 * fixed title and icon. Its preview line is built from the newest message's query code. For join
 * applications, removals, refusals and dissolutions, the message JSON is parsed into a bean, the
 * bean's room id is looked up in the local group table, and the room name is quoted inside the
 * matching localized sentence.
 */
package com.fenrorex.educate.message.chat.adapter.conversation;

import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.msgbean.AddGroupMessageBean;
import com.fenrorex.asmack.msgbean.DissolveGroupMessageBean;
import com.fenrorex.asmack.msgbean.OutMemberMessageBean;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.adapter.MessageMainAdapter;

import java.util.List;

public class GroupNotifyItem extends BaseMessageProvider {

    public GroupNotifyItem(List<MessageListEntiry> data, MessageMainAdapter.OnMessageClickListener listener) {
        super(data, listener);
    }

    /**
     * Returns view type 3, distinct from the 1 that TeacherItem returns for its rows.
     */
    @Override
    public int viewType() {
        return 3;
    }

    @Override
    public int layout() {
        return R.layout.message_list_item;
    }

    @Override
    public void bindItem(BaseViewHolder helper, MessageListEntiry entiry, int position) {
        // The base binding runs first, then the name and avatar it set are overwritten with the
        // fixed group-notify label and icon, so the row never shows a per-conversation name.
        super.bindItem(helper, entiry, position);
        helper.setText(R.id.item_tv_name_c, AppUtil.getString4(R.string.message_group_notify));
        ImageView imageView = helper.getView(R.id.item_iv_head_c);
        imageView.setImageResource(R.mipmap.message_ic_group_notify);
    }

    @Override
    protected void bindMessage(BaseViewHolder helper, MessageListEntiry entiry) {
        // The preview depends only on the query code; a code other than the four checked below
        // sets no message text here.
        String msg = entiry.getNewestMsg();
        if (entiry.getQuery().equals(ImQueryCode.ROOM_APPLY.getQuery())) {
            // Join applications and refusals both parse into AddGroupMessageBean; only the
            // sentence around the room name differs.
            AddGroupMessageBean bean = JSON.parseObject(msg, AddGroupMessageBean.class);
            String roomName = queryRoomName(bean.getRoomid());
            helper.setText(R.id.item_tv_msg, mContext.getString(R.string.apply_join) + "\"" + roomName + "\"");
        } else if (entiry.getQuery().equals(ImQueryCode.CHAT_MEMBER_OUT.getQuery())) {
            OutMemberMessageBean bean = JSON.parseObject(msg, com.fenrorex.asmack.msgbean.OutMemberMessageBean.class);
            String roomName = queryRoomName(bean.getRoomid());
            helper.setText(R.id.item_tv_msg, "\"" + roomName + "\"" + " 群主" + mContext.getString(R.string.you_haved_out_from_group));
        } else if (entiry.getQuery().equals(ImQueryCode.ROOM_REFUSE.getQuery())) {
            AddGroupMessageBean bean = JSON.parseObject(msg, AddGroupMessageBean.class);
            String roomName = queryRoomName(bean.getRoomid());
            helper.setText(R.id.item_tv_msg, "\"" + roomName + "\"" + mContext.getString(R.string.refuse_you_apply));
        } else if (entiry.getQuery().equals(ImQueryCode.ROOM_DISSOLVE.getQuery())) {
            DissolveGroupMessageBean bean = JSON.parseObject(msg, DissolveGroupMessageBean.class);
            String roomName = queryRoomName(bean.getRoomid());
            helper.setText(R.id.item_tv_msg, "\"" + roomName + "\"" + mContext.getString(R.string.this_group_dissovled));
        }
    }

    /**
     * Finds the room by exact room id in the local GroupEntity table. When no row matches it
     * returns an empty string, so the preview shows empty quotes; for example, a refusal for an
     * unknown room renders as two quote marks followed by the refusal text.
     */
    private String queryRoomName(String roomid) {
        DaoManager manager = DaoManager.getInstance(AppUtil.getContext());
        GroupEntity entity = manager.getGroupEntityDao()
                .queryBuilder()
                .where(GroupEntityDao.Properties.roomid
                        .eq(roomid))
                .build()
                .unique();
        return entity == null ? "" : entity.getRoomName();
    }

}
