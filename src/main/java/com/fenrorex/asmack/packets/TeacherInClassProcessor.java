/*
 * Publishes a teacher's class state, taken from the packet's sender, as a sticky LabelState on the
 * RxBus. The state is active only when the query equals TEACHER_IN_CLASS; any other query
 * publishes it as inactive.
 */
package com.fenrorex.asmack.packets;

import com.fenrorex.asmack.holder.LabelState;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.util.RxBus;

/**
 * 老师已上课/下课
 * <p>
 * 设置老师上课状态
 */
public class TeacherInClassProcessor implements PacketProcessor {

    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        LabelState labelState = new LabelState();
        labelState.setLabel(bean.getFromUser());
        labelState.setActive(bean.getQuery().equals(ImQueryCode.TEACHER_IN_CLASS.getQuery()));
        // Posted as sticky, so subscribers that register later still receive the most recent
        // state.
        RxBus.getInstance().postSticky(labelState);
    }
}
