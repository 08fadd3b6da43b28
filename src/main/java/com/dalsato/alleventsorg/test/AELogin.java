/*
 * Wraps the Facebook SDK login flow in a single shared instance and keeps the resulting user data
 * in a private SharedPreferences file. Callers first obtain the instance with getInstance, then
 * start a permission request from an Activity. That Activity must pass its onActivityResult
 * through to this object, because that is how the shared callbackManager delivers the outcome.
 * Outcomes are reported through the nested LoginManager listener as a granted flag plus an error
 * value. A success goes through UpdateUser, which writes the email, token and user ID that isLogin
 * and the getters later read.
 */
package com.dalsato.alleventsorg.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Singleton class for facebook interactions
 */


    //this Class is singleton
public class AELogin {

    /**
     * Static field that holds the instance of the single AELogin
     * object.
     */
    private static AELogin ourInstance;

    /**
     * Whatever context the first getInstance call passes is held for the life of the singleton and
     * used for every preferences read and write.
     */
    private Context mContext;

    /**
     * Name of the SharedPreferences file shared by all the read and write helpers below.
     */
    private final String PREF_NAME = "AE_LOGIN";

    private final int MODE = Context.MODE_PRIVATE;

    /**
     * Shared by every permission request: each request registers its callback here, and results
     * arrive only through onActivityResult below.
     */
    public CallbackManager callbackManager;

    // Prevents direct instantiation from outside the class
    private AELogin(Context context) {
        mContext = context;
        //sync facebook sdk with callback
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();

        // Sets the default audience on the SDK login manager to everyone; the setting carries over
        // to all later publish-permission requests.
        com.facebook.login.LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
    }


    /**
     * Static method that controls the access to the AELogin
     * instance which is the single instance of this class.
     */
    //Static method for accessing the singleton object
    public static AELogin getInstance(Context context) {
        // Only the first call creates the object, so the context argument of any later call is
        // ignored: getInstance(activityB) after getInstance(activityA) still returns the object
        // holding activityA.
        if (ourInstance == null) {

            synchronized (AELogin.class) {
                //instantiate the AELogin singleton
                ourInstance = new AELogin(context);
            }
        }
        return ourInstance;
    }

    //mirror callbackManager
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the hosting Activity's onActivityResult; without it none of the
        // FacebookCallback instances registered below ever fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    //login with basic read permissions
    public void Login(Activity activity, final LoginManager loginManager) {
        // The nested listener interface is also named LoginManager, so the SDK class is written
        // with its full package name here and throughout.
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // A success goes through UpdateUser, which stores user data and then
                        // reports granted with error.NO.
                        UpdateUser(loginResult, loginManager);
                    }

