// Stand-in for Google+ sign-in (play-services-plus is not served; Google's servers cannot be
// reached here): the device's Google account is a setting it holds, and signing in hands that
// account's profile back; with no account set, sign-in fails.
package com.google.android.gms.plus;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.plus.model.people.Person;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlusSignIn {

    public interface Callback {
        void onSignedIn(Person person);

        void onSignInFailed();
    }

    private static JSONObject sAccount;
    private static Person sSignedIn;

    private PlusSignIn() {
    }

    /** Sets the Google account on this device; a null id removes it. */
    public static synchronized void setAccount(String id, String givenName, String familyName, String email) {
        sSignedIn = null;
        if (id == null) {
            sAccount = null;
            return;
        }
        try {
            JSONObject name = new JSONObject().put("givenName", givenName).put("familyName", familyName);
            sAccount = new JSONObject().put("id", id).put("displayName", givenName + " " + familyName)
                    .put("name", name).put("emails", new JSONArray().put(new JSONObject().put("value", email)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Signs in with the device's account; the callback runs on the main thread afterwards. */
    public static void signIn(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Person person;
                synchronized (PlusSignIn.class) {
                    if (sSignedIn == null && sAccount != null) {
                        sSignedIn = new Person(sAccount);
                    }
                    person = sSignedIn;
                }
                if (person != null) {
                    callback.onSignedIn(person);
                } else {
                    callback.onSignInFailed();
                }
            }
        });
    }

    public static synchronized boolean isSignedIn() {
        return sSignedIn != null;
    }

    /** Forgets the signed-in account, so the next sign-in starts again. */
    public static synchronized void signOut() {
        sSignedIn = null;
    }
}
