package app.net;

import android.os.Handler;
import android.os.Looper;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.utils.AppController;

import java.io.IOException;

import app.prefs.PrefsManager;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one ApiService of the app, built on first use against the base address in
 * R.string.api_base_url (a host root ending in "/").
 */
public class ApiClient {
    public static final ApiService apiService = create();

    private static ApiService create() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Every call but login carries the token that login stored.
                        if (!request.url().encodedPath().endsWith("/" + ApiService.LOGIN_PATH)) {
                            String token = PrefsManager.getInstance().prefs.getString("AUTH_TOKEN", "");
                            request = request.newBuilder()
                                    .header("Authorization", "Bearer " + token)
                                    .build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        // Replies reach the handlers on the main thread, where they touch views.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(AppController.appContext.getString(R.string.api_base_url))
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