                    @Override
                    public void onCancel() {
                        // A null listener is allowed; the outcome is then dropped without notice.
                        if (loginManager != null)
                            loginManager.onLogin(false, error.CANCEL);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (loginManager != null)
                            loginManager.onLogin(false, error.FBERROR);
                    }
                });

        // Asks for the profile, email, location and hometown read permissions in one dialog, with
        // no prior check of the current token.
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList(
                        "public_profile", "email", "user_location", "user_hometown"));
    }

    //rsvp evnets
    public void getRSVPPermission(Activity activity, final LoginManager loginManager) {

        // The check reads the current AccessToken. Without one the permission is asked for.
        if (!checkRSVPpermission()) {
            com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            UpdateUser(loginResult, loginManager);
                        }

                        @Override
                        public void onCancel() {
                            if (loginManager != null)
                                loginManager.onLogin(false, error.CANCEL);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            if (loginManager != null)
                                loginManager.onLogin(false, error.FBERROR);
                        }
                    });
            // rsvp_event is requested through the publish-permission call rather than the read
            // call used by the other flows.
            com.facebook.login.LoginManager.getInstance().logInWithPublishPermissions(activity,
                    Arrays.asList("rsvp_event"));
        } else
        if (loginManager != null)
            loginManager.onLogin(true, error.ALREADY_GRANTED);
    }


    public boolean checkRSVPpermission() {
        // This reads only the permission set cached on the current token, with no network call.
        // Without a current token nothing is granted.
        return AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("rsvp_event");
    }

    //publish status
    public void getPublishActionPermission(Activity activity, final LoginManager loginManager) {

        // Same flow as getRSVPPermission, but for publish_actions: it asks only when the cached
        // token lacks the permission, and otherwise reports ALREADY_GRANTED at once without any
        // dialog.
        if (!checkPublishAction()) {
            com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            UpdateUser(loginResult, loginManager);
                        }

                        @Override
                        public void onCancel() {
                            if (loginManager != null)
                                loginManager.onLogin(false, error.CANCEL);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            if (loginManager != null)
                                loginManager.onLogin(false, error.FBERROR);
                        }
                    });
            com.facebook.login.LoginManager.getInstance().logInWithPublishPermissions(activity,
                    Arrays.asList("publish_actions"));
        } else if (loginManager != null)
            loginManager.onLogin(true, error.ALREADY_GRANTED);
    }


    /**
     * With no current token this returns false, so the next getPublishActionPermission call shows
     * the dialog.
     */
    public boolean checkPublishAction() {
        return AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
    }

    //Manage page
    public void getManagePagesPermission(Activity activity, final LoginManager loginManager) {

        // The dialog opens only when checkManagePages finds pages_show_list missing from the
        // current token.
        if (!checkManagePages()) {
            com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {

                            UpdateUser(loginResult, loginManager);
                        }

                        @Override
                        public void onCancel() {
                            if (loginManager != null)
                                loginManager.onLogin(false, error.CANCEL);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            if (loginManager != null)
                                loginManager.onLogin(false, error.FBERROR);

                        }
                    });
            // pages_show_list is asked for as a read permission.
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity,
                    Arrays.asList("pages_show_list"));
        } else if (loginManager != null)
            loginManager.onLogin(true, error.ALREADY_GRANTED);
    }

    //USer events
    public void getUserEventsPermission(Activity activity, final LoginManager loginManager) {

        // There is no granted check here: every call registers a callback and opens the dialog
        // even when user_events is already on the token, so this method never reports
        // ALREADY_GRANTED.
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        UpdateUser(loginResult, loginManager);
                    }

                    @Override
                    public void onCancel() {
                        if (loginManager != null)
                            loginManager.onLogin(false, error.CANCEL);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (loginManager != null)
                            loginManager.onLogin(false, error.FBERROR);
                    }
                });
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("user_events"));
    }


    /**
     * Backs getManagePagesPermission by testing pages_show_list on the cached token.
     */
    public boolean checkManagePages() {
        return AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("pages_show_list");
    }

    //Email
    public void getEmailPermission(Activity activity, final LoginManager loginManager) {

        // Login also requests email, so after a Login in which the user granted email, this takes
        // the ALREADY_GRANTED branch.
        if (!checkEmailPermission()) {
            com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {

                            UpdateUser(loginResult, loginManager);
                        }

                        @Override
                        public void onCancel() {
                            if (loginManager != null)
                                loginManager.onLogin(false, error.CANCEL);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            if (loginManager != null)
                                loginManager.onLogin(false, error.FBERROR);
                        }
                    });
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity,
                    Arrays.asList("email"));
        } else if (loginManager != null)
            loginManager.onLogin(true, error.ALREADY_GRANTED);
    }


    public boolean checkEmailPermission() {
        return AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("email");
    }

    //events
    public void getEventsPermission(Activity activity, final LoginManager loginManager) {

        // Requests the same user_events permission as getUserEventsPermission, but only when
        // checkEvetnsPermission finds it missing.
        if (!checkEvetnsPermission()) {

            com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            UpdateUser(loginResult, loginManager);
                        }

                        @Override
                        public void onCancel() {
                            if (loginManager != null)
                                loginManager.onLogin(false, error.CANCEL);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            if (loginManager != null)
                                loginManager.onLogin(false, error.FBERROR);
                        }
                    });
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity,
                    Arrays.asList("user_events"));
        } else if (loginManager != null)
            loginManager.onLogin(true, error.ALREADY_GRANTED);
    }


    public boolean checkEvetnsPermission() {
        return AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("user_events");
    }

    //Friends
    public void getFriendsPermission(Activity activity, final LoginManager loginManager) {
        // Same check-then-ask pattern, for user_friends as a read permission.
        if (!checkFriendsPermission()) {
            com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            UpdateUser(loginResult, loginManager);
                        }

                        @Override
                        public void onCancel() {
                            if (loginManager != null)
                                loginManager.onLogin(false, error.CANCEL);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            if (loginManager != null)
                                loginManager.onLogin(false, error.FBERROR);

                        }
                    });
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity,
                    Arrays.asList("user_friends"));
        } else if (loginManager != null)
            loginManager.onLogin(true, error.ALREADY_GRANTED);
    }


    public boolean checkFriendsPermission() {
        return AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends");
    }


    public void getWritePermission(Activity activity, final LoginManager loginManager) {


    }

    /**
     * Whether a user is logged in, based on the stored email.
     */


    public boolean isLogin() {
        // Only the email key is tested; the token and user ID are not consulted. Storing a null
        // email removes the key, which makes this return false.
        return getEmail() != null;
    }


    public String getEmail() {

        // Null is returned when the key was never written or has been removed.
        return readString(mContext, "ae_login_email", null);

    }

    public String getAeToken() {
        return readString(mContext, "ae_login_ae_token", null);
    }

    public String getUserID() {
        return readString(mContext, "ae_login_user_id", null);
    }

    /**
     * Each field is committed separately, so there are three synchronous writes. Passing null for
     * a value removes that key, because SharedPreferences treats putString with null as a removal.
     */
    public void storeUserDate(String email, String ae_token, String userID) {

        writeString(mContext, "ae_login_email", email);

        writeString(mContext, "ae_login_ae_token", ae_token);

        writeString(mContext, "ae_login_user_id", userID);
    }


    /**
     * Reason codes paired with the granted flag: in this class CANCEL and FBERROR come with false,
     * and NO and ALREADY_GRANTED come with true.
     */
    public enum error {
        CANCEL, DECLINE, TEST, FBERROR, NO, ALREADY_GRANTED
    }


    /**
     * The LoginResult is not read. The preferences are written before the listener is told
     * granted with error.NO, so a listener that calls isLogin or getEmail inside onLogin sees the
     * new values.
     */
    public void UpdateUser(LoginResult loginResult, LoginManager loginManager) {
        //stores placeholder user data
        storeUserDate("email", "token", "user_id");

        if (loginManager != null)
            loginManager.onLogin(true, error.NO);
    }

    /**
     * Token-based variant: it stores the same values, then runs the server task's All sequence,
     * and notifies no listener.
     */
    public void UpdateUser(AccessToken accessToken) {
        //stores placeholder user data
        storeUserDate("email", "token", "user_id");

        //local instance of server task
        AELoginServerTask aeLoginServerTask =new AELoginServerTask(mContext);

        // Runs event sync, push registration and profile fetch, in that order, on the calling
        // thread.
        aeLoginServerTask.All();


    }

    /**
     * Looked up again on each access using the stored name and private mode; Android caches the
     * instance per name, so repeated lookups return the same object.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    private SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    private void writeBoolean(Context context, String key, boolean value) {
        // commit writes synchronously, and its boolean result is ignored here and in the other
        // write helpers.
        getEditor(context).putBoolean(key, value).commit();
    }

    private boolean readBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    private void writeInteger(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    private int readInteger(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    private void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    private String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public interface LoginManager {
        /**
         * A single callback serves every permission flow; granted is true only alongside NO or
         * ALREADY_GRANTED.
         */
        void onLogin(boolean granted, error er);
    }
}
