/*
 * Uploads a new avatar. A progress dialog is shown first, then the bitmap is encoded as PNG and
 * then Base64 on the background thread and sent through LoginManager. On success the home activity
 * re-checks its login state. The activity is held only weakly, so each step checks whether it is
 * still there.
 */
package com.selmerex.android.async;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import com.selmerex.android.R;
import com.selmerex.android.controller.LoginManager;
import com.selmerex.android.ui.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class AvatarAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private WeakReference<HomeActivity> mWeakHomeActivity;
    private ProgressDialog              mProgressDialog;
    private Bitmap                      mBitmap;

    public AvatarAsyncTask(WeakReference<HomeActivity> weakActivity, Bitmap bitmap) {
        mWeakHomeActivity   = weakActivity;
        mBitmap             = bitmap;
    }

    @Override
    protected void onPreExecute() {
        HomeActivity activity = mWeakHomeActivity.get();
        if (activity != null) {
            mProgressDialog = new ProgressDialog(activity);
            // The dialog is not cancelable, so the user cannot dismiss it while the upload runs.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(activity.getString(R.string.please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HomeActivity activity = mWeakHomeActivity.get();
        // A collected or finishing activity skips the upload and returns false, so no login
        // refresh follows.
        if (activity != null && !activity.isFinishing()) {
            // Convert bitmap to Base64 string
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality value of 100, so a large bitmap yields a
            // long Base64 string.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            return LoginManager.instance(activity.getApplicationContext()).requestAvatarChange(encodedImage);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mProgressDialog.dismiss();
        HomeActivity activity = mWeakHomeActivity.get();
        if (activity != null && result) {
            activity.checkLogin();      // Refresh login state if activity is still alive
        }
    }
}
