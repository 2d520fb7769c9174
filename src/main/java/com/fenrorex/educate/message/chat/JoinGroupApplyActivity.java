/*
 * Shows one group notification in detail, with actions matching its type. A join request can be
 * approved or refused, and the user can re-apply after being removed or refused. A dissolved group
 * shows only a notice. start passes the NotiListEntity as a serializable extra. initData reads it,
 * sets the buttons from its query code and state, then asks JoinGroupApplyPresenter for details.
 * The presenter answers through getInfoSuccess with a map holding the message bean, user and
 * group, which fill the header and reason text. opreateSuccess shows a success message and closes
 * the screen. The query code of notiEntity drives every branch, including the click handlers.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.msgbean.AddGroupMessageBean;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.contract.IJoinGroupApplyContract;
import com.fenrorex.educate.message.chat.presenter.JoinGroupApplyPresenter;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.util.ImageLoaderUtil;

import java.util.Map;

/**
 * 加入群审核界面
 */
public class JoinGroupApplyActivity extends IMVPActivity<JoinGroupApplyPresenter> implements IJoinGroupApplyContract.View {

    private LinearLayout personalInfoLayout;
    private TextView tipView;
    private ImageView headImage;
    private TextView nameView;
    private TextView introView;
    private Button agreeButton, refuseButton;
    private TextView reasonView;
    private TextView groupNameView;
    private TextView timeView;
    /**
     * Read from the intent in initData; the three fields below are filled only by getInfoSuccess
     * and stay null until then.
     */
    private NotiListEntity notiEntity = null;
    private GroupEntity groupEntity = null;
    private UserEntity userEntity = null;
    private AddGroupMessageBean messageBean = null;

    /**
     * The entity is stored under the key that initData reads back with getSerializable, so both
     * must stay equal.
     */
    public static void start(Context context,NotiListEntity noti){
        Intent intent = new Intent(context,JoinGroupApplyActivity.class);
        intent.putExtra("EXTRA_NOTILISTENTITY",noti);
        context.startActivity(intent);
    }

    @Override
    public void opreateSuccess() {
        showMessage(R.string.opration_success);
        finish();
    }

    @Override
    public void getInfoSuccess(Map<String,Object> map) {
        if(map != null){
            // The keys must match what the presenter puts in the map; a missing key leaves the
            // field null.
            messageBean = (AddGroupMessageBean)map.get("KEY_MSG_BEAN");
            userEntity = (UserEntity) map.get("KEY_USER_ENTITY");
            groupEntity = (GroupEntity) map.get("KEY_GROUP_ENTITY");
            // Header, title text and reason are filled only when a group came back, but the time
            // below is set either way.
            if(groupEntity != null){
                // Join request: the header shows the applicant, and the title reads the
                // apply-to-join text followed by the quoted room name.
                if(notiEntity.getQuery().equals(ImQueryCode.ROOM_APPLY.getQuery())){
                    showUserInfo(userEntity);
                    groupNameView.setText(getString(R.string.apply_join)+"\"" + groupEntity.getRoomName()+"\"");
                    if(messageBean != null){
                        // An empty reason hides the line. For example, reason "" gives GONE, while
                        // any non-empty text gives VISIBLE.
                        reasonView.setVisibility(TextUtils.isEmpty(messageBean.getReason()) ? View.GONE : View.VISIBLE);
                        reasonView.setText(messageBean.getReason());
                    }
                }else if(notiEntity.getQuery().equals(ImQueryCode.CHAT_MEMBER_OUT.getQuery())) {
                    // Removal shows the group, not a user, in the header.
                    showGroupInfo(groupEntity);
                    groupNameView.setText(getString(R.string.you_haved_out_from_group));
                    reasonView.setVisibility(View.GONE);
                } else if(notiEntity.getQuery().equals(ImQueryCode.ROOM_REFUSE.getQuery())){
                    showGroupInfo(groupEntity);
                    groupNameView.setText(getString(R.string.refuse_you_apply));
                    if(messageBean != null){
                        reasonView.setVisibility(TextUtils.isEmpty(messageBean.getReason()) ? View.GONE : View.VISIBLE);
                        reasonView.setText(messageBean.getReason());
                    }
                } else if(notiEntity.getQuery().equals(ImQueryCode.ROOM_DISSOLVE.getQuery())) {
                    // Dissolved group: the header image and name are not changed, only the title
                    // text.
                    groupNameView.setText(getString(R.string.this_group_dissovled));
                    reasonView.setVisibility(View.GONE);
                }
            }
            // Time comes from the notification itself, so it shows even when the map has no group.
            timeView.setText(DateUtil.formatTime(notiEntity.getMessageTime()));
        }
    }

    private void showGroupInfo(GroupEntity groupEntity) {
        ImageLoaderUtil.displayRoundedCornersImage(this,"", headImage,5, 0);
        // Null or empty room name and description become empty strings.
        nameView.setText(TextUtils.isEmpty(groupEntity.getRoomName()) ? "" : groupEntity.getRoomName());
        introView.setText(TextUtils.isEmpty(groupEntity.getRoomDesc()) ? "" : groupEntity.getRoomDesc());
    }

