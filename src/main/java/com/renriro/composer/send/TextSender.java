package com.renriro.composer.send;

/**
 * Receives the text the user sends from the composer.
 */
public interface TextSender {
    void send(CharSequence text);
}
