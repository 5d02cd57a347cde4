/*
 * Builds one shared Retrofit instance with Gson conversion for the API calls, created lazily on
 * the first request.
 */
package calrilor.com.app.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client Retrofit untuk seluruh request API
 */
public class ApiClient {
    private static Retrofit retrofitClient;

    /**
     * Only the first call's baseUrl takes effect; every later call returns the cached instance,
     * whatever URL it passes.
     */
    public static Retrofit getRetrofitClient(String baseUrl) {
        if (retrofitClient == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofitClient = builder.build();
        }
        return retrofitClient;
    }

}
