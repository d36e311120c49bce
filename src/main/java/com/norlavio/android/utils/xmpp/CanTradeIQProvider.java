/*
 * Builds a CanTradeIQ from the XML under a query element. It reads events until the closing query
 * tag and sets the flag from each canTrade element it meets. If there are several, the last one
 * wins.
 */
package com.norlavio.android.utils.xmpp;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CanTradeIQProvider extends IQProvider<CanTradeIQ> {

    @Override
    public CanTradeIQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {

        CanTradeIQ canTradeIQ = new CanTradeIQ(CanTradeIQ.CAN_TRADE_ELEMENT, CanTradeIQ.CAN_TRADE_NAMESPACE);

        boolean done = false;
        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG && CanTradeIQ.CAN_TRADE_ELEMENT_NAME.equals(parser.getName())) {
                // Exact, case-sensitive match: "true" gives true, while "TRUE", " true" or empty
                // text give false.
                String text = parser.nextText();
                if ("true".equals(text)) {
                    canTradeIQ.setCanTrade(true);
                } else {
                    canTradeIQ.setCanTrade(false);
                }
            } else if (eventType == XmlPullParser.END_TAG && CanTradeIQ.CAN_TRADE_ELEMENT.equals(parser.getName())) {
                done = true;
            }
        }
        return canTradeIQ;
    }

}
