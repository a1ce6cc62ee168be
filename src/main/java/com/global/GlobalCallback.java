package com.global;

/**
 * Lets the business activity hand a result (request code and data) to the fragments it holds.
 * The activity calls onCallback; a fragment overrides the form it names, onRefresh or
 * notifyFragments, and onCallback passes the call on to both.
 */
public interface GlobalCallback {

    default void onCallback(int requestCode, Object data) {
        onRefresh(requestCode, data);
        notifyFragments(requestCode, data);
    }

    default void onRefresh(int requestCode, Object data) {
    }

    default void notifyFragments(int requestCode, Object data) {
    }
}
