/*
 * Lazily creates one shared RetrofitClient whose public retrofit field is assembled by hand in the
 * constructor. The base URL is parsed and checked, and an HTTP client with 30-second timeouts and
 * HttpInterceptor becomes the call factory. A JSON converter is built from the default settings of
 * a fresh g. The converter and call-adapter lists are then ordered and passed, with the URL and
 * executor, to the s constructor. ApiProvider reads the finished field through getInstance.
 */
package com.qualeto.http;

import com.google.a.b.a.n;
import com.google.a.f_2;
import com.google.a.g;

import d.e_2;
import d.w;

import f.m;
import f.o;
import f.s;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class RetrofitClient {
    /**
     * Null until the first getInstance call, then reused for the life of the process.
     */
    private static RetrofitClient instance;
    /**
     * Assigned only in the constructor's last step and read directly by ApiProvider.
     */
    public s retrofit;

    private RetrofitClient() {
        String BASE_URL = "http://203.0.113.10/api/";

        s.a_2 retrofitBuilder = new s.a_2();
        Objects.requireNonNull(BASE_URL, "baseUrl == null");
        d.s httpUrl = d.s.e(BASE_URL);
        Objects.requireNonNull(httpUrl, "baseUrl == null");
        List<String> pathSegmentList = httpUrl.d_6;
        // Rejects a parsed URL whose last path segment is not the empty string, which the message
        // reports as a missing trailing slash.
        if (!"".equals(pathSegmentList.get(pathSegmentList.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + httpUrl);
        } else {
            // The later null check on field c relies on this assignment.
            retrofitBuilder.c = httpUrl;
            // 30-second timeouts plus the app's request interceptor
            w okHttpClient = new w.a_2()
                    .a(30L, TimeUnit.SECONDS)
                    .b(30L, TimeUnit.SECONDS)
                    .c(30L, TimeUnit.SECONDS)
                    .a(new HttpInterceptor())
                    .b();
            e_2.a_2 callFactory = Objects.requireNonNull(okHttpClient, "client == null");
            retrofitBuilder.b = Objects.requireNonNull(callFactory, "factory == null");

            // Nothing is set on this g, so only its default field values feed the JSON setup
            // below.
            g gsonBuilder = new g();
            // Capacity covers both factory lists plus the three date adapters that may be added.
            int oldFactoriesSize = gsonBuilder.e.size() + gsonBuilder.f.size() + 3;
            List factories = new ArrayList(oldFactoriesSize);
            factories.addAll(gsonBuilder.e);
            // Each list is reversed as a copy before being appended, so gsonBuilder's own lists
            // keep their order.
            Collections.reverse(factories);
            List factoriesToBeAdded = new ArrayList(gsonBuilder.f);
            Collections.reverse(factoriesToBeAdded);
            factories.addAll(factoriesToBeAdded);
            String datePattern = gsonBuilder.h;
            int dateStyle = gsonBuilder.i;
            int timeStyle = gsonBuilder.j;
            com.google.a.a_2 dateAdapter;
            com.google.a.a_2 timestampAdapter;
            com.google.a.a_2 sqlDateAdapter;
            // A non-blank pattern wins; otherwise date adapters are added only when neither style
            // equals 2, and none are added if either does.
            if (datePattern != null && !"".equals(datePattern.trim())) {
                dateAdapter = new com.google.a.a_2(Date.class, datePattern);
                timestampAdapter = new com.google.a.a_2(Timestamp.class, datePattern);
                sqlDateAdapter = new com.google.a.a_2(java.sql.Date.class, datePattern);
                factories.add(n.a(Date.class, dateAdapter));
                factories.add(n.a(Timestamp.class, timestampAdapter));
                factories.add(n.a(java.sql.Date.class, sqlDateAdapter));
            } else if (dateStyle != 2 && timeStyle != 2) {
                dateAdapter = new com.google.a.a_2(Date.class, dateStyle, timeStyle);
                timestampAdapter = new com.google.a.a_2(Timestamp.class, dateStyle, timeStyle);
                sqlDateAdapter = new com.google.a.a_2(java.sql.Date.class, dateStyle, timeStyle);
                factories.add(n.a(Date.class, dateAdapter));
                factories.add(n.a(Timestamp.class, timestampAdapter));
                factories.add(n.a(java.sql.Date.class, sqlDateAdapter));
            }

            // Arguments are positional, with the assembled factories list last; swapping any two
            // would feed one setting into another's slot.
            f_2 gson = new f_2(gsonBuilder.a, gsonBuilder.c, gsonBuilder.d, gsonBuilder.g, gsonBuilder.k, gsonBuilder.o, gsonBuilder.m, gsonBuilder.n, gsonBuilder.p, gsonBuilder.l, gsonBuilder.b, gsonBuilder.h, gsonBuilder.i, gsonBuilder.j, gsonBuilder.e, gsonBuilder.f, factories);

            f.b.a.a_2 converterFactory = new f.b.a.a_2(gson);

            Objects.requireNonNull(converterFactory, "factory == null");
            // Registered converter and call-adapter factories end up ahead of the defaults added
            // below.
            retrofitBuilder.d.add(converterFactory);
            f.a.a.g factory = new f.a.a.g();
            Objects.requireNonNull(factory, "factory == null");
            retrofitBuilder.e.add(factory);
            // c was set from a non-null URL above, so this branch cannot throw on this path.
            if (retrofitBuilder.c == null) {
                throw new IllegalStateException("Base URL required.");
            } else {

                // b was assigned above, so the new w() fallback is not reached here.
                e_2.a_2 callFactoryZ = retrofitBuilder.b;
                if (callFactoryZ == null) {
                    callFactoryZ = new w();
                }

                Executor callbackExecutor = retrofitBuilder.f_5;
                if (callbackExecutor == null) {
                    callbackExecutor = retrofitBuilder.a.b();
                }

                List callAdapterFactories = new ArrayList(retrofitBuilder.e);
                o platform = retrofitBuilder.a;
                f.g defaultCallAdapterFactory = new f.g(callbackExecutor);
                // When platform.a is true, f.e_2.a is placed ahead of the executor-backed default;
                // otherwise only the default follows the registered factory.
                callAdapterFactories.addAll(platform.a ? Arrays.asList(new f.c_2.a_2[]{f.e_2.a, defaultCallAdapterFactory}) : Collections.singletonList(defaultCallAdapterFactory));
                // Capacity counts one leading f.a_2, the registered converters, and m.a when
                // retrofitBuilder.a.a is true.
                List converterFactories = new ArrayList(1 + retrofitBuilder.d.size() + (retrofitBuilder.a.a ? 1 : 0));
                converterFactories.add(new f.a_2());
                converterFactories.addAll(retrofitBuilder.d);
                converterFactories.addAll(retrofitBuilder.a.a ? Collections.singletonList(m.a) : Collections.emptyList());
                // Both lists are wrapped unmodifiable before the s is built, so nothing holding
                // them through it can add or remove factories.
                retrofit = new s(callFactoryZ, retrofitBuilder.c, Collections.unmodifiableList(converterFactories), Collections.unmodifiableList(callAdapterFactories), callbackExecutor, retrofitBuilder.g);

            }
        }
    }

    public static RetrofitClient getInstance() {
        // No locking; the first call pays for building everything in the constructor.
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }
}
