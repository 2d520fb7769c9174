/*
 * Renders invitation cards for view type 6, following the same steps as the type 7 card. After
 * base binding it parses VcardMessageBean, looks up the room locally by roomid, then fills the
 * quoted room title, the member avatar grid, and long-press and click handlers. A click queries
 * group info remotely and opens GroupInfoActivity with the returned room id and the sender
 * account. Unlike the type 7 card, an unknown room also loses its long-press handler.
 */
package com.fenrorex.educate.message.chat.adapter.item;

import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.data.GroupQuery;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.msgbean.VcardMessageBean;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.GroupInfoActivity;
import com.fenrorex.educate.message.chat.adapter.NineGridImageAdapter;
import com.fenrorex.educate.message.chat.contract.IChatItemClickListener;
import com.fenrorex.educate.message.chat.entity.ChatDetailsType;
import com.fenrorex.educate.message.chat.model.GroupInfoModel;
import com.fenrorex.educate.message.ui.NineGridImageView;

import educate.fenrorex.common.httprequest.BaseDataCallback;

import java.util.ArrayList;
import java.util.List;

public class VcardProvider extends ChatItemProvider {

    public VcardProvider(List<ChatEntity> messages, IChatItemClickListener listener) {
        super(messages, listener);
    }

    @Override
    public int viewType() {
        // layout() maps this value through ChatDetailsType.getItemLayoutByType, so the view type
        // and the layout share one number.
        return 6;
    }

    @Override
    public int layout() {
        return ChatDetailsType.getItemLayoutByType(viewType());
    }

    @Override
    public void bindItem(BaseViewHolder holder, final ChatEntity entity, int position) {
        super.bindItem(holder, entity, position);
       // A null parse result leaves every card view as the recycled row had it.
       VcardMessageBean msg=JSON.parseObject(entity.getContent(),VcardMessageBean.class);
        if(msg!=null){
            // Only rooms found locally fill the card. Otherwise the room name, avatars and clicks
            // are cleared.
            final GroupEntity groupEntity=GroupQuery.findGroupByRoomId(msg.getRoomid());
            if (groupEntity !=null){
                // The title is the invite text, the room name wrapped in double quotes, and the
                // group tab text, joined with no spaces added.
                holder.setText(R.id.roomName,mContext.getString(R.string.i_invite_you_join)+"\""+groupEntity.getRoomName()+"\""+mContext.getString(R.string.contacts_group_tab));

                NineGridImageView ngiv=holder.getView(R.id.iv_roomAvatar);
                // A new grid adapter is set on every bind before the avatar list is replaced.
                ngiv.setAdapter(new NineGridImageAdapter<>());
                List<String> data = new ArrayList<>();
                // Avatars are added one per member in member order, with no filtering of empty
                // values.
                for (GroupMemberEntity gme: groupEntity.getGroupMembers()) {
                    data.add(gme.getAvatar());
                }
                ngiv.setImagesData(data);
                LinearLayout ll=holder.getView(R.id.ll_vcard);
                // The long press is bound before the click, and both are set on the same
                // container.
                bindLongClick(ll, holder, entity, position);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GroupInfoModel groupInfoModel=new GroupInfoModel();
                        // The stored roomid is sent as a string, and the activity opens with the
                        // roomid from the response bean together with the sender account.
                        groupInfoModel.queryGroupInfo(groupEntity.getRoomid()+"", new BaseDataCallback<GroupBean>() {
                            @Override
                            public void onSuccess(GroupBean bean) {
                                openGroupInfo(bean);

                            }

                            // Nothing is cleaned up when the request finishes.
                            @Override
                            public void onFinish() {

                            }

                            private void openGroupInfo(GroupBean bean) {
                                GroupInfoActivity.start(mContext,bean.getRoomid()+"",entity.getFromAccount());
                            }

                            @Override
                            public void onFail(String message) {
                                // contains is called on the message, so it must be non-null. A
                                // message containing 9002 is swapped for the this_group_dissovled
                                // string before reaching the base onFail.
                                if(message.contains("9002")){
                                    super.onFail(mContext.getString(R.string.this_group_dissovled));
                                }else {
                                    super.onFail(message);
                                }
                            }

                        });
                    }
                });

            } else {
                // Clearing the text and passing an empty image list stop a recycled row from
                // showing another room.
                holder.setText(R.id.roomName, "");
                NineGridImageView ngiv=holder.getView(R.id.iv_roomAvatar);
                ngiv.setAdapter(new NineGridImageAdapter<>());
                ngiv.setImagesData(new ArrayList<String>());
                LinearLayout ll=holder.getView(R.id.ll_vcard);
                ll.setOnClickListener(null);
                // Removing the long-press handler means an unknown room's card sends no long-press
                // event to the listener.
                ll.setOnLongClickListener(null);
            }

        }
    }
}
