// Stand-in for Play services' Google sign-in API (Auth.GoogleSignInApi), signing in a local
// account with no Google servers. getSignInIntent returns an Intent that already carries the
// answer: a success flag and, for LocalAccount.email, the server auth code
// "local-auth-code:" + email + ":" + server client id (null when requestServerAuthCode was not
// called). Handing that same Intent back as the activity result lets getSignInResultFromIntent
// read it; a null or any other Intent gives an unsuccessful result. If LocalAccount.cancelNextSignIn
// is set, the next sign-in intent carries a failure (and the flag clears). revokeAccess always
// succeeds. LocalAccount fields are public so tests can change them; LocalAccount.reset() restores
// the defaults.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.LOCAL_SIGN_IN";
    private static final String EXTRA_SUCCESS = "local_sign_in_success";
    private static final String EXTRA_SERVER_AUTH_CODE = "local_sign_in_server_auth_code";

    public static final class LocalAccount {
        public static String email;
        public static boolean cancelNextSignIn;

        static {
            reset();
        }

        private LocalAccount() {
        }

        public static void reset() {
            email = "google.organizer@example.com";
            cancelNextSignIn = false;
        }
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        boolean success = !LocalAccount.cancelNextSignIn;
        LocalAccount.cancelNextSignIn = false;
        intent.putExtra(EXTRA_SUCCESS, success);
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        if (success && options != null && options.serverClientId != null) {
            intent.putExtra(EXTRA_SERVER_AUTH_CODE,
                    "local-auth-code:" + LocalAccount.email + ":" + options.serverClientId);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !ACTION_SIGN_IN.equals(data.getAction())
                || !data.getBooleanExtra(EXTRA_SUCCESS, false)) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_SERVER_AUTH_CODE)));
    }
}
