/*
 * Binds audio messages that may carry recognised or translated text, in one of two layouts chosen
 * by the query code. Plain audio queries show the duration bubble with status markers, plus
 * optional source and target text picked by the bean's showType. The translation query shows a
 * separate panel with the original and translated text next to its own player. Both use the audio
 * source resolved once up front and start playback through the inherited autoPlayAudio. A query
 * matching neither leaves both layouts as the holder last had them.
 */
package com.fenrorex.educate.message.chat.adapter.item;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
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

public class TranslatedAudioItem extends ChatItemProvider {

    @Override
    public void convert(BaseViewHolder helper, Object data,int position) {
        bindItem(helper, (ChatEntity) data,position);
    }

    public TranslatedAudioItem(List<ChatEntity> data, IChatItemClickListener listener) {
        super(data, listener);
    }

    @Override
    public int viewType() {
        return 5;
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

    @SuppressLint("CheckResult")
    private void bindTime(final BaseViewHolder holder, final ChatEntity item, final int position){
        AudioMessageBean audioMessageBean = JSON.parseObject(item.getContent(), AudioMessageBean.class);
        // A null bean returns before either layout is toggled.
        if(audioMessageBean==null)return;
        RelativeLayout rlAudioTranslate = holder.getView(R.id.rl_chat_translate);
        LinearLayout rlAudio = holder.getView(R.id.ll_chat_audio);
        // The local file is used only when its path is set and the file still exists; otherwise
        // the remote URL is used.
        final String audio =  TextUtils.isEmpty(audioMessageBean.getLocalAudioUrl()) ?
                audioMessageBean.getAudioUrl() : new File(audioMessageBean.getLocalAudioUrl()).exists() ?
                audioMessageBean.getLocalAudioUrl() : audioMessageBean.getAudioUrl();

        // Each branch sets both containers' visibility because holders are reused across rows.
        if ((item.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())) || item.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())) {

            rlAudioTranslate.setVisibility(View.GONE);
            rlAudio.setVisibility(View.VISIBLE);

            final String time = audioMessageBean.getDuration() + "''";
            holder.setText(R.id.tvDuration, time);
            LinearLayout llAudio = holder.getView(R.id.rlAudio);

            String md = "" + audioMessageBean.getDuration();
            if (!TextUtils.isEmpty(md)) {
                // bubble width grows with the duration, capped at two thirds of the screen
                int width = DimenUtils.getScreenWidth(mContext)/2/120;
                // The same integer-division step applies here: a 1080 px screen gives 1080/2/120 =
                // 4, so 10 seconds adds dpToPx(40) to the base.
                width = width * audioMessageBean.getDuration();
                ViewGroup.LayoutParams lp = llAudio.getLayoutParams();
                String content = audioMessageBean.getSourceData();
                // Here the base width depends on the source text and a non-zero showType. Under 15
                // characters uses 100 dp, longer uses 200 dp, and otherwise 65 dp, each capped at
                // two thirds of the screen width.
                if( !TextUtils.isEmpty(content) && audioMessageBean.getShowType() != 0) {
                    if(content.length() < 15) {
                        lp.width = AppUtil.dpToPx(100) + AppUtil.dpToPx(width) > DimenUtils.getScreenWidth(mContext)* 2 / 3 ? DimenUtils.getScreenWidth(mContext)*2 / 3 : AppUtil.dpToPx(100) + AppUtil.dpToPx(width);
                    } else {
                        lp.width = AppUtil.dpToPx(200) + AppUtil.dpToPx(width) > DimenUtils.getScreenWidth(mContext)* 2 / 3 ? DimenUtils.getScreenWidth(mContext)*2 / 3 : AppUtil.dpToPx(200) + AppUtil.dpToPx(width);
                    }
                } else {
                    lp.width = AppUtil.dpToPx(65) + AppUtil.dpToPx(width) > DimenUtils.getScreenWidth(mContext)* 2 / 3 ? DimenUtils.getScreenWidth(mContext)*2 / 3 : AppUtil.dpToPx(65) + AppUtil.dpToPx(width);
                }
                llAudio.setLayoutParams(lp);
            }

            View ivNew = holder.getView(R.id.ivNew);
            // The unread dot shows only on other people's messages that are still in the UNREAD
            // state.
            if (!item.getFromAccount().equals(loginRes.monoid)) {
                if (item.getMessageState() == SendState.UNREAD.getValue()) {
                    ivNew.setVisibility(View.VISIBLE);
                } else {
                    ivNew.setVisibility(View.GONE);
                }
            } else {
                ivNew.setVisibility(View.GONE);
            }

            View ivError = holder.getView(R.id.ivError);
            View pbSending = holder.getView(R.id.pbSending);

            // The sending and failed markers are shown only for the logged-in user's own messages,
            // and the failed state also wires the resend click.
            if (item.getMessageState() == SendState.SENDING.getValue() && item.getFromAccount().equals(loginRes.monoid)) {
                ivError.setVisibility(View.GONE);
                pbSending.setVisibility(View.VISIBLE);
            } else if (item.getMessageState() == SendState.FAIL.getValue() && item.getFromAccount().equals(loginRes.monoid)) {
                pbSending.setVisibility(View.GONE);
                ivError.setVisibility(View.VISIBLE);
                bindResendClick(holder, item, position);
            } else {
                pbSending.setVisibility(View.GONE);
                ivError.setVisibility(View.GONE);
            }

            final TextView tvDescription = holder.getView(R.id.tvTargetText);
            final TextView audioLine = holder.getView(R.id.tvAudioLine);
            final TextView srcText = holder.getView(R.id.tvSrcText);
            final TextView srcLine = holder.getView(R.id.tvSrcLine);

            // showType 3 shows both texts whatever their content. Any other value hides both
            // first, then the two checks below can reveal one. For example, showType 1 with empty
            // source text ends with both hidden, and showType 2 with target text shows only the
            // target.
            if (audioMessageBean.getShowType() == 3) {

                srcText.setVisibility(View.VISIBLE);
                srcLine.setVisibility(View.VISIBLE);
                srcText.setText(audioMessageBean.getSourceData());

                tvDescription.setVisibility(View.VISIBLE);
                audioLine.setVisibility(View.VISIBLE);
                tvDescription.setText(audioMessageBean.getTargetData());
            }
            else {
                srcText.setVisibility(View.GONE);
                srcLine.setVisibility(View.GONE);

                tvDescription.setVisibility(View.GONE);
                audioLine.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(audioMessageBean.getSourceData()) && audioMessageBean.getShowType() == 1) {

                srcText.setVisibility(View.VISIBLE);
                srcLine.setVisibility(View.VISIBLE);
                srcText.setText(audioMessageBean.getSourceData());

            }
            if (!TextUtils.isEmpty(audioMessageBean.getTargetData()) && audioMessageBean.getShowType() == 2) {

                tvDescription.setVisibility(View.VISIBLE);
                audioLine.setVisibility(View.VISIBLE);
                tvDescription.setText(audioMessageBean.getTargetData());
            }

            // The click and long-press targets are the container, while the player view inside it
            // only receives the source and the animation state.
            final LinearLayout rlAudio1 = holder.getView(R.id.rlAudio);
            bindLongClick(rlAudio1, holder, item, position);

            AudioPlayerView ivAudio = holder.getView(R.id.ivAudio);

            // The playing flag is read only at bind time, so the animation changes only when the
            // row is bound again.
            ivAudio.setAudio(audio, 2);
            if (item.isPlaying()) {
                ivAudio.startAnimation();
            } else {
                ivAudio.stopAnimation();
            }

            rlAudio1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    autoPlayAudio(position, item);
                }
            });
        } else if (item.getQuery().equals(ImQueryCode.CHAT_AUDIO_TRANSLATION.getQuery())) {

            // The translation layout has no duration label, width sizing, status markers or long
            // press, and the tap goes to the player itself.
            rlAudioTranslate.setVisibility(View.VISIBLE);
            rlAudio.setVisibility(View.GONE);

            holder.setText(R.id.original_text, audioMessageBean.getSourceData());
            holder.setText(R.id.translate_text, audioMessageBean.getTargetData());

            AudioPlayerView ivAudioTranslate = holder.getView(R.id.iv_chat_translate);
            ivAudioTranslate.setAudio(audio, 2);
            if (item.isPlaying()) {
                ivAudioTranslate.startAnimation();
            } else {
                ivAudioTranslate.stopAnimation();
            }
            ivAudioTranslate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoPlayAudio(position, item);
                }
            });
        }
    }
}
