package com.selmerex.android.ui;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.plus.PlusSignIn;
import com.google.android.gms.plus.model.people.Person;
import com.selmerex.android.ui.fragment.LoginFragment;
import com.selmerex.android.util.Logger;

/**
 * Base of the activities that show LoginFragment: signs in with Google and hands the profile to
 * the LoginFragment being shown, and signs out of Google.
 */
public abstract class LoginFragmentHolderActivity extends AppCompatActivity implements LoginFragment.ILoginFragmentHolder {

    @Override
    public void onClickGoogleLogin() {
        PlusSignIn.signIn(new PlusSignIn.Callback() {

            @Override
            public void onSignedIn(Person person) {
                // The dialog may have been closed, or the activity left, while signing in.
                LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(
                    LoginFragment.TAG);
                if (!isFinishing() && loginFragment != null && loginFragment.isAdded()) {
                    loginFragment.googleUserDataReceived(person);
                }
            }

            @Override
            public void onSignInFailed() {
                Logger.error("Google sign-in failed.");
            }
        });
    }

    @Override
    public void onClickGoogleLogout() {
        PlusSignIn.signOut();
    }
}
