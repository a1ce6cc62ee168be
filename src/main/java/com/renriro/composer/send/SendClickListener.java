/*
 * On click, passes the input's current text to the sender and then empties the field, so the text
 * is read before the reset.
 */
package com.renriro.composer.send;

import android.view.View;
import android.widget.EditText;

public class SendClickListener implements View.OnClickListener {

    private final TextSender sender;
    private final EditText input;

    public SendClickListener(TextSender sender, EditText input) {
        this.sender = sender;
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        sender.send(input.getText());
        clearInput();
    }

    void clearInput() {
        input.setText("");
    }
}
