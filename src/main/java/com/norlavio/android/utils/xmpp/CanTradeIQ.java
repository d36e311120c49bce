/*
 * Carries a yes/no trade flag in an IQ whose child element is query in namespace jabber:iq:trade.
 * CanTradeIQProvider fills the flag from incoming XML, and CanTradeIQPacketListener reads it to
 * broadcast it.
 */
package com.norlavio.android.utils.xmpp;

import org.jivesoftware.smack.packet.IQ;

public class CanTradeIQ extends IQ {

    public static String CAN_TRADE_ELEMENT = "query";
    public static String CAN_TRADE_NAMESPACE = "jabber:iq:trade";
    public static String CAN_TRADE_ELEMENT_NAME = "canTrade";

    private boolean canTrade;

    public CanTradeIQ(IQ iq) {
        super(iq);
    }

    public CanTradeIQ(String childElementName) {
        super(childElementName);
    }

    protected CanTradeIQ(String childElementName, String childElementNamespace) {
        super(childElementName, childElementNamespace);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Adds nothing to the child element, so canTrade is not written out when this IQ is sent;
        // the flag only travels inbound.
        return xml;
    }

    public boolean isCanTrade() {
        return canTrade;
    }

    public void setCanTrade(boolean canTrade) {
        this.canTrade = canTrade;
    }
}
