/*
 * Turns an incoming IQ into a ValueIQ that keeps the configured element name and namespace.
 * parseIQ walks the pull parser forward from its current event and stores the text of the first
 * start tag with that name, or stops with no value at an end tag of that name.
 */
package com.fenrorex.asmack.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ElementIQProvider implements IQProvider {

    private final String elementName;
    private final String namespace;

    public ElementIQProvider(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        ValueIQ result = new ValueIQ(elementName, namespace);
        int eventType = parser.getEventType();
        while(true){
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals(elementName)) {
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // the loop has to stop here.
                    String value = parser.nextText();
                    result.setValue(value);
                    break;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals(elementName)) {
                    break;
                }
            }
            eventType = parser.next();
        }
        return result;
    }
}
