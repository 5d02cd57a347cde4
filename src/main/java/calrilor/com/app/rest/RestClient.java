/*
 * Builds Retrofit services for the member/ API path using one Gson configured for a fixed date
 * format, @Expose-only fields and numeric booleans. The static block prepares Gson and shared
 * Retrofit and OkHttp builders once. Each createService call rebuilds the OkHttp client from the
 * shared builder, optionally adds Basic authentication, always adds body-level logging, and then
 * creates the service. Because the builders are shared, every call first clears the interceptors
 * left by the previous one.
 */
package calrilor.com.app.rest;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

import java.io.IOException;

public class RestClient {

    public static String BASE_URL = "https://shop.example/";
    /**
     * Computed once, when the class loads, from BASE_URL's initial value. Later changes to
     * BASE_URL reach createService's base URL but not this constant.
     */
    public static final String MEMBER_URL = BASE_URL + "member/";
    public static Gson gson;
    private static Retrofit.Builder retrofitBuilder;
    private static OkHttpClient.Builder okHttpClientBuilder;
    private static BooleanAdapter booleanAdapter = new BooleanAdapter();

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only fields annotated with @Expose are written or read, so model fields without it keep
        // their defaults.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.registerTypeAdapter(Boolean.class, booleanAdapter);
        gsonBuilder.registerTypeAdapter(boolean.class, booleanAdapter);

        gson = gsonBuilder.create();
        okHttpClientBuilder = new OkHttpClient.Builder();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(MEMBER_URL);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
        retrofitBuilder = builder;
    }

    public static <S> S createService(Class<S> serviceClass, final String username, final String password) {
        // Clearing keeps the auth and logging interceptors from earlier calls from piling up on
        // the shared builder.
        if (!okHttpClientBuilder.interceptors().isEmpty()) {
            okHttpClientBuilder.interceptors().clear();
        }

        // If either value is null, requests carry no Authorization header. For example, user "a"
        // and password "b" give "Basic YTpi". NO_WRAP keeps line breaks out of the Base64 text,
        // which a header value cannot contain.
        if (username != null && password != null) {
            final String authHeader = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
            okHttpClientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request original = chain.request();

                    Request.Builder requestBuilder = original.newBuilder();
                    requestBuilder.header("Authorization", authHeader);
                    requestBuilder.header("Accept", "application/json");

                    // The original method and body are kept, so only the two headers change.
                    requestBuilder.method(original.method(), original.body());
                    return chain.proceed(requestBuilder.build());
                }
            });
        }
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
        okHttpClientBuilder.addInterceptor(loggingInterceptor);
        OkHttpClient client = okHttpClientBuilder.build();
        // BASE_URL as the app set it (its base_url), read when a service is made
        retrofitBuilder.baseUrl(BASE_URL + "member/");
        retrofitBuilder.client(client);
        Retrofit retrofit = retrofitBuilder.build();
        return retrofit.create(serviceClass);
    }
}
