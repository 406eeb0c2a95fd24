package com.lorbero.weblib.service.xmpp.model;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The sender's display name and send time carried with each chat message:
 * {@code <userinfo xmlns='weblib'><name>..</name><CompareTime>..</CompareTime></userinfo>}.
 * MsgInfoProvider parses it back.
 */
public class XMPPMsgInfo implements ExtensionElement {
    private static final String ELEMENT = "userinfo";
    private static final String NAMESPACE = "weblib";

    private String name;
    /* 发送时间（秒） */
    private long timestamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimestamp() {
        return String.valueOf(timestamp);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        XmlStringBuilder xml = new XmlStringBuilder(this, enclosingNamespace);
        xml.rightAngleBracket();
        // element() escapes the text, so any name is safe inside the stanza.
        xml.optElement("name", name);
        xml.element("CompareTime", String.valueOf(timestamp));
        xml.closeElement(this);
        return xml;
    }
}
