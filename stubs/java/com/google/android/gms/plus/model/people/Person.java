// Stand-in for a Google+ profile (play-services-plus is not served): the profile of the signed-in
// account, as JSON, handed to the app by the sign-in stand-in (PlusSignIn).
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

public class Person {

    private final JSONObject mProfile;

    public Person(JSONObject profile) {
        mProfile = profile;
    }

    /** The profile as JSON, e.g. {"id":"1","displayName":"Ana Anic","name":{...},"emails":[...]}. */
    @Override
    public String toString() {
        return mProfile.toString();
    }
}
