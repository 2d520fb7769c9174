package com.fenrorex.educate.message.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.msgbean.AddGroupMessageBean;
import com.fenrorex.asmack.msgbean.DissolveGroupMessageBean;
import com.fenrorex.asmack.msgbean.OutMemberMessageBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.ui.NineGridImageView;
import educate.dosmono.common.adapter.BaseSingleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: The Adapter Used For Group Notification Board<br/>
 */
public class GroupNotiAdapter extends BaseSingleAdapter<NotiListEntity> {
    /**
     * Only used to look up strings and colors for the rows.
     */
    private final Context context;

    public GroupNotiAdapter(Context context, int layoutRes, List<NotiListEntity> data) {
        super(layoutRes, data);
        this.context = context;
    }

    @Override
    public void convertCallback(BaseViewHolder helper, NotiListEntity item) {
        bindNotification(helper, item);
    }

    /**
     * Rows are recycled, so each branch sets only the views it touches. The visibility of revertTv
     * and roomname, and any text not set in a branch, stays as the previous row left it.
     */
    @SuppressLint("SetTextI18n")
    public void bindNotification(BaseViewHolder helper, NotiListEntity noti) {
        NineGridImageView ninePicView = helper.getView(R.id.iv_roomAvatar);//图片
        TextView nickname = helper.getView(R.id.noti_nickname);//昵称
        TextView roomname = helper.getView(R.id.noti_roomname);//群名称
        TextView notiTv = helper.getView(R.id.noti_remark);//消息内容
        Button revertTv = helper.getView(R.id.noti_revert);//同意、拒绝

        // A query code matching none of the four branches leaves the whole row as it was.
        if (noti.getQuery().equals(ImQueryCode.ROOM_APPLY.getQuery())) {

            // The content is JSON for AddGroupMessageBean. The sender is looked up by account, the
            // room by the payload's roomid. greenDAO's unique() returns null when nothing matches
            // and throws when several rows match.
            AddGroupMessageBean addGroupMsg = JSON.parseObject(noti.getContent(), AddGroupMessageBean.class);
            UserEntity user = DaoManager.getInstance(AppUtil.getContext()).getUserEntityDao()
                    .queryBuilder()
                    .where(UserEntityDao.Properties.monoid.eq(noti.getFromAccount()))
                    .build()
                    .unique();
            GroupEntity roomEntity = DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao().queryBuilder()
                    .where(GroupEntityDao.Properties.roomid.eq(addGroupMsg.getRoomid()))
                    .build()
                    .unique();

            // This branch needs both the sender and the room stored locally, because the results
            // are used without null checks. The grid shows only the applicant's avatar.
            ninePicView.setAdapter(new NineGridImageAdapter<String>());
            List<String> images = new ArrayList<>();
            images.add(user.getAvatar());
            ninePicView.setImagesData(images);
            nickname.setText(user.getNickname());
            roomname.setText(this.context.getString(R.string.apply_join) + "\"" + roomEntity.getRoomName() + "\"");
            notiTv.setText(addGroupMsg.getReason());


            // Only the AGREE state enables the button and registers its click. AGREED and REFUSE
            // show a disabled label, and any other state leaves the recycled button unchanged.
            if (noti.getNotiState() == SendState.AGREE.getValue()) {
                revertTv.setText(this.context.getString(R.string.message_agree));
                revertTv.setTextColor(ContextCompat.getColor(context, R.color.white));
                revertTv.setBackgroundResource(R.drawable.bt_bg_round_exit);
                revertTv.setEnabled(true);
                // The click reaches the adapter's child-click listener under the noti_revert id.
                helper.addOnClickListener(R.id.noti_revert);//同意
            } else if (noti.getNotiState() == SendState.AGREED.getValue()) {
                revertTv.setText(this.context.getString(R.string.haved_agree));
                revertTv.setTextColor(ContextCompat.getColor(context, R.color.app_orange));
                revertTv.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                revertTv.setEnabled(false);
            } else if (noti.getNotiState() == SendState.REFUSE.getValue()) {
                revertTv.setText(this.context.getString(R.string.haved_refuse));
                revertTv.setTextColor(Color.parseColor("#acacac"));
                revertTv.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                revertTv.setEnabled(false);
            }

        } else if (noti.getQuery().equals(ImQueryCode.CHAT_MEMBER_OUT.getQuery())) {

            // This row always hides the reply button. When the room is found, the grid shows every
            // member's avatar and the nickname view shows the room name.
            OutMemberMessageBean outMsg = JSON.parseObject(noti.getContent(), OutMemberMessageBean.class);
            GroupEntity roomEntity = DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao()
                    .queryBuilder()
                    .where(GroupEntityDao.Properties.roomid.eq(outMsg.getRoomid()))
                    .build()
                    .unique();
            revertTv.setVisibility(View.GONE);
            // If the room is no longer stored locally, the avatar grid and nickname keep whatever
            // a recycled row showed.
            if (roomEntity != null) {

                ninePicView.setAdapter(new NineGridImageAdapter<String>());
                List<String> imgList = new ArrayList<>();
                List<GroupMemberEntity> members = roomEntity.getGroupMembers();
                for (GroupMemberEntity entity : members)
                    imgList.add(entity.getAvatar());
                ninePicView.setImagesData(imgList);

                helper.setText(R.id.noti_nickname, roomEntity.getRoomName());
            }

            roomname.setVisibility(View.GONE);
            helper.setText(R.id.noti_remark, this.context.getString(R.string.you_haved_out_from_group));

        } else if (noti.getQuery().equals(ImQueryCode.ROOM_REFUSE.getQuery())) {

            // A refusal reuses the join-request bean, and its reason field holds the refusal text.
            AddGroupMessageBean refuseMsg = JSON.parseObject(noti.getContent(), AddGroupMessageBean.class);
            GroupEntity roomEntity = DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao()
                    .queryBuilder()
                    .where(GroupEntityDao.Properties.roomid.eq(refuseMsg.getRoomid()))
                    .build()
                    .unique();
            revertTv.setVisibility(View.GONE);

            // If the room is missing, the nickname, room name and remark are all left as they
            // were.
            if (roomEntity != null) {

                ninePicView.setAdapter(new NineGridImageAdapter<String>());
                List<String> imgList = new ArrayList<>();
                List<GroupMemberEntity> members = roomEntity.getGroupMembers();
                for (GroupMemberEntity entity : members)
                    imgList.add(entity.getAvatar());
                ninePicView.setImagesData(imgList);

                helper.setText(R.id.noti_nickname, roomEntity.getRoomName());
                helper.setText(R.id.noti_roomname, this.context.getString(R.string.refuse_you_apply));
                helper.setText(R.id.noti_remark, refuseMsg.getReason());

            }

        } else if (noti.getQuery().equals(ImQueryCode.ROOM_DISSOLVE.getQuery())) {
            Log.d("zer", "convert: --->" + noti.getContent());
            DissolveGroupMessageBean dissolveMsg = JSON.parseObject(noti.getContent(), DissolveGroupMessageBean.class);
            GroupEntity roomEntity = DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao()
                    .queryBuilder()
                    .where(GroupEntityDao.Properties.roomid.eq(dissolveMsg.getRoomid()))
                    .build()
                    .unique();
            // A dissolve row hides both the reply button and the room name line, whether or not
            // the room is found.
            revertTv.setVisibility(View.GONE);
            roomname.setVisibility(View.GONE);

            if (roomEntity != null) {
                List<String> imgList = new ArrayList<>();
                List<GroupMemberEntity> members = roomEntity.getGroupMembers();
                for (GroupMemberEntity entity : members)
                    imgList.add(entity.getAvatar());

                ninePicView.setAdapter(new NineGridImageAdapter<String>());
                ninePicView.setImagesData(imgList);

                nickname.setText(roomEntity.getRoomName());
                notiTv.setText(this.context.getString(R.string.this_group_dissovled));
            }
        }
    }
}
