// Stand-in for Google Sign-In's account (sign-in is a service that can't be had here): the email
// that a sign-in result carried.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
