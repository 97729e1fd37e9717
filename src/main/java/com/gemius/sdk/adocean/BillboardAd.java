/*
 * The public billboard view that layouts name; the work is done by BillboardAd2.
 */
package com.gemius.sdk.adocean;

import android.content.Context;
import android.util.AttributeSet;

import com.gemius.sdk.adocean.internal.billboard.BillboardAd2;

public class BillboardAd extends BillboardAd2 {
	
	public BillboardAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
