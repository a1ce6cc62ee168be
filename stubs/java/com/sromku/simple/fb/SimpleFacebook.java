// Stand-in for simple-fb's SimpleFacebook (com.sromku.simple.fb, a wrapper of the Facebook SDK that no
// registry serves). A plain sign-in: there is no Facebook here, so login signs in at once with the
// profile, token and pages of simple-fb.json beside this class (read from the class path). A test can
// make the next logins and permission requests cancel or fail with setLoginOutcome. Answers arrive on
// the main thread after the call returns, as Facebook's would.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.entities.Account;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnAccountsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SimpleFacebook {

    /** What the next logins and permission requests do. */
    public enum Outcome { SIGN_IN, CANCEL, FAIL }

    private static final String FAIL_REASON = "Facebook sign-in failed";

    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder().build();
    private static Outcome outcome = Outcome.SIGN_IN;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> grantedPermissions = new LinkedHashSet<>();
    private boolean loggedIn;

    private SimpleFacebook() {
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    /** For tests: SIGN_IN (the default), CANCEL or FAIL for the logins and permission requests that follow. */
    public static void setLoginOutcome(Outcome loginOutcome) {
        outcome = loginOutcome;
    }

    public void login(final OnLoginListener listener) {
        final Outcome result = outcome;
        post(new Runnable() {
            @Override
            public void run() {
                if (result == Outcome.CANCEL) {
                    listener.onCancel();
                } else if (result == Outcome.FAIL) {
                    listener.onFail(FAIL_REASON);
                } else {
                    try {
                        JSONObject settings = settings();
                        JSONArray granted = settings.getJSONArray("grantedPermissions");
                        for (int i = 0; i < granted.length(); i++) {
                            grantedPermissions.add(granted.getString(i));
                        }
                        for (Permission permission : configuration.getPermissions()) {
                            grantedPermissions.add(permission.getValue());
                        }
                        loggedIn = true;
                        listener.onLogin(settings.getString("accessToken"),
                                new ArrayList<>(configuration.getPermissions()), new ArrayList<Permission>());
                    } catch (JSONException e) {
                        listener.onException(e);
                    }
                }
            }
        });
    }

    public void logout(final OnLogoutListener listener) {
        loggedIn = false;
        grantedPermissions.clear();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    public void getProfile(final Profile.Properties properties, final OnProfileListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!loggedIn) {
                    listener.onFail("You are not logged in");
                    return;
                }
                listener.onThinking();
                try {
                    JSONObject profile = settings().getJSONObject("profile");
                    listener.onComplete(new Profile(
                            field(profile, properties, Profile.Properties.ID),
                            field(profile, properties, Profile.Properties.NAME),
                            field(profile, properties, Profile.Properties.EMAIL),
                            field(profile, properties, Profile.Properties.PICTURE)));
                } catch (JSONException e) {
                    listener.onException(e);
                }
            }
        });
    }

    public void getAccounts(final OnAccountsListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!loggedIn) {
                    listener.onFail("You are not logged in");
                    return;
                }
                listener.onThinking();
                try {
                    JSONArray pages = settings().getJSONArray("accounts");
                    List<Account> accounts = new ArrayList<>();
                    for (int i = 0; i < pages.length(); i++) {
                        JSONObject page = pages.getJSONObject(i);
                        accounts.add(new Account(page.getString("id"), page.getString("name"), page.getString("category")));
                    }
                    listener.onComplete(accounts);
                } catch (JSONException e) {
                    listener.onException(e);
                }
            }
        });
    }

    public void requestNewPermissions(final Permission[] permissions, final OnNewPermissionsListener listener) {
        final Outcome result = outcome;
        post(new Runnable() {
            @Override
            public void run() {
                if (!loggedIn) {
                    listener.onFail("You are not logged in");
                } else if (result == Outcome.CANCEL) {
                    listener.onCancel();
                } else if (result == Outcome.FAIL) {
                    listener.onFail(FAIL_REASON);
                } else {
                    try {
                        for (Permission permission : permissions) {
                            grantedPermissions.add(permission.getValue());
                        }
                        listener.onSuccess(settings().getString("accessToken"),
                                Arrays.asList(permissions), new ArrayList<Permission>());
                    } catch (JSONException e) {
                        listener.onException(e);
                    }
                }
            }
        });
    }

    /** The permissions granted in this sign-in, by their Graph API names; empty when signed out. */
    public List<String> getGrantedPermissions() {
        return new ArrayList<>(grantedPermissions);
    }

    /** No Facebook activity is ever started by this stand-in, so no result is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static String field(JSONObject profile, Profile.Properties properties, String name) {
        return properties.contains(name) ? profile.optString(name, null) : null;
    }

    private static JSONObject settings() throws JSONException {
        InputStream in = SimpleFacebook.class.getResourceAsStream("simple-fb.json");
        if (in == null) {
            throw new IllegalStateException("simple-fb.json is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("simple-fb.json could not be read", e);
        }
    }
}
