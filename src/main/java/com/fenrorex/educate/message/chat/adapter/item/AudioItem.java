/*
 * Binds voice-message rows in the chat list. It decodes the message content as JSON into an audio
 * bean, writes the duration label, sizes the audio bubble, sets the unread, sending and failed
 * markers, and gives the player a playable source. The base bindItem runs first, then bindTime
 * does all the audio-specific work. Playback goes through the inherited autoPlayAudio, while the
 * entity's playing flag only decides whether the bubble animates.
 */
package com.fenrorex.educate.message.chat.adapter.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.msgbean.AudioMessageBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.contract.IChatItemClickListener;
import com.fenrorex.educate.message.chat.entity.ChatDetailsType;

import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.widget.AudioPlayerView;

import java.io.File;
import java.util.List;

public class AudioItem extends ChatItemProvider {

    /**
     * The adapter hands rows over as Object, so the cast expects only ChatEntity rows to reach
     * this provider.
     */
    @Override
    public void convert(BaseViewHolder helper, Object data,int position) {
        bindItem(helper, (ChatEntity) data,position);
    }

    public AudioItem(List<ChatEntity> data, IChatItemClickListener listener) {
        super(data, listener);
    }

    @Override
    public int viewType() {
        // layout() looks up its resource from this same number, so the two stay tied together.
        return 4;
    }

    @Override
    public int layout() {
        return ChatDetailsType.getItemLayoutByType(viewType());
    }

    @Override
    public void bindItem(BaseViewHolder holder, ChatEntity item,int position) {
        super.bindItem(holder, item,position);
        bindTime(holder,item,position);
    }

    private void bindTime(final BaseViewHolder holder, final ChatEntity item, final int position){
        AudioMessageBean audioMessageBean = JSON.parseObject(item.getContent(),AudioMessageBean.class);
        // When parsing gives no bean, only the base binding is applied and the duration, size,
        // markers and player are left as they were.
        if(audioMessageBean==null)return;
        final String time = audioMessageBean.getDuration() + "''";
        holder.setText(R.id.tvDuration,time);
        AudioPlayerView llAudio = holder.getView(R.id.rlAudio);

        String md = ""+audioMessageBean.getDuration();
        if( !TextUtils.isEmpty(md) ){
            // bubble width grows with the duration, capped at two thirds of the screen
            int width = DimenUtils.getScreenWidth(mContext)/2/120;
            // The per-second step comes from integer division: on a 1080 px wide screen it is
            // 1080/2/120 = 4, so a 10-second clip gives 40, which goes through dpToPx and is added
            // to a base width.
            width = width*audioMessageBean.getDuration();
            ViewGroup.LayoutParams lp=llAudio.getLayoutParams();
            // The base width depends on the target text. Non-empty and under 15 characters uses
            // 100 dp, 15 or more uses 200 dp, and none uses 65 dp. Each sum is compared against
            // two thirds of the screen width, which is 720 px on a 1080 px screen.
            if(!TextUtils.isEmpty(audioMessageBean.getTargetData())){
                if(audioMessageBean.getTargetData().length()<15 ){
                    lp.width = AppUtil.dpToPx(100)+AppUtil.dpToPx(width)>DimenUtils.getScreenWidth(mContext)*2/3?DimenUtils.getScreenWidth(mContext)*2/3:AppUtil.dpToPx(100)+AppUtil.dpToPx(width);
                }else{
                    lp.width = AppUtil.dpToPx(200)+AppUtil.dpToPx(width)>DimenUtils.getScreenWidth(mContext)*2/3?DimenUtils.getScreenWidth(mContext)*2/3:AppUtil.dpToPx(200)+AppUtil.dpToPx(width);
                }
            }else{
                lp.width = AppUtil.dpToPx(65)+AppUtil.dpToPx(width)>DimenUtils.getScreenWidth(mContext)*2/3? DimenUtils.getScreenWidth(mContext)*2/3: AppUtil.dpToPx(65)+AppUtil.dpToPx(width);
            }
            llAudio.setLayoutParams(lp);
        }

        View ivNew = holder.getView(R.id.ivNew);
        // The new-audio dot appears only on messages from someone else that are still UNREAD, and
        // getFromAccount must not be null. Every branch sets visibility explicitly because holders
        // are reused for other rows.
        if(!item.getFromAccount().equals(loginRes.monoid)){
            if (item.getMessageState() == SendState.UNREAD.getValue()) {
                ivNew.setVisibility(View.VISIBLE);
            }else{
                ivNew.setVisibility(View.GONE);
            }
        }else{
            ivNew.setVisibility(View.GONE);
        }

        View ivError = holder.getView(R.id.ivError);
        View pbSending = holder.getView(R.id.pbSending);

        // The sending and failed markers apply only to the logged-in user's own messages, and the
        // failed state also wires the resend click.
        if (item.getMessageState() == SendState.SENDING.getValue()&& item.getFromAccount().equals(loginRes.monoid)) {
            ivError.setVisibility(View.GONE);
            pbSending.setVisibility(View.VISIBLE);
        } else if (item.getMessageState() == SendState.FAIL.getValue()&& item.getFromAccount().equals(loginRes.monoid)) {
            pbSending.setVisibility(View.GONE);
            ivError.setVisibility(View.VISIBLE);
            ivError.setBackgroundResource(R.mipmap.message_icon_warn);
            bindResendClick(holder, item, position);
        } else {
            pbSending.setVisibility(View.GONE);
            ivError.setVisibility(View.GONE);
        }


        bindLongClick(llAudio,holder,item,position);
        // A local recording is used only when its path is set and the file still exists on disk;
        // otherwise the remote URL is played.
        llAudio.setAudio(TextUtils.isEmpty(audioMessageBean.getLocalAudioUrl()) ? audioMessageBean.getAudioUrl()
                : new File(audioMessageBean.getLocalAudioUrl()).exists() ? audioMessageBean.getLocalAudioUrl() : audioMessageBean.getAudioUrl(),1);

        if (item.isPlaying()) {
            llAudio.startAnimation();
        } else {
            llAudio.stopAnimation();
        }

        // The listener captures this row's position and entity, so it is set again on every bind.
        llAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoPlayAudio(position,item);
            }
        });

    }
}
