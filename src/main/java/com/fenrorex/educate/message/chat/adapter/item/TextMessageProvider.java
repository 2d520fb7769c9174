/*
 * Binds text message rows for view type 1. It parses TextMessageBean, shows the send state through
 * the spinner and error icon, and renders the source text through the emoji library. When a target
 * text is present, it also shows a divider line and a second text view. The long press is bound to
 * the text container.
 */
package com.fenrorex.educate.message.chat.adapter.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.contract.IChatItemClickListener;
import com.fenrorex.educate.message.chat.entity.ChatDetailsType;

import java.util.List;

public class TextMessageProvider extends ChatItemProvider {

    public TextMessageProvider(List<ChatEntity> messages, IChatItemClickListener listener) {
        super(messages, listener);
    }

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return ChatDetailsType.getItemLayoutByType(viewType());
    }

    @Override
    public void bindItem(BaseViewHolder holder, final ChatEntity entity, int position) {
        super.bindItem(holder, entity, position);
        TextMessageBean msg=JSON.parseObject(entity.getContent(),TextMessageBean.class);
        View vLoading = holder.getView(R.id.pbSending);
        View vFailed = holder.getView(R.id.ivError);
        TextView tvSrc=holder.getView(R.id.src_text);
        TextView tvDes=holder.getView(R.id.des_text);
        View vLine=holder.getView(R.id.trans_line);

        // The send-state block runs before the null check on msg, so the state is shown even when
        // the content fails to parse.
        if(entity.getMessageState()== SendState.SENDING.getValue()) {
            vLoading.setVisibility(View.VISIBLE);
            vFailed.setVisibility(View.GONE);
        } else if(entity.getMessageState()== SendState.FAIL.getValue()) {
            vFailed.setVisibility(View.VISIBLE);
            vLoading.setVisibility(View.GONE);
            // Only failed messages get the resend handler on the error icon.
            bindResendClick(holder,entity,position);
        } else {
            vFailed.setVisibility(View.GONE);
            vLoading.setVisibility(View.GONE);
        }

       // When msg is null, both text views and the divider keep their previous state.
       if(msg!=null){
           // An empty or null target text hides both the divider and the second text view;
           // otherwise both are shown and filled.
           if(TextUtils.isEmpty(msg.getTargetDate())){
               vLine.setVisibility(View.GONE);
               tvDes.setVisibility(View.GONE);
               com.lqr.emoji.MoonUtils.identifyFaceExpression(mContext, tvSrc, msg.getSourceDate(), 0);
           }else {
               vLine.setVisibility(View.VISIBLE);
               tvDes.setVisibility(View.VISIBLE);
               com.lqr.emoji.MoonUtils.identifyFaceExpression(mContext, tvSrc, msg.getSourceDate(), 0);
               com.lqr.emoji.MoonUtils.identifyFaceExpression(mContext, tvDes, msg.getTargetDate(), 0);
           }
       }

        LinearLayout llText=holder.getView(R.id.ll_text);
        // Bound on the text container, so a long press anywhere in the bubble reports this row.
        bindLongClick(llText, holder, entity, position);
    }
}
