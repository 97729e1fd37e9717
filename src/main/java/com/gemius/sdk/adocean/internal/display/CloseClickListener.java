package com.gemius.sdk.adocean.internal.display;

import android.app.Activity;
import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final AdActivity2 activity;
	
	CloseClickListener(AdActivity2 adActivity2) {
		this.activity=adActivity2;
	}

	@Override
	public void onClick(View v) {
		// Marks the close as user-initiated, as opposed to the back key or a broadcast.
		activity.closeRequested = true;
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

}
