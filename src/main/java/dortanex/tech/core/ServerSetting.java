package dortanex.tech.core;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ConnectionSpec;

/**
 * The setting that points the SDK's server calls at another server, such as a local server: the
 * system property {@code dortanex.base.url} (for example {@code http://127.0.0.1:8080}). Unset,
 * the code's own base URL and TLS-only connections are used.
 */
public final class ServerSetting {
    public static final String BASE_URL_PROPERTY = "dortanex.base.url";

    private ServerSetting() {
    }

    /** The base URL that the setting names, else the code's own. */
    @NonNull
    public static String baseUrl(@NonNull String codeBaseUrl) {
        // Both methods read the property anew on every call. Changing it between calls can pair a
        // plain HTTP URL with TLS-only specs.
        return System.getProperty(BASE_URL_PROPERTY, codeBaseUrl);
    }

    /** TLS as the code has it; plain HTTP as well only for a server that the setting names. */
    @NonNull
    public static List<ConnectionSpec> connectionSpecs() {
        if (System.getProperty(BASE_URL_PROPERTY) == null) {
            return Collections.singletonList(ConnectionSpec.MODERN_TLS);
        }
        return Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT);
    }
}
