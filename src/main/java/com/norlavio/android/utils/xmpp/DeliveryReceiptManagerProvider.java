package com.norlavio.android.utils.xmpp;

import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class DeliveryReceiptManagerProvider {

    private static DeliveryReceiptManagerProvider instance = new DeliveryReceiptManagerProvider();

    private DeliveryReceiptManager deliveryReceiptManager;

    public static DeliveryReceiptManagerProvider getInstance(){
        return instance;
    }

    private DeliveryReceiptManagerProvider(){

    }

    public DeliveryReceiptManager getDeliveryReceiptManager() {
        return deliveryReceiptManager;
    }

    public void setDeliveryReceiptManager(DeliveryReceiptManager drm) {
        this.deliveryReceiptManager = drm;
    }
}
