/*
 * getInstance keeps one cached client and replaces it when WebUrls.baseUrl no longer matches the
 * URL the client was built with. create turns service interfaces into proxies on that client. Each
 * request goes through the token interceptor and Gson conversion, then through the adapter below,
 * which runs the call on the subscribing thread and delivers Observable results on the main
 * looper.
 */
package unnamed;

import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The one Retrofit client: WebUrls.baseUrl, the stored token as header, Rx answers on the main thread. */
public final class RetrofitClient {
    /**
     * Only read and replaced inside the synchronized getInstance.
     */
    private static RetrofitClient instance;
    private final String baseUrl;
    private final Retrofit retrofit;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // The token is read again on every request, so a new login takes effect without rebuilding
        // the client; when no token is stored, the header is sent empty.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("token", PrefsStore.getString("token")).build()))
                .build();
        // With LONG_OR_DOUBLE, untyped numbers become Long when they are integral, so 42 parses as
        // 42L instead of 42.0.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()))
                .addCallAdapterFactory(new MainThreadAdapterFactory())
                .build();
    }

    public static synchronized RetrofitClient getInstance() {
        // The comparison uses equals, so a changed baseUrl string yields a fresh client, while
        // proxies made earlier keep the old one.
        if (instance == null || !instance.baseUrl.equals(WebUrls.baseUrl)) {
            instance = new RetrofitClient(WebUrls.baseUrl);
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /** RxJava3's adapter with observeOn(main looper), so every observer runs on the main thread. */
    private static final class MainThreadAdapterFactory extends CallAdapter.Factory {
        /**
         * The synchronous variant executes the call on whatever thread subscribes, so callers
         * choose the work thread with subscribeOn.
         */
        private final RxJava3CallAdapterFactory rx = RxJava3CallAdapterFactory.createSynchronous();

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            @SuppressWarnings("unchecked")
            CallAdapter<Object, Object> adapter = (CallAdapter<Object, Object>) rx.get(returnType, annotations, retrofit);
            // A return type that RxJava can't adapt yields null, so Retrofit moves on to the next
            // factory.
            if (adapter == null) {
                return null;
            }
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return adapter.responseType();
                }

                @Override
                public Object adapt(Call<Object> call) {
                    Object adapted = adapter.adapt(call);
                    // Only Observable gets observeOn; Single, Maybe, Flowable and Completable pass
                    // through on the executing thread.
                    if (adapted instanceof Observable) {
                        return ((Observable<?>) adapted).observeOn(AndroidSchedulers.from(Looper.getMainLooper()));
                    }
                    return adapted;
                }
            };
        }
    }
}
