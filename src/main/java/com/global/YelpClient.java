/*
 * Fetches one business record from Yelp's v2 API as an OAuth-signed GET using the Scribe library
 * and returns the raw response body. The constructor builds the signing service and the access
 * token once; each getBusiness call then builds, signs and sends its own request on the caller's
 * thread.
 */
package com.global;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class YelpClient {
    OAuthService service;
    Token token;


    public YelpClient(String consumerKey, String consumerSecret, String token, String tokenSecret) {
        this.service = new ServiceBuilder()
                .provider(YelpOAuthApi.class)
                .apiKey(consumerKey)
                .apiSecret(consumerSecret)
                .build();
        this.token = new Token(token, tokenSecret);
    }

    public String getBusiness(String businessID) {
        OAuthRequest request = buildRequest("/v2/business/" + businessID);

        return execute(request);
    }

    private OAuthRequest buildRequest(String path) {
        String apiHost = "https://" + "api.yelp.com";
        OAuthRequest request = new OAuthRequest(Verb.GET, apiHost + path);
        return request;
    }

    private String execute(OAuthRequest request) {
        System.out.println("Querying " + request.getCompleteUrl() + " ...");
        // Signing happens after the URL is complete, because the signature covers it.
        this.service.signRequest(this.token, request);
        // Returns the body whatever the HTTP status is.
        return request.send().getBody();
    }

}
