/*
 * Stand-in for Fast Android Networking's Rx2 part (com.rx2androidnetworking), which no registry
 * serves: only what this project calls. A form-encoded POST or a GET through the OkHttp 3 client
 * it is given (or a shared one), its reply as an Observable: a JSONObject, or an object Gson
 * reads from the JSON. Failures arrive as ANError with the HTTP status, 0 when none came.
 */
package com.rx2androidnetworking;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Rx2ANRequest {
    private static final Gson GSON = new Gson();

    private final Request mRequest;
    private final OkHttpClient mClient;

    private Rx2ANRequest(Request request, OkHttpClient client) {
        mRequest = request;
        mClient = client;
    }

    private String body() throws Exception {
        try (Response response = AndroidNetworking.execute(mClient, mRequest)) {
            return response.body().string();
        }
    }

    public Observable<JSONObject> getJSONObjectObservable() {
        return Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return new JSONObject(body());
            }
        });
    }

    public <T> Observable<T> getObjectObservable(final Class<T> type) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return GSON.fromJson(body(), type);
            }
        });
    }

    public static class PostRequestBuilder {
        private final String mUrl;
        private final Map<String, String> mBody = new LinkedHashMap<>();
        private OkHttpClient mClient;

        public PostRequestBuilder(String url) {
            mUrl = url;
        }

        /**
         * The tag is dropped in this stub, so no request can be found or cancelled by it, unlike
         * Fast Android Networking, which keeps the tag on the request so that
         * AndroidNetworking.cancel(tag) can stop it.
         */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * The priority is ignored in this stub, unlike Fast Android Networking, whose executor
         * runs waiting requests of higher priority ahead of lower ones.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder setOkHttpClient(OkHttpClient client) {
            mClient = client;
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() != null) mBody.put(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * Each field of the object (by its Gson name) becomes a form field; null fields are left out.
         */
        public PostRequestBuilder addBodyParameter(Object object) {
            if (object != null) {
                for (Map.Entry<String, JsonElement> entry : GSON.toJsonTree(object).getAsJsonObject().entrySet()) {
                    JsonElement value = entry.getValue();
                    if (!value.isJsonNull()) {
                        mBody.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    }
                }
            }
            return this;
        }

        public Rx2ANRequest build() {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : mBody.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            return new Rx2ANRequest(new Request.Builder().url(mUrl).post(form.build()).build(), mClient);
        }
    }

    public static class GetRequestBuilder {
        private String mUrl;
        private final Map<String, String> mQuery = new LinkedHashMap<>();
        private OkHttpClient mClient;

        public GetRequestBuilder(String url) {
            mUrl = url;
        }

        public GetRequestBuilder setOkHttpClient(OkHttpClient client) {
            mClient = client;
            return this;
        }

        /**
         * Replaces each "{key}" in the URL with its value.
         */
        public GetRequestBuilder addPathParameter(Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    mUrl = mUrl.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
                }
            }
            return this;
        }

        public GetRequestBuilder addQueryParameter(Map<String, String> params) {
            if (params != null) mQuery.putAll(params);
            return this;
        }

        public Rx2ANRequest build() {
            HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
            for (Map.Entry<String, String> entry : mQuery.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return new Rx2ANRequest(new Request.Builder().url(url.build()).build(), mClient);
        }
    }
}
