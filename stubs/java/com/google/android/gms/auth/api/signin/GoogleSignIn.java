// Stand-in for Google Sign-In, whose real library needs Google Play services, a host program this
// machine lacks. The stand-in user is always signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final GoogleSignInAccount ACCOUNT = new GoogleSignInAccount();

    private GoogleSignIn() {
    }

    /**
     * Reads a sign-in activity's result: here always the signed-in stand-in account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forResult(ACCOUNT);
    }
}
