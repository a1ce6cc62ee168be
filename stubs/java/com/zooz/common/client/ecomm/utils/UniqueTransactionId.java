// Stand-in for the Zooz payments SDK's UniqueTransactionId (com.zooz.common.client.ecomm.utils), a
// proprietary jar no registry serves: a fresh id for each transaction.
package com.zooz.common.client.ecomm.utils;

import java.util.UUID;

public final class UniqueTransactionId {

    private UniqueTransactionId() {
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
