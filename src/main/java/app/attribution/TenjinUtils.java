package app.attribution;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.concurrent.LooperThread;
import app.concurrent.TaskPoster;

/**
 * Static helpers for array concatenation, randomised delays, HMAC payload signing, string joining,
 * blank checks and posting work to one lazily started background looper thread.
 */
public class TenjinUtils {
    public static long lastSentAt;
    private static TaskPoster poster;



    public static <T> T[] concat(T[] first, T[] second) {
        // copyOf sizes the result to hold both arrays and fills the first part. The arraycopy then
        // writes second after it.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }


    public static long randomDelay(int attempts) {
        // The ceiling is attempts squared, capped at 3600. For example 5 attempts gives 0 to 25,
        // and 70 attempts gives 4900, capped to 3600.
        double maxDelay = Math.min(60d * 60, Math.pow(attempts, 2));
        return Math.round(Math.random() * maxDelay);
    }

    public static String signPayload(Map<String, String> metaParams, String token) {

        String result = "";
        // The message joins six values with '.'. A missing key contributes the text "null".
        String message = metaParams.get("bundle_id") + ".";
        message += metaParams.get("platform") + ".";
        message += metaParams.get("session_id") + ".";
        message += metaParams.get("tenjin_id") + ".";
        message += metaParams.get("sdk_version") + ".";
        message += metaParams.get("sent_at");

        try {

            final String HASH_ALGORITHM = "HmacSHA256";
            // The key is the token's bytes in the platform default charset. Signing failures
            // return "".
            SecretKeySpec key = new SecretKeySpec(token.getBytes(), HASH_ALGORITHM);

            Mac hmac = Mac.getInstance(HASH_ALGORITHM);
            hmac.init(key);

            byte[] hash = hmac.doFinal(message.getBytes());
            // DEFAULT flags wrap the output and end it with a newline. A 32-byte hash gives 44
            // characters plus "\n".
            result = Base64.encodeToString(hash, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        return result;
    }

    @NonNull
    public static String join(String[] result, String delimiter) {
        StringBuilder ret = new StringBuilder();
        for(int i=0; i<result.length; i++) {
            ret.append(result[i]);
            if (i != result.length - 1) {
                ret.append(delimiter);
            }
        }
        return ret.toString();
    }

    public static void postTask(Runnable runnable) {
        // The first call starts the looper thread, and every later call posts to that same thread.
        if (poster == null) {
            LooperThread thread = new LooperThread("TenjinSDKThread");
            thread.start();
            poster = thread;
        }
        poster.post(runnable);
    }

    public static Boolean isBlank(String input) {
        // Only null or zero length counts as blank, so "  " is not blank.
        return (input == null || input.length() == 0);
    }

}
