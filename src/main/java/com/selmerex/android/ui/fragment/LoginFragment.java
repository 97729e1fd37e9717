package com.selmerex.android.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.plus.model.people.Person;
import com.selmerex.android.R;
import com.selmerex.android.internal.model.User;
import com.selmerex.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment used for login procedure using social platforms like Google, Facebook or Mozzart.
 * Registers Facebook callback on creation.
 */
public class LoginFragment extends DialogFragment {

    public static String TAG = "LoginFragment";

    public interface ILoginFragmentHolder {
        /**
         * Used to notify activity that the LoginFragment has been dismissed.
         */
        public void loginFragmentDismissed();

        /**
         * Used to obtain authorization from Google server.
         */
        public void onClickGoogleLogin();

        /**
         * Used with onClickGoogleLogin, forces user to disconnect from Google account.
         */
        public void onClickGoogleLogout();
    }

    //Login asynchronous task object used for contacting login server and logging user in.
    LoginAsyncTask mLoginAsyncTask;

    //Inner class used for implementing TextWatcher used in watching changes in EditText.
    private class EmptyTextWatcher implements TextWatcher {
        private final EditText mEditText;
        public EmptyTextWatcher(EditText et){
            mEditText = et;
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Clearing happens only on non-empty text, so deleting back to empty keeps the
            // previous error shown until the next click validates again.
            if (s.length() > 0) {
                mEditText.setError(null);
                setLoginErrorTextView("");
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //NOP
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //NOP
        }
    }

    /**
     * Private class for handling background login procedure to remote server.
     */
    private class LoginAsyncTask extends AsyncTask<Object, Void, String> {

        private String mProvider;
        private ProgressDialog mProgressDialog;
        public LoginAsyncTask(String provider) {
            mProvider = provider;
        }
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.show();
        }
        @Override
        protected String doInBackground(Object... args) {
            // The fragment may have been detached while the task was queued; it then returns null,
            // and onPostExecute drops the result as the fragment has no view.
            if (getActivity() == null) {
                return null;
            }
            return com.selmerex.android.controller.LoginManager.instance(getActivity().getApplicationContext()).requestLogin(mProvider, args[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; setLoginErrorTextView needs getView(), so a result arriving
            // after the view is destroyed (dismissed or rotated) is dropped.
            mProgressDialog.dismiss();
            if (getView() == null) {
                return;
            }
            setLoginErrorTextView(result);
            // A non-empty result is the error message from requestLogin; empty or null means
            // success.
            if (! TextUtils.isEmpty(result)) { //If error occurred.
                // After a failed Google login the holder disconnects the account so the next
                // attempt can choose again.
                if (getActivity()!=null && mProvider.equals("Google") && mHolder != null) {
                    mHolder.onClickGoogleLogout();
                }
            } else { //If login successful.
                if (getActivity()!=null) {
                    User user = com.selmerex.android.controller.LoginManager.instance(getActivity().getApplicationContext()).getUser();
                    // Without a user the dialog stays open, so no toast and no dismiss happen.
                    if (user == null) {
                        return;
                    }
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Korisnik " + user.getDisplayName() + " je ulogovan.",
                            Toast.LENGTH_SHORT).show();
                }
                // Dismiss is reached while the view exists, closing the dialog on any successful
                // result.
                dismiss();
            }
        }
    }

    //Holder object instance.
    ILoginFragmentHolder mHolder;

    /**
     *Drawable object for storing default EditText background.
     */
    private Drawable editTextDefaultBackground;

