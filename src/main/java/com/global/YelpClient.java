package com.global;

import org.scribe.model.Token;
import org.scribe.model.Verb;

/**
 * Signs Yelp v2 GET requests with OAuth 1.0a, using the consumer and token credentials passed in.
 */
public class YelpClient {
    org.scribe.c.b_2 service;
    Token token;


    public YelpClient(String consumerKey, String consumerSecret, String token, String tokenSecret) {
        this.service = new org.scribe.a.a_2()
                .a(YelpOAuthApi.class)
                .a(consumerKey)
                .b(consumerSecret)
                .a();
        this.token = new Token(token, tokenSecret);
    }

    public String getBusiness(String businessID) {
        // The business ID is appended to the path without any encoding.
        org.scribe.model.b_2 request = buildRequest("/v2/business/" + businessID);

        return execute(request);
    }

    private org.scribe.model.b_2 buildRequest(String path) {
        String apiHost = "https://" + "api.yelp.com";
        org.scribe.model.b_2 request = new org.scribe.model.b_2(Verb.GET, apiHost + path);
        return request;
    }

    private String execute(org.scribe.model.b_2 request) {
        System.out.println("Querying " + request.c() + " ...");
        // Signs the request with the access token before it is sent.
        this.service.a(this.token, request);
        return request.b().b();
    }

}
