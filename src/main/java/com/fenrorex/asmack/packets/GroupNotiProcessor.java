/*
 * Stores a group announcement in preferences under the payload's room id and posts an IdText event
 * carrying its text.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.holder.IdText;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.GroupNotiMessageBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.PrefsUtil;
import com.fenrorex.asmack.util.RxBus;

public class GroupNotiProcessor implements PacketProcessor {
    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        GroupNotiMessageBean groupNotiMessageBean= JSON.parseObject(String.valueOf(bean.getContent()),GroupNotiMessageBean.class);
        // The value is the text with an "unread/" prefix; a notice "Meet at 5" is stored as
        // "unread/Meet at 5". Each new notice replaces the previous one for that room.
        PrefsUtil.putStringValue(AppContext.getContext(),groupNotiMessageBean.getRoomid(),"unread/"+groupNotiMessageBean.getNoticeStr());
        RxBus.getInstance().post(new IdText(1,groupNotiMessageBean.getNoticeStr()));
    }
}
