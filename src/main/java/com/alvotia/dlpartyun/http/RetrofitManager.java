/*
 * Keeps one lazily built PublicApiService behind a synchronized singleton. Each
 * getPublicApiService call recomputes the URL and rebuilds the client and Retrofit only when the
 * URL differs from the one last used. A change to Constants.SERVER_BASE_URL at run time therefore
 * takes effect on the next call, so callers should fetch the service for each use rather than hold
 * on to it.
 */
package com.alvotia.dlpartyun.http;

import com.alvotia.dlpartyun.widget.utils.Constants;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds the Retrofit service against Constants.SERVER_BASE_URL + Constants.WSDL; answers are
 * read as org.json.JSONObject. The service is built again when the base URL has changed.
 */
public class RetrofitManager {

    private static RetrofitManager instance;
    private PublicApiService publicApiService;
    private String baseUrl;

    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    public synchronized PublicApiService getPublicApiService() {
        String url = Constants.SERVER_BASE_URL + Constants.WSDL;
        // Both methods are synchronized, so two threads can't build the service at once, and
        // baseUrl always matches the service being returned.
        if (publicApiService == null || !url.equals(baseUrl)) {
            // A connection may take up to 15 s and each read up to 30 s before the call fails with
            // an IOException.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            publicApiService = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(new JSONObjectConverterFactory())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(PublicApiService.class);
            // Set only after create has succeeded, so a build that throws is tried again on the
            // next call.
            baseUrl = url;
        }
        return publicApiService;
    }

    private static class JSONObjectConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit look in the next converter factory; this one handles
            // only JSONObject return types.
            if (type != JSONObject.class) {
                return null;
            }
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(ResponseBody value) throws IOException {
                    try {
                        // value.string() reads and closes the whole body; a body that isn't a JSON
                        // object becomes an IOException, which reaches the subscriber's onError in
                        // the same way as a network failure.
                        return new JSONObject(value.string());
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                }
            };
        }
    }
}
