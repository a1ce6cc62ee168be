// Stand-in for the Zooz payments SDK's ControllerConfiguration (com.zooz.api.external.control), a
// proprietary jar no registry serves: where and for which program a payment request goes.
package com.zooz.api.external.control;

import android.content.Context;

public class ControllerConfiguration {

    private final String baseUrl;
    private final String programId;
    private final String paymentToken;
    private final Context context;

    public ControllerConfiguration(String baseUrl, String programId, String paymentToken, Context context) {
        this.baseUrl = baseUrl;
        this.programId = programId;
        this.paymentToken = paymentToken;
        this.context = context;
    }
}
