/*
 * Renders the conversation-list row for one-to-one chats. The name and avatar come from the local
 * user table for personal contacts and from the teacher table otherwise, with a fixed icon and
 * label for the service session. The preview line is chosen from the newest message's query code:
 * images, voice and vCards show fixed localized labels, text messages show their parsed body, and
 * a recall shows who withdrew the message. Lookups read the local database while binding, so a
 * contact missing there renders with an empty name and avatar rather than failing.
 */
package com.fenrorex.educate.message.chat.adapter.conversation;

import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.TeacherDb;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.entity.helper.TeacherHelper;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.adapter.MessageMainAdapter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageLoaderUtil;

import java.util.List;

public class TeacherItem extends BaseMessageProvider {

    public TeacherItem(List<MessageListEntiry> data, MessageMainAdapter.OnMessageClickListener listener) {
        super(data, listener);
    }

    @Override
    public int viewType() {
        // Returns view type 1, distinct from the 3 that GroupNotifyItem returns.
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.message_list_item;
    }

    @Override
    protected String getSenderName(MessageListEntiry entiry) {
        return super.getSenderName(entiry);
    }

    @Override
    public void bindItem(BaseViewHolder helper, MessageListEntiry entiry, int position) {
        // The base binding runs first; the head and name set below replace whatever it set for
        // these two views.
        super.bindItem(helper, entiry, position);
        ImageView imageView = helper.getView(R.id.item_iv_head_c);
        String[] arrHead = loadAvatarAndName(entiry);
        // The service session is matched by its fixed session id and ignores the name and avatar
        // looked up just above, using a bundled icon and a fixed label instead.
        if (entiry.getSessionId().equals(TeacherHelper.TEACHER_SERVICE)) {
            ImageLoaderUtil.displayRoundedCornersImage(mContext, R.mipmap.message_ic_service, imageView, DimenUtils.dp2px(mContext, 6.0F), 0);
            helper.setText(R.id.item_tv_name_c, "官方客服");
        } else {
            // The avatar is loaded from the URL in slot 1 with 6dp rounded corners and a 48dp by
            // 48dp target size; an empty URL is passed on unchanged.
            ImageLoaderUtil.displayRoundedCornersImage(mContext, arrHead[1], imageView, DimenUtils.dp2px(mContext, 6.0F), 0
                    , DimenUtils.dp2px(mContext, 48.0F), DimenUtils.dp2px(mContext, 48.0F));
            helper.setText(R.id.item_tv_name_c, arrHead[0]);
        }
    }

    @Override
    protected void bindMessage(BaseViewHolder helper, MessageListEntiry entiry) {
        if (entiry.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery())) {
            helper.setText(R.id.item_tv_msg, mContext.getString(R.string.teacher_conversation_image));
        } else if (entiry.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())) {
            helper.setText(R.id.item_tv_msg, mContext.getString(R.string.teacher_conversation_voice));
        } else if (entiry.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())) {
            TextMessageBean textMessageBean = JSON.parseObject(entiry.getNewestMsg(), TextMessageBean.class);
            // A null bean becomes an empty preview instead of a null dereference.
            String message = textMessageBean == null ? "" : textMessageBean.getSourceDate();
            helper.setText(R.id.item_tv_msg, message);
        } else if (entiry.getQuery().equals(ImQueryCode.CHAT_VCARD.getQuery())) {
            helper.setText(R.id.item_tv_msg, mContext.getString(R.string.tip_vcard));
        } else if (entiry.getQuery().equals(ImQueryCode.CHAT_MSG_RECALL.getQuery())) {
            // A recall by the logged-in user is detected by comparing the sender with
            // loginUser.monoid. Any other sender is named by memo name when set, otherwise by
            // nickname, and a sender missing from the user table gives empty quotes.
            if (entiry.getFromUser().equals(loginUser.monoid)) {
                helper.setText(R.id.item_tv_msg, mContext.getString(R.string.you_recall_one_message));
            } else {
                DaoManager manager = DaoManager.getInstance(AppUtil.getContext());
                UserEntity entity = manager.getUserEntityDao()
                        .queryBuilder()
                        .where(UserEntityDao.Properties.monoid
                                .eq(entiry.getFromUser()))
                        .build()
                        .unique();
                String showName = "";
                if (entity != null) {
                    if (!TextUtils.isEmpty(entity.getMemoname())) {
                        showName = entity.getMemoname();
                    } else {
                        showName = entity.getNickname();
                    }
                }
                helper.setText(R.id.item_tv_msg, "\"" + showName + "\"" + mContext.getString(R.string.recall_one_message));
            }

        }

    }

    /**
     * 加载会话对象的头像和名称
     */
    private String[] loadAvatarAndName(MessageListEntiry entiry) {
        // Slot 0 holds the display name and slot 1 the avatar URL. Both start empty, so a missing
        // row or an exception still returns usable strings.
        String[] arr = new String[]{"", ""}; //name, head

        try {
            UserEntity userEntity;
            TeacherEntity teacherEntity;
            // Personage 0 selects the user table keyed by monoid; any other value, for example 1,
            // reads the nickname and head from TeacherDb instead.
            if (entiry.getPersonage() == 0) {
                userEntity = DaoManager.getInstance(AppUtil.getContext())
                        .getUserEntityDao()
                        .queryBuilder()
                        .where(UserEntityDao.Properties.monoid.eq(entiry.getSessionId()))
                        .build()
                        .unique();
                if (userEntity != null) {
                    arr[1] = TextUtils.isEmpty(userEntity.getAvatar()) ? "" : userEntity.getAvatar();
                    // A memo name, when set, takes precedence over the nickname.
                    if (TextUtils.isEmpty(userEntity.getMemoname())) {
                        arr[0] = TextUtils.isEmpty(userEntity.getNickname()) ? "" : userEntity.getNickname();
                    } else {
                        arr[0] = TextUtils.isEmpty(userEntity.getMemoname()) ? "" : userEntity.getMemoname();
                    }
                }

            } else {
                teacherEntity = TeacherDb.findTeacher(entiry.getSessionId());
                if (teacherEntity != null) {
                    arr[1] = TextUtils.isEmpty(teacherEntity.getHead()) ? "" : teacherEntity.getHead();
                    arr[0] = TextUtils.isEmpty(teacherEntity.getNickName()) ? "" : teacherEntity.getNickName();
                }
            }
        } catch (Exception e) {
            // A lookup failure is only logged, and whatever slots were filled before it are
            // returned.
            ThrowableExtension.printStackTrace(e);
        }
        return arr;
    }


}
