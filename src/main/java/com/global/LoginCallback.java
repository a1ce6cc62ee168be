package com.global;

/**
 * Result of a Facebook login started through FacebookLoginManager.
 */
public interface LoginCallback {
    void onResult(boolean success);
}
