// Stand-in for Adobe Creative SDK Foundation's IAdobeAuthClientCredentials
// (com.adobe.creativesdk.foundation.auth), which no registry serves: the client credentials the
// application supplies to the SDK.
package com.adobe.creativesdk.foundation.auth;

public interface IAdobeAuthClientCredentials {

    String getClientID();

    String getClientSecret();

    String[] getAdditionalScopesList();

    String getRedirectURI();
}
