/*
 * Holds one text value under a named, namespaced element; ElementIQProvider fills it when parsing.
 * buildXml also supplies the IQ's child XML: it writes the element with a single-quoted xmlns and
 * puts the stored value, as it is, between the tags.
 */
package com.fenrorex.asmack.iq;

import org.jivesoftware.smack.packet.IQ;

public class ValueIQ extends IQ {

    private final String elementName;

    private final String namespace;

    public String value;

    @Override
    public CharSequence getChildElementXML() {
        return buildXml();
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public ValueIQ(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    public String buildXml(){
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(elementName).append(" xmlns='").append(namespace).append("'>");
        String value = getValue();
        sb.append(value);
        sb.append("</").append(elementName).append(">");
        return sb.toString();
    }

}
