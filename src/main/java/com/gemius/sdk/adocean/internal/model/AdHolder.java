/*
 * Final class with no fields or methods, so it holds no state.
 */
package com.gemius.sdk.adocean.internal.model;

public final class AdHolder {
}
