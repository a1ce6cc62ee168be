package com.global;

/**
 * A LoginCallback whose users override onComplete or onLoginResult; onResult passes the result to
 * both.
 */
public abstract class FacebookPagesCallback implements LoginCallback {

    @Override
    public void onResult(boolean success) {
        onComplete(success);
        onLoginResult(success);
    }

    public void onComplete(boolean success) {
    }

    public void onLoginResult(boolean success) {
    }
}
