// Stand-in for simple-fb's OnActionListener (com.sromku.simple.fb.listeners), which no registry serves: the
// answer to a Graph request, or why there is none.
package com.sromku.simple.fb.listeners;

public abstract class OnActionListener<T> {

    public void onComplete(T response) {
    }

    public void onException(Throwable throwable) {
    }

    public void onFail(String reason) {
    }

    /** Called when the request starts. */
    public void onThinking() {
    }
}
