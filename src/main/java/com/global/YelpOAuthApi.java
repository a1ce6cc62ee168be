package com.global;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

/**
 * Yelp's v2 API for scribe. Yelp hands out the consumer and access tokens on its developer site,
 * so requests are only signed: there is no request-token, access-token or authorization step.
 */
public class YelpOAuthApi extends DefaultApi10a {

    @Override
    public String getRequestTokenEndpoint() {
        return null;
    }

    @Override
    public String getAccessTokenEndpoint() {
        return null;
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
        return null;
    }
}
