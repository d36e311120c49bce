package com.norlavio.android.scanner.decode;

/**
 * Enum to identify the source of an Intent.
 */
public enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  /**
   * NONE marks an Intent that came from none of the sources above.
   */
  NONE
}
