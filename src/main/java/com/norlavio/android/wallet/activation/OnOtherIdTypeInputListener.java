/*
 * Receives text typed for an 'Others' ID type; Serializable to fit a Bundle.
 */
package com.norlavio.android.wallet.activation;

import java.io.Serializable;

public interface OnOtherIdTypeInputListener extends Serializable
{
    void onOtherIdTypeInput(String otherIdType);
}
