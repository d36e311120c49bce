package com.norlavio.android.utils.xmpp;

import com.norlavio.android.utils.ExtensionElementHelper;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

//interceptor on outgoing packets that adds multiple client connection tags to presence messages
public class AppPacketInterceptor implements StanzaListener {


    private static AppPacketInterceptor instance = new AppPacketInterceptor();

    /**
     * constructor to retain singleton design pattern
     */
    private AppPacketInterceptor() {

    }

    /**
     * get a singleton instance of this class
     * @return the single instance of this class
     */
    public static AppPacketInterceptor getInstance() {
        return instance;
    }

    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {

        // Exact class comparison, so only plain Presence stanzas are tagged; subclasses and other
        // stanza types pass unchanged.
        if(packet.getClass().equals(Presence.class)) {
            // Every outgoing presence gets a new extension, so each resend of one object adds
            // another.
            packet.addExtension(ExtensionElementHelper.createDuplicateExtension());
        }
    }
}
