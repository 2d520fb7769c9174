/*
 * Wraps an IMProtocal as an outgoing IQ whose child element takes its name and xmlns from the
 * constructor. getChildElementXML serialises the protocol object to JSON with fastjson and puts it
 * in as the element's text.
 */
package com.fenrorex.asmack.iq;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.model.IMProtocal;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class IQRequestParentBean extends IQ {

    private IMProtocal mIMProtocal;
    private final String mNode, mXmlns;

    public IQRequestParentBean(IMProtocal bean, String node, String xmlns) {
        super();
        this.mIMProtocal = bean;
        this.mNode = node;
        this.mXmlns = xmlns;
    }


    @Override
    public String getChildElementXML() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<");
        buffer.append(mNode);
        buffer.append(" xmlns=\"").append(mXmlns).append("\">");

        String data = JSON.toJSONString(mIMProtocal);
        // Escaping stops quotes, angle brackets and ampersands in the JSON from breaking the
        // surrounding element.
        buffer.append(StringUtils.escapeForXML(data));
        buffer.append("</");
        buffer.append(mNode);
        buffer.append(">");
        return buffer.toString();
    }

}
