// Stand-in for the Facebook SDK's LoginManager: signs in a local test user, with no Facebook app
// or network. logInWithReadPermissions / logInWithPublishPermissions return at once; on the main
// looper the last callback given to registerCallback then gets onSuccess with the permissions
// asked for minus those in TestUser.declined, and AccessToken.getCurrentAccessToken() becomes a
// token for TestUser.id ("local-fb-token-" + id, expiring in 60 days) holding every permission
// granted since the last logOut. If TestUser.cancelNextLogin is set, that login ends in onCancel
// instead (and the flag clears). logOut() clears the current token.
// TestUser holds the test user's profile (read by GraphRequest) as public static fields that tests
// may change; TestUser.reset() restores the defaults.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static final class TestUser {
        public static String id;
        public static String firstName;
        public static String lastName;
        public static String email;
        public static String coverUrl;
        public static String pictureUrl;
        public static final Set<String> declined = new HashSet<>();
        public static boolean cancelNextLogin;

        static {
            reset();
        }

        private TestUser() {
        }

        public static void reset() {
            id = "100000000000001";
            firstName = "Test";
            lastName = "Organizer";
            email = "test.organizer@example.com";
            coverUrl = "https://graph.facebook.example/100000000000001/cover.jpg";
            pictureUrl = "https://graph.facebook.example/100000000000001/picture.jpg";
            declined.clear();
            cancelNextLogin = false;
        }
    }

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        final Set<String> asked = new HashSet<>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> target = callback;
                if (TestUser.cancelNextLogin) {
                    TestUser.cancelNextLogin = false;
                    if (target != null) {
                        target.onCancel();
                    }
                    return;
                }
                Set<String> granted = new HashSet<>(asked);
                granted.removeAll(TestUser.declined);
                Set<String> all = new HashSet<>(granted);
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null && TestUser.id.equals(current.getUserId())) {
                    all.addAll(current.getPermissions());
                }
                AccessToken.setCurrentAccessToken(new AccessToken("local-fb-token-" + TestUser.id, TestUser.id,
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS), all));
                if (target != null) {
                    target.onSuccess(new LoginResult(granted));
                }
            }
        });
    }
}
