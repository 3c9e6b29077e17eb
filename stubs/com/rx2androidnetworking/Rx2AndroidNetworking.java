/*
 * Stand-in for Fast Android Networking's Rx2 part (com.rx2androidnetworking), which no registry
 * serves: only what this project calls.
 */
package com.rx2androidnetworking;

public class Rx2AndroidNetworking {

    public static Rx2ANRequest.PostRequestBuilder post(String url) {
        return new Rx2ANRequest.PostRequestBuilder(url);
    }

    public static Rx2ANRequest.GetRequestBuilder get(String url) {
        return new Rx2ANRequest.GetRequestBuilder(url);
    }
}
