package ki;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Names the SDK and its version on every request of the ad client.
 */
public final class HeaderInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // header() replaces any X-Sdk-Version already set rather than adding a second one.
        return chain.proceed(chain.request().newBuilder()
                .header("X-Sdk-Version", "1.5.6")
                .build());
    }
}
