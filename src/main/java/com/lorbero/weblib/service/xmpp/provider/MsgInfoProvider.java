/*
 * Builds an XMPPMsgInfo from a Smack extension element by pulling XML events until the closing
 * userinfo tag, copying the text of name and the text of CompareTime as a long timestamp.
 */
package com.lorbero.weblib.service.xmpp.provider;

import com.lorbero.weblib.service.xmpp.model.XMPPMsgInfo;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class MsgInfoProvider extends ExtensionElementProvider {
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws Exception {
        XMPPMsgInfo userInfo = new XMPPMsgInfo();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            String name = parser.getName();
//根据获取到的事件类型来判断是开始元素、结束元素等
            if (eventType == XmlPullParser.START_TAG) {
                if (name.equals("name")) {
            userInfo.setName(parser.nextText());
        }
                if (name.equals("CompareTime")) {
                    // A non-numeric CompareTime body makes Long.parseLong throw
                    // NumberFormatException, which leaves parse through its throws clause.
                    userInfo.setTimestamp(Long.parseLong(parser.nextText()));
                }
            }
            if (eventType == XmlPullParser.END_TAG) {
                // The loop stops only here, because nextText has already consumed the end tags of
                // name and CompareTime.
                if ("userinfo".equals(name)) {
                    done = true;
                }
            }
        }
        return userInfo;
    }
}
