// Stand-in for Google Sign-In's GoogleSignInAccount (Google Play services is a host program this
// machine lacks): the account of the one stand-in user.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    GoogleSignInAccount() {
    }
}
