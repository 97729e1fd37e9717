package com.selmerex.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.gemius.sdk.Config;
import com.gemius.sdk.adocean.AdOceanConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.selmerex.android.R;
import com.selmerex.android.controller.LoginManager;
import com.selmerex.android.controller.PreferencesManager;
import com.selmerex.android.util.ConnectionUtility;
import com.selmerex.android.util.GCMUtil;
import com.selmerex.android.util.Logger;

/**
 * Splash screen that runs one Loader at a time, then opens HomeActivity or offers a retry when
 * there is no connection.
 */
public class SplashActivity extends AppCompatActivity {
    private int mResultCodeGCM = -1;
    /**
     * The Loader of the current splash; onDestroy cancels and drops it, so a recreated activity
     * starts its own and no finished activity is kept. onCreate never starts a second one while
     * one is running.
     */
    private static Loader sLoader;
    private boolean mDialogShowed;
    private boolean mLoderDone=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_splash);

        getSupportActionBar().hide();

        if (sLoader == null) {
            sLoader = new Loader();
        }

        // A restored no-internet dialog stays up until its retry starts the next loader.
        if (savedInstanceState != null && savedInstanceState.getBoolean("dialog")) {
            return;
        }

        AsyncTask.Status st = sLoader.getStatus();
        // A RUNNING loader is left alone here, so a second splash does not start another one.
        if (st.equals(AsyncTask.Status.PENDING)) {
            sLoader.execute();
        } else if (st.equals(AsyncTask.Status.FINISHED)) {
            sLoader = new Loader();
            sLoader.execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dialog", mDialogShowed);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The no-internet dialog that was showing is shown again.
        mDialogShowed = savedInstanceState.getBoolean("dialog");
        if (mDialogShowed) {
            AlertDialog dialog = createNoInternetDialog();
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sLoader != null) {
            // Cancelling the loader here means its onPostExecute is skipped after the activity
            // goes away; dropping it lets the activity go and a recreated one start anew.
            sLoader.cancel(true);
            sLoader = null;
        }
    }

    /**
     * Creates the no internet dialog offering to retry loading or exit.
     *
     */
    private AlertDialog createNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_w_exclamation).setMessage(R.string.message_no_internet)
                .setCancelable(true)

                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Retry always builds a new Loader, because an AsyncTask can execute only
                        // once. The dialog is gone until the loader shows it again.
                        mDialogShowed = false;
                        sLoader = new Loader();
                        sLoader.execute();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }

                });
        return builder.create();
    }

    /**
     * Method for starting home activity if data are fetched
     */
    private void startHomeActivity() {
        // Only navigates after the loader reported success; otherwise the call does nothing.
        if (mLoderDone) {
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            // Forwards the launch extras unchanged; a missing sport id becomes 0 and a missing
            // article id becomes null.
            intent.putExtra("ExtraSportId",
                    getIntent().getIntExtra("ExtraSportId", 0));
            intent.putExtra("ExtraArticleId",
                    getIntent().getStringExtra("ExtraArticleId"));

            // -1 means no recoverable Play Services error, and then the extra is left out.
            if (mResultCodeGCM != -1) {
                intent.putExtra("GCMRegistrationResultCode", mResultCodeGCM);
            }

            startActivity(intent);
            finish();
        }
    }

    /**
     * Background task that checks the connection and initializes SDKs and GCM.
     */
    private class Loader extends AsyncTask<Void, Integer, Integer> {
        public static final int LOAD_SUCCESSED = 0;
        public static final int LOAD_NO_INTERNET = 2;

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Keeps the splash visible for at least half a second; an interrupt only cuts the
                // wait short.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            boolean isThereInternetConnection = ConnectionUtility.isConnectedOrConnecting();

            if (!isThereInternetConnection) {
                return LOAD_NO_INTERNET;
            }

            /* Init facebook sdk. */
            FacebookSdk.sdkInitialize(getApplicationContext());

            /* Enable gemius sdk logging. */
            Config.setLoggingEnabled(true);

            /* Set Adocean emitter. */
            AdOceanConfig.setEmitterHost(getString(R.string.adocean_emiter));

            /* Mozzart user logout */
            SharedPreferences settings = PreferencesManager.getPreferences(getApplicationContext());
            long timestampUser = settings.getLong("timestampUser", -1);
            long day;
            if (timestampUser != -1) {
                // Seconds since the stored timestamp, in whole days, then whole years; for example
                // 400 days gives 1, and 364 days gives 0.
                day = ((((System.currentTimeMillis() / 1000) - timestampUser) / 60) / 60) / 24;
                day = day / 365; /* year */
            } else {
                day = -1;
            }
            // Logs out when no timestamp is stored or at least one full year has passed.
            if (timestampUser == -1 || day >= 1) {
                LoginManager.instance(getApplicationContext()).logout();
            }

            /* App has internet connection. */
            int resultCodeGCM = -1;

            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            if (status == ConnectionResult.SUCCESS) {
                GCMUtil.getInstance(SplashActivity.this).registerForGCM(false);
            } else if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                Logger.info("No valid Google Play Services APK found.");
                resultCodeGCM = status;
            } else {
                Logger.info("This device is not supported.");
            }

            // Written from the background thread and read in startHomeActivity after
            // onPostExecute, which runs once this method returns.
            mResultCodeGCM = resultCodeGCM;

            return LOAD_SUCCESSED;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == LOAD_SUCCESSED) {
                Logger.info("Loader successed.");

                mLoderDone = true;
                startHomeActivity();
            } else if (result == LOAD_NO_INTERNET) {
                AlertDialog dialog = createNoInternetDialog();

                if (dialog != null) {
                    mDialogShowed = true;
                    dialog.show();
                }
            }
        }
    }
}
