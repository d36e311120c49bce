/*
 * Lets a screen open transfer details for a given risk label.
 */
package com.norlavio.android.wallet.transfer;

public interface TransferMethodView {
    void navigateToTransferDetails(String risk);
}
