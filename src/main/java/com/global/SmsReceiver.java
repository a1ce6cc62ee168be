package com.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the verification SMS found by the SMS Retriever API and hands its text to the
 * listener that the sign-up screen set while it waits for the code.
 */
public class SmsReceiver extends BroadcastReceiver {

    public interface CodeListener {
        void onCodeReceived(String smsCode);
    }

    private static CodeListener codeListener;

    public static void setCodeListener(CodeListener listener) {
        codeListener = listener;
    }

    public static void clearCodeListener() {
        codeListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (codeListener != null && message != null) {
                codeListener.onCodeReceived(message);
            }
        }
    }
}
