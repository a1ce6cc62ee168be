/*
 * Runs a Facebook sign-in through the SimpleFacebook library, copies the profile (and, when asked,
 * the user's managed pages) into static fields, then checks the user against the app server on a
 * background thread. loginAndLoad starts the chain; without page management it goes straight to
 * queryServer, otherwise it goes through ensurePermissions and fetchAccounts first. The server's
 * integer reply comes back on LoginHandler, which writes the outcome into profileStore and reports
 * it through the static loginCallback. Server replies, server errors and account-loading failures
 * report through loginCallback, while Facebook login failures go to the AdminPreview activity
 * instead.
 */
package com.global;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lormeDex.AdminPreview;
import com.biz.dataManagement.PTContactTriple;
import com.biz.dataManagement.TextStyle;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Account;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnAccountsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import devTools.ServerApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FacebookLoginManager {

    /**
     * Shared result of the last login: email in color, id in suffix, name in font, picture in
     * align, access token in border, server code in padding and register/login mode in tooltip.
     */
    public static TextStyle profileStore = new TextStyle();
    /**
     * Pages from the last account fetch, rebuilt from scratch on each fetch and left as is when
     * page management is off.
     */
    public static ArrayList<PTContactTriple> managedPages = new ArrayList<>();
    /**
     * Built with the no-argument Handler constructor, so it delivers to the looper of the thread
     * that created this manager; that thread needs a Looper or construction throws.
     */
    private LoginHandler handler = new LoginHandler(this);
    /**
     * Raw account list from the most recent getAccounts call; managedPages is derived from it.
     */
    private static List<Account> accounts;
    /**
     * One shared listener; setting it again replaces it for every later login.
     */
    private static LoginCallback loginCallback;



    /**
     * Holds the manager weakly; the server reply message carries the manager itself, so it stays
     * reachable until that message is handled.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<FacebookLoginManager> activityRef;

        LoginHandler(FacebookLoginManager activity) {
            this.activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {

            // A cleared reference means the manager was collected; the reply is then dropped with
            // no callback.
            FacebookLoginManager activity = activityRef.get();
            if (activity != null) {


                // The message's what field carries the server's integer code: 0 marks a new user
                // to register, -1 is stored alone, and any other value is stored as a login.
                if (msg.what == 0) {
                    profileStore.setPadding("0");
                    profileStore.setTooltip("register");
                    profileStore.setCaption("0");


                } else if (msg.what == -1) {

                    // Only padding changes here; tooltip and caption keep whatever they held, yet
                    // the result below is still reported as true.
                    profileStore.setPadding("-1");
                } else {

                    // The code is stored as decimal text, e.g. a reply of 42 gives padding "42".
                    profileStore.setPadding(String.format(
                            "%s", msg.what));
                    profileStore.setTooltip("login");
                    profileStore.setCaption("0");



                }

                // Runs on the handler's thread for all three branches.
                loginCallback.onResult(true);





            }
        }
    }









    /**
     * Shortcut for a login that skips page permissions and accounts.
     */
    public static void login2(Activity activity) {
        loginAndLoad(activity,false);
    }

    /**
     * activity must be an AdminPreview, because each failure path casts it to call onLoginFailed.
     */
    public static void loginAndLoad(final Activity activity, final boolean managePages) {


        // Clears the shared store before the new login fills it.
        profileStore.clear();

        SimpleFacebook.getInstance(activity).login(new OnLoginListener() {

            @Override
            public void onFail(String reason) {
                ((AdminPreview) activity).onLoginFailed();
                Log.i("", "Fail");

            }

            @Override
            public void onException(Throwable throwable) {
                ((AdminPreview) activity).onLoginFailed();
                Log.i("", "Exception");

            }

            @Override
            public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {


                Log.i("", "Logged in");


                // Requests only the four fields copied into profileStore below.
                Profile.Properties properties = new Profile.Properties.Builder()
                        .add(Profile.Properties.ID)
                        .add(Profile.Properties.NAME)
                        .add(Profile.Properties.PICTURE)
                        .add(Profile.Properties.EMAIL)
                        .build();


                SimpleFacebook.getInstance(activity).getProfile(properties, new OnProfileListener() {

                    @Override
                    public void onComplete(Profile response) {
                        super.onComplete(response);

                        // Email goes into color and id into suffix; queryServer later reads
                        // exactly these two plus border.
                        FacebookLoginManager.profileStore.setColor(response.getEmail());

                        FacebookLoginManager.profileStore.setSuffix(response.getId());
                        FacebookLoginManager.profileStore.setFont(response.getName());
                        FacebookLoginManager.profileStore.setAlign(response.getPicture());

                        // Without page management the server check follows the profile at once;
                        // otherwise pages are loaded first.
                        if (!managePages) {

                            // A new manager per check, so its handler binds to the thread running
                            // this callback.
                            new FacebookLoginManager().queryServer(activity);


                        } else {


                            ensurePermissions(activity);


                        }


                    }


                });


                // The login access token; ensurePermissions may later overwrite it with a token
                // that carries the extra permission.
                FacebookLoginManager.profileStore.setBorder(accessToken);


            }


            @Override
            public void onCancel() {
                ((AdminPreview) activity).onLoginFailed();
                Log.i("", "Cancel");

            }
        });

    }

    /**
     * Every outcome of the permission request, including cancel, failure and exception, still
     * moves on to fetchAccounts.
     */
    private static void ensurePermissions(final Activity activity) {
        //got permissions?
        if (!SimpleFacebook.getInstance(activity)
                .getGrantedPermissions().contains("manage_pages")) {


            Permission[] permissions = new Permission[]{
                    Permission.MANAGE_PAGES
            };

            SimpleFacebook.getInstance(activity).requestNewPermissions(permissions, new OnNewPermissionsListener() {
                @Override
                public void onSuccess(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {

                    // The fresh token replaces the one from login before the accounts are fetched.
                    FacebookLoginManager.profileStore.setBorder(accessToken);
                    fetchAccounts(activity);

                }

                @Override
                public void onCancel() {
                    fetchAccounts(activity);

                }

                @Override
                public void onFail(String reason) {

                    fetchAccounts(activity);

                }

                @Override
                public void onException(Throwable throwable) {
                    fetchAccounts(activity);


                }
            });


        } else {

            // Permission already granted, so there is no prompt and the code goes straight to
            // accounts.
            fetchAccounts(activity);


        }


    }



    //go load the data and query the server
    private static void fetchAccounts(final Activity activity) {


        // On success this rebuilds managedPages and starts the server check; on error it reports
        // false and never queries the server.
        SimpleFacebook.getInstance(activity).getAccounts(new OnAccountsListener() {
            @Override
            public void onComplete(List<Account> response) {

                accounts = response;


                // Cleared before refilling so pages from an earlier fetch don't pile up; an empty
                // response leaves it empty and still queries the server.
                FacebookLoginManager.managedPages.clear();

                for (int i = 0; i < FacebookLoginManager.accounts.size(); i++) {
                    Account account = accounts.get(i);

                    PTContactTriple contactTriple = new PTContactTriple();

                    // Id goes in primary, name in tertiary and category in secondary; readers of
                    // managedPages depend on this mapping.
                    contactTriple.setPrimary(account.getId());
                    contactTriple.setTertiary(account.getName());
                    contactTriple.setSecondary(account.getCategory());

                    FacebookLoginManager.managedPages.add(contactTriple);

                }

                FacebookLoginManager facebookLoginManager = new FacebookLoginManager();
                facebookLoginManager.queryServer(activity);




            }

            @Override
            public void onException(Throwable error) {
                // This path reports a failure to the caller.
                Log.e("onFail Login",  String.valueOf(error.getMessage()));
                loginCallback.onResult(false);

            }

            @Override
            public void onFail(String reason) {
                Log.e("onFail Login",  reason);

                // Like onException, this path reports a failure to the caller.
                loginCallback.onResult(false);


            }

            // Only logged; the login neither fails nor proceeds from this callback.
            @Override
            public void onThinking() {


                Log.e("onFail Login",  "thinking");

            }


        });
    }


    /**
     * Must be set before a login finishes, since the result paths call it without a null check.
     */
    public static void setLoginCallback(LoginCallback loginCallback) {
        FacebookLoginManager.loginCallback = loginCallback;
    }

    /**
     * Starts the network check off the calling thread and returns at once; the result arrives
     * later on this manager's handler.
     */
    private void queryServer(final  Activity activity){


        //background thread
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Sends email, id, a fixed "0", the activity and the access token read from
                    // profileStore.
                    String serverResult =   ServerApi.checkUser(FacebookLoginManager.profileStore.getColor(),FacebookLoginManager.profileStore.getSuffix(),"0",activity, FacebookLoginManager.profileStore.getBorder());
                    // A reply that is not an integer throws here; the failure is logged and
                    // reported through the handler.
                    int resultCode = Integer.parseInt(serverResult);
                    // The code travels in what and the manager in obj; e.g. a reply of "0" sends
                    // handleMessage into the register branch.
                    handler.sendMessage(handler.obtainMessage(resultCode, FacebookLoginManager.this));

                } catch (Exception e){
                    // Any exception, whether from the server call or the parse, lands here.
                    ThrowableExtension.printStackTrace(e);
                    // Posted to the handler so the false result reaches the callback on the same
                    // thread a success would.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loginCallback.onResult(false);
                        }
                    });
                }


            }
        }).start();



    }



}
