/*
 * Handles a tap on the close image: flags a user-requested close, replaces the default
 * RESULT_CANCELED with RESULT_OK, then finishes the activity.
 */
package com.gemius.sdk.adocean.internal.display;

import android.app.Activity;
import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final BaseAdActivity activity;
	
	CloseClickListener(BaseAdActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		activity.closeRequested = true;
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

}