    private void showUserInfo(UserEntity userEntity) {
        ImageLoaderUtil.displayRoundedCornersImage(this,userEntity.getAvatar(), headImage, 5, 0);
        // Name prefers memoname, then nickname, then "". For example, an empty memoname with
        // nickname "abc" shows "abc". An empty intro falls back to a resource string.
        nameView.setText(TextUtils.isEmpty(userEntity.getMemoname()) ?
                (TextUtils.isEmpty(userEntity.getNickname()) ? "":userEntity.getNickname()):userEntity.getMemoname());
        introView.setText(TextUtils.isEmpty(userEntity.getIntro()) ?
                this.getString(R.string.message_not_intro):userEntity.getIntro());
    }

    /**
     * Runs from notiEntity alone, before any details load. For ROOM_APPLY, the state
     * SendState.AGREE shows both buttons. AGREED or REFUSE hide them and show a tip instead, and
     * any other state keeps the layout's visibility.
     */
    private void updateButtons(){
        if(notiEntity.getQuery().equals(ImQueryCode.ROOM_APPLY.getQuery())){
            if(notiEntity.getNotiState() == SendState.AGREE.getValue()){
                tipView.setVisibility(View.GONE);
                agreeButton.setVisibility(View.VISIBLE);
                refuseButton.setVisibility(View.VISIBLE);
            }else if(notiEntity.getNotiState() == SendState.AGREED.getValue()){
                tipView.setVisibility(View.VISIBLE);
                agreeButton.setVisibility(View.GONE);
                refuseButton.setVisibility(View.GONE);
                tipView.setText("已同意该申请");
            }else if(notiEntity.getNotiState() == SendState.REFUSE.getValue()){
                tipView.setVisibility(View.VISIBLE);
                agreeButton.setVisibility(View.GONE);
                refuseButton.setVisibility(View.GONE);
                tipView.setText("已拒绝该申请");
            }
        }else if(notiEntity.getQuery().equals(ImQueryCode.CHAT_MEMBER_OUT.getQuery()) ||
                notiEntity.getQuery().equals(ImQueryCode.ROOM_REFUSE.getQuery())){
            // Removed or refused: only the agree button stays, relabelled as a new application;
            // tipView is left as laid out.
            agreeButton.setVisibility(View.VISIBLE);
            refuseButton.setVisibility(View.GONE);
            agreeButton.setText("再次申请");
        }else if(notiEntity.getQuery().equals(ImQueryCode.ROOM_DISSOLVE.getQuery())){
            tipView.setVisibility(View.VISIBLE);
            agreeButton.setVisibility(View.GONE);
            refuseButton.setVisibility(View.GONE);
            tipView.setText(getString(R.string.this_group_dissovled));
        }

    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_join_group_apply;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_join_apply_group;
    }

    @Override
    public void setupActivityComponent() {
        // Created here so initData, which calls the presenter without a null check, can use it.
        mPresenter = new JoinGroupApplyPresenter(this,this);
        personalInfoLayout = findViewById(R.id.ll_join_apply_personal_info);

        reasonView = findViewById(R.id.tv_join_apply_reason);
        timeView = findViewById(R.id.tv_join_apply_time);
        groupNameView = findViewById(R.id.tv_join_apply_groupname);
        introView = findViewById(R.id.tv_join_apply_instr);
        nameView = findViewById(R.id.tv_join_apply_name);
        tipView = findViewById(R.id.tv_join_apply_tip);
        headImage = findViewById(R.id.iv_join_apply_head);
        agreeButton = findViewById(R.id.btn_join_apply_agree);
        refuseButton = findViewById(R.id.btn_join_apply_refuse);


        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed or refused notices go to checkGroupMembership with the loaded group, as
                // does a REFUSE state. Every other case approves the request with agreeApply.
                if(notiEntity.getQuery().equals(ImQueryCode.CHAT_MEMBER_OUT.getQuery()) || notiEntity.getQuery().equals(ImQueryCode.ROOM_REFUSE.getQuery())){
                    mPresenter.checkGroupMembership(groupEntity);
                }else if(notiEntity.getNotiState() == SendState.REFUSE.getValue()){
                    mPresenter.checkGroupMembership(groupEntity);
                }else {
                    mPresenter.agreeApply(notiEntity);
                }
            }
        });
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusal always sends the notification entity, whatever its type.
                mPresenter.refuseApply(notiEntity);
            }
        });

        personalInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header opens the applicant's profile for a join request and the group's info
                // for removal or refusal. A dissolved-group notice opens nothing, and nothing
                // opens before the user or group has loaded.
                if(notiEntity.getQuery().equals(ImQueryCode.ROOM_APPLY.getQuery())){
                    if(userEntity != null) FriendInfoActivity.start(JoinGroupApplyActivity.this,userEntity.getMonoid()+"");
                }else if(notiEntity.getQuery().equals(ImQueryCode.CHAT_MEMBER_OUT.getQuery())){
                    if(groupEntity != null) GroupInfoActivity.start(JoinGroupApplyActivity.this,groupEntity.getRoomid()+"","");
                }else if(notiEntity.getQuery().equals(ImQueryCode.ROOM_REFUSE.getQuery())){
                    if(groupEntity != null) GroupInfoActivity.start(JoinGroupApplyActivity.this,groupEntity.getRoomid()+"","");
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without extras, notiEntity stays null and the buttons keep their layout state, but
        // getInfo is still called.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            notiEntity = (NotiListEntity) bundle.getSerializable("EXTRA_NOTILISTENTITY");
            updateButtons();
        }
        mPresenter.getInfo(notiEntity);
    }
}
