/*
 * Creates a new Smack XMPP extension element with namespace cheers:app-version and element name
 * version, whose XML is a fixed string carrying the value 1.
 */
package com.norlavio.android.utils;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ExtensionElementHelper {

    public static ExtensionElement createDuplicateExtension() {

        ExtensionElement ee = new ExtensionElement() {

            @Override
            public String getNamespace() {
                return "cheers:app-version";
            }

            @Override
            public String getElementName() {
                return "version";
            }

            @Override
            public CharSequence toXML() {

                // The XML is hard-coded, so it must be kept consistent with getNamespace and
                // getElementName by hand.
                String xml = "<version xmlns=\"cheers:app-version\">1</version>";
                return xml;
            }
        };

        return ee;
    }
}
