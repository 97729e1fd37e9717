/*
 * The public full-screen ad activity that the manifest declares and InterstitialAd starts; the
 * work is done by BaseAdActivity.
 */
package com.gemius.sdk.adocean;

import com.gemius.sdk.adocean.internal.display.BaseAdActivity;

public class AdActivity extends BaseAdActivity {
}
