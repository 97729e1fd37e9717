/*
 * Checked exception that AdLoader and AdServerLoader throw for every request, HTTP status and
 * parsing failure, with an optional cause.
 */
package com.gemius.sdk.adocean.internal.network;

/**
 * There was some error during execution of request - this Exception will be thrown
 */
public final class AdRequestException extends Exception {

  public AdRequestException() {
    super();
  }

  public AdRequestException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public AdRequestException(String detailMessage) {
    super(detailMessage);
  }
}
