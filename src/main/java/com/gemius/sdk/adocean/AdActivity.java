/*
 * The public full-screen ad activity that the manifest declares and InterstitialAd starts; the
 * work is done by AdActivity2.
 */
package com.gemius.sdk.adocean;

import com.gemius.sdk.adocean.internal.display.AdActivity2;

public class AdActivity extends AdActivity2 {
}
