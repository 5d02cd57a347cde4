package calrilor.com.app.rest;

import android.util.Base64;

import d.c.d.f_2;
import d.c.d.g_2;

import g.a0;
import g.c0;
import g.u;
import g.x;

import i.m;

import java.io.IOException;

public class RestClient {

    public static String BASE_URL = "https://shop.example/";
    public static final String MEMBER_URL = BASE_URL + "member/";
    public static f_2 gson;
    private static m.b_2 retrofitBuilder;
    private static x.b_2 okHttpClientBuilder;
    private static BooleanAdapter booleanAdapter = new BooleanAdapter();

    static {
        g_2 gsonBuilder = new g_2();
        gsonBuilder.a("yyyy-MM-dd HH:mm:ss");
        gsonBuilder.b();
        gsonBuilder.a(Boolean.class, booleanAdapter);
        gsonBuilder.a(boolean.class, booleanAdapter);

        gson = gsonBuilder.a();
        okHttpClientBuilder = new x.b_2();
        m.b_2 builder = new m.b_2();
        builder.a(MEMBER_URL);
        builder.a(i.p.a.a.a(gson));
        retrofitBuilder = builder;
    }

    public static <S> S createService(Class<S> serviceClass, final String username, final String password) {
        if (!okHttpClientBuilder.b().isEmpty()) {
            okHttpClientBuilder.b().clear();
        }

        if (username != null && password != null) {
            final String authHeader = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
            okHttpClientBuilder.a(new u() {
                @Override
                public c0 a(u.a chain) throws IOException {
                    a0 original = chain.d();

                    a0.a requestBuilder = original.f();
                    requestBuilder.b("Authorization", authHeader);
                    requestBuilder.b("Accept", "application/json");

                    requestBuilder.a(original.e(), original.a());
                    return chain.a(requestBuilder.a());
                }
            });
        }
        g.h0.a loggingInterceptor = new g.h0.a();
        loggingInterceptor.a(g.h0.a.a_2.BODY);
        okHttpClientBuilder.a(loggingInterceptor);
        x client = okHttpClientBuilder.a();
        retrofitBuilder.a(client);
        m retrofit = retrofitBuilder.a();
        return retrofit.a(serviceClass);
    }
}
