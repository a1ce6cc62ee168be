/*
 * Single-method callback for signalling that work has finished, with no result passed.
 */
package com.global;

public interface DoneCallback {
    void onDone();
}
