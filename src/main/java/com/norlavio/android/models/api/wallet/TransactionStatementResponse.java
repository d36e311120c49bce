/*
 * An empty class with no fields or methods; it holds no data.
 */
package com.norlavio.android.models.api.wallet;

public class TransactionStatementResponse {
}
