// Stand-in for simple-fb's OnLogoutListener (com.sromku.simple.fb.listeners), which no registry serves.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

    void onLogout();
}
