package com.lorriro.sketchatrack.firebase.auth;

import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.utils.Utils;

/**
 * Sign-in holder created by every Manager. Firebase Auth is not part of this build and nothing
 * reads a signed-in user (the cloud sync's ParseManager reports no user), so no sign-in happens.
 */
public class FIRAuth {

    public FIRAuth(BaseActivity activity) {
        Utils.log(Utils.LOG_TAG, "FIRAuth: no sign-in");
    }
}
