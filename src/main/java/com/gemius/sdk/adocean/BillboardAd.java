/*
 * The public billboard view that layouts name; the work is done by BaseBillboardAd.
 */
package com.gemius.sdk.adocean;

import android.content.Context;
import android.util.AttributeSet;

import com.gemius.sdk.adocean.internal.billboard.BaseBillboardAd;

public class BillboardAd extends BaseBillboardAd {
	
	public BillboardAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