    //Default attach method override.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement ILoginFragmentHolder; the rethrow keeps the
        // ClassCastException but names the activity in the message.
        try {
            mHolder = (ILoginFragmentHolder) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ILoginFragmentHolder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog content is set, which is why it is
        // done first in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.login_splash_screen, null);
        Button loginButton = layout.findViewById(R.id.login_button);
        final EditText usernameEditText = layout.findViewById(R.id.login_username);
        final EditText passwordEditText = layout.findViewById(R.id.login_password);
        // The original background is kept so setLoginErrorTextView can restore it after the error
        // background was applied.
        editTextDefaultBackground = passwordEditText.getBackground();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) { //Login fragment has been detached from activity, omit.
                    return;
                }
                // The watchers are attached on every click, so repeated clicks stack duplicate
                // watchers on each field; each only clears the error once text is non-empty again.
                usernameEditText.addTextChangedListener(new EmptyTextWatcher(usernameEditText));
                passwordEditText.addTextChangedListener(new EmptyTextWatcher(passwordEditText));
                // Both fields are checked before returning so the empty-field error can appear on
                // the username first; with short-circuit evaluation the password is only checked
                // when the username is filled.
                if (isEmpty(usernameEditText) || isEmpty(passwordEditText)) {
                    return;
                }
                String username = usernameEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("username", username);
                    jsonBody.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // An AsyncTask can run only once, so a finished task is replaced by a new one,
                // while a RUNNING task makes the click do nothing, which blocks double submission.
                if (mLoginAsyncTask == null) {
                    mLoginAsyncTask = new LoginAsyncTask("Mozzart");
                }
                AsyncTask.Status taskStatus = mLoginAsyncTask.getStatus();
                if (taskStatus.equals(AsyncTask.Status.PENDING)) {
                    mLoginAsyncTask.execute(jsonBody);
                } else if (taskStatus.equals(AsyncTask.Status.FINISHED)) {
                    mLoginAsyncTask = new LoginAsyncTask("Mozzart");
                    mLoginAsyncTask.execute(jsonBody);
                }
            }
        });
        View loginClose = layout.findViewById(R.id.login_close);
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button registerButton = layout.findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing RegisterFragment is reused by tag; getActivity() is not null-checked
                // here, unlike the login button.
                RegisterFragment rf = (RegisterFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RegisterFragment.TAG);
                if (rf == null) {
                    rf = new RegisterFragment();
                }
                rf.show(getActivity().getSupportFragmentManager(), RegisterFragment.TAG);
            }
        });

        Button googleSignInButton = layout.findViewById(R.id.login_google);
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Disconnects from Google before login, so that an account can be chosen.
                mHolder.onClickGoogleLogout();
                // Logout runs before login so the account chooser appears instead of silently
                // reusing the last account.
                mHolder.onClickGoogleLogin();
            }
        });
        //Facebook login implementation.
        mCallbackManager = CallbackManager.Factory.create();
        final LoginButton facebookLoginButton = layout.findViewById(R.id.login_fb);
        facebookLoginButton.setReadPermissions("public_profile");
        facebookLoginButton.setFragment(this);
        facebookLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.info("onSuccess");
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Logger.info("onCompleted " + object.toString());
                                // Any earlier task reference is replaced, so a Mozzart login still
                                // running is not tracked after this.
                                mLoginAsyncTask = new LoginAsyncTask("Facebook");
                                mLoginAsyncTask.execute(object);
                            }
                        }
                );
                Bundle parameters = new Bundle();
                // Only these profile fields are requested from the Graph API, and the resulting
                // object is passed as the login argument.
                parameters.putString("fields", "id,first_name,last_name,link,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Logger.info("onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
            }
        });
        //Dummy button with custom image defined.
        Button facebookLoginButtonCustom = layout.findViewById(R.id.login_fb_custom);
        facebookLoginButtonCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Disconnects from Facebook before login.
                LoginManager loginManager = LoginManager.getInstance();
                loginManager.logOut();
                facebookLoginButton.performClick();
            }
        });
        //Label clickable, links to the site Forgotten password.
        View passwordForgotten = layout.findViewById(R.id.login_forgotten_password);
        passwordForgotten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareData = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.web_site_forgotten_password_url)));
                startActivity(Intent.createChooser(shareData, getString(R.string.share)));
            }
        });
        return layout;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // A login still running has its wait dialog on this activity's window, which goes now.
        if (mLoginAsyncTask != null && mLoginAsyncTask.mProgressDialog != null) {
            mLoginAsyncTask.mProgressDialog.dismiss();
        }
        // The holder is told on destroy, which also happens on configuration changes, not only
        // when the user closes the dialog.
        if (mHolder!=null) {
            mHolder.loginFragmentDismissed();
        }
    }
    //Facebook communication.
    private CallbackManager mCallbackManager;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login results arrive through this activity result and must be forwarded, or the
        // registered callback never fires.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from activity after user information from Google+ platform has been obtained, so that
     * login procedure can be started.
     *
     * @param currentPerson - A Person type object storing user information from Google+.
     */
    public void googleUserDataReceived(Person currentPerson) {
        // Called by the activity after Google data arrives; a new task is always created, so an
        // earlier task is no longer tracked.
        mLoginAsyncTask = new LoginAsyncTask("Google");
        mLoginAsyncTask.execute(currentPerson);
        Logger.info(currentPerson);
    }

    /**
     * Tests if given EditText object is empty.
     *
     * @param et - EditText object to test if it is empty.
     * @return True if EditText is empty, false otherwise.
     */
    boolean isEmpty(EditText et) {
        boolean res = false;
        //Ako je prazno, omoguci fokusiranje i ispisi poruku o gresci.
        if (et.getText().length() == 0) {
            requestFocusAndShowKeyboardAndSetError(et, getString(R.string.login_error_empty));
            res = true; //Prazno.
        }
        return res;
    }

    /**
     * Helper method for displaying error message on an EditText that was filled incorrectly.
     * Method is not thread-safe, must be accessed from the UI thread.
     *
     * @param et       - EditText object for setting focus on it after incorrect fill of it.
     * @param errorMsg - Error message string.
     */
    private void requestFocusAndShowKeyboardAndSetError(EditText et, String errorMsg) {
        //Prikazi poruku o gresci na polju
        et.setError(errorMsg);
        //Fokusiraj na prazno edittext
        et.requestFocus();
        if (getActivity()!=null) {
            //Pozovi inputMethodManager da pokrene tastaturu, tj. da se vidi tastatura
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Sets error message in LoginFragment.
     * @param errorMsg - Error message to be displayed.
     */
    void setLoginErrorTextView(String errorMsg) {
        // Requires the fragment's view to exist; the password field is styled as the error target
        // regardless of which field failed.
        TextView tvError = getView().findViewById(R.id.text_view_login_error);
        EditText etPassword = getView().findViewById(R.id.login_password);
        if (TextUtils.isEmpty(errorMsg)) {
            tvError.setVisibility(View.GONE);
            tvError.setText(errorMsg);
            etPassword.setTextColor(getResources().getColor(android.R.color.white));
            etPassword.setBackgroundDrawable(editTextDefaultBackground);
        } else {
            // Example: an error "bad credentials" shows as the localized error label, then ": bad
            // credentials".
            String s = getString(R.string.error) + ": " + errorMsg;
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(s);
            etPassword.setTextColor(getResources().getColor(R.color.mozzart_red));
            etPassword.setBackgroundResource(R.drawable.edit_text_error_background);
        }
    }
}
