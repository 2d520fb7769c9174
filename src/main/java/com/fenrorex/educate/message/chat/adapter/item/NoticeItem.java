/*
 * Renders chat system notices in a single text view, picking the wording from the entity's query
 * code: message recalls, a new member joining, a group owner change, a group rename, group
 * creation and plain notice text. Before dispatch, the sender is looked up in the user store and
 * the entity is converted to IMMessages. Each show method then decodes that message's content into
 * its own bean type. Any other query code hides the text view.
 */
package com.fenrorex.educate.message.chat.adapter.item;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.MessageConverter;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.msgbean.GroupMasterTranMessageBean;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.asmack.msgbean.UpdateRoomNameBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.ObjectUtil;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.entity.ChatDetailsType;

import java.util.List;

public class NoticeItem extends ChatItemProvider {

    @Override
    public void convert(BaseViewHolder helper, Object data,int position) {
        bindItem(helper, (ChatEntity) data,position);
    }

    public NoticeItem(List<ChatEntity> data) {
        super(data);
    }

    @Override
    public int viewType() {
        return 8;
    }

    @Override
    public int layout() {
        return ChatDetailsType.getItemLayoutByType(viewType());
    }

    @Override
    public void bindItem(BaseViewHolder holder, ChatEntity item,int position) {
        super.bindItem(holder, item,position);

        // The user entity is read only by the recall branch, and it may be null when the sender is
        // not stored.
        UserEntity userEntity = UserDb.findUser(item.getFromAccount());
        IMMessages imMessages = MessageConverter.toIMMessages(item);

        // The view is made visible first, so a holder that was hidden for an unknown query shows
        // again; only the final else hides it. getQuery must not be null.
        holder.getView(R.id.common_noti).setVisibility(View.VISIBLE);
        if( item.getQuery().equals(ImQueryCode.CHAT_MSG_RECALL.getQuery()) ||
                item.getQuery().equals(ImQueryCode.CHATGROUP_MSG_RECALL.getQuery())){
            showRecall(holder,imMessages,userEntity);

        } else if(item.getQuery().equals(ImQueryCode.NEW_MEMBER_JOIN.getQuery())){
            showNewMemberJoin(holder,imMessages);

        } else if(item.getQuery().equals(ImQueryCode.ROOMMASTER_TRAN.getQuery())){
            showMasterTransfer(holder,imMessages);

        }else if(item.getQuery().equals(ImQueryCode.ROOMNAME_MODIFY.getQuery())){
            showRoomNameChange(holder,imMessages);

        }else if(item.getQuery().equals(ImQueryCode.ROOM_CREATE_SUCCESS.getQuery())){
            // Group creation uses a fixed resource string and ignores the message content.
            holder.setText(R.id.common_noti,mContext.getString(R.string.group_create_success_and_invite_friend_join));

        }else if(item.getQuery().equals(ImQueryCode.CHAT_MSG_NOTI.getQuery())){
            showPlainText(holder,item);
        }else{
            holder.getView(R.id.common_noti).setVisibility(View.GONE);
        }
    }

    private void showPlainText(BaseViewHolder holder,ChatEntity item){
        // The content is stored as a JSON-encoded string, so it is decoded rather than shown raw.
        String content = JSON.parseObject(item.getContent(), String.class);
        holder.setText(R.id.common_noti,content);

    }
    private void showRoomNameChange(BaseViewHolder holder, IMMessages msg){
        UpdateRoomNameBean updateRoomNameBean = JSON.parseObject(msg.getContent(),UpdateRoomNameBean.class);
        // The group is found by matching its room id to the message's session id, and unique()
        // expects at most one match.
        GroupEntity groupEntity= DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao().queryBuilder()
                .where(GroupEntityDao.Properties.roomid.eq(msg.getSessionId())).build().unique();
        String chageStr="";
        if(groupEntity!=null){
            // the sender's group nickname wins over the plain nickname
            for(GroupMemberEntity groupMemberEntity:groupEntity.getGroupMembers()){
                // fromAccount must parse as a long. The loop does not stop at a match, so with
                // duplicate entries the last matching member's name is kept. With no group or no
                // match, the name stays empty.
                if(groupMemberEntity.getMonoid().compareTo(Long.parseLong(msg.getFromAccount()))==0){
                    if(ObjectUtil.isNotEmpty(groupMemberEntity.getRoomnickname())){
                        chageStr=groupMemberEntity.getRoomnickname();
                    }else{
                        chageStr= groupMemberEntity.getNickname();
                    }
                }
            }
        }
        if(updateRoomNameBean!=null ){
            // The text is built from the quoted sender name, fixed wording and the quoted new room
            // name. When the bean is null, nothing is set.
            String localStr="\""+chageStr+"\""+"已将群名称修改为\""+updateRoomNameBean.getRoomname()+"\"";
            holder.setText(R.id.common_noti,localStr);
        }

    }


    private void showMasterTransfer(BaseViewHolder holder, IMMessages msg){
        // A null bean leaves the text as it was.
        GroupMasterTranMessageBean unreadMessageBean = JSON.parseObject(msg.getContent(), GroupMasterTranMessageBean.class);
        if(unreadMessageBean != null){
            // The current user sees the "you became owner" string. Everyone else sees the new
            // owner's nickname in quotes, looked up by monoid, or an empty name when not stored.
            if( unreadMessageBean.getMonoid().equals(currentUser.getMonoId()) ){
                holder.setText(R.id.common_noti,AppUtil.getString4(R.string.you_become_new_roommaster));
            }else{
                // The new owner's record is looked up by monoid, and unique() expects at most one
                // row.
                UserEntity userEntity= DaoManager.getInstance(AppUtil.getContext()).getUserEntityDao().queryBuilder().
                        where(UserEntityDao.Properties.monoid.eq(unreadMessageBean.getMonoid())).build().unique();
                holder.setText(R.id.common_noti,"\""+(userEntity!=null?userEntity.getNickname():"")+"\""+AppUtil.getString4(R.string.become_new_roommaster));
            }
        }
    }

    private void showNewMemberJoin(BaseViewHolder holder, IMMessages msg){
        Log.d("NoticeItem","setNewMemberJoinMessage: --->"+msg.getContent());
        // The join text is taken as is from the bean's getSourceDate value.
        TextMessageBean textMessageBean = JSON.parseObject(msg.getContent(),TextMessageBean.class);
        if( textMessageBean != null ){
            holder.setText(R.id.common_noti,textMessageBean.getSourceDate());
        }
    }

    /**
     * The user entity passed in comes from the lookup in bindItem and is read only when someone
     * other than the current user made the recall.
     */
    @SuppressLint("SetTextI18n")
    private void showRecall(BaseViewHolder holder,IMMessages msg,UserEntity userEntity){
        TextView recall = holder.getView(R.id.common_noti);
        // Own recalls use the "you recalled" string. Other people's recalls show the memo name
        // when set, otherwise the nickname, in quotes, or an empty name when not stored.
        if( msg.getFromAccount().equals(currentUser.getMonoId()) )
            recall.setText(AppUtil.getString4(R.string.you_recall_one_message));
        else
            recall.setText("\""+(userEntity==null?"":TextUtils.isEmpty(userEntity.getMemoname())? userEntity.getNickname() : userEntity.getMemoname()) +"\""+AppUtil.getString4(R.string.recall_one_message));
    }

}
