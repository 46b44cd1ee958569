package dortanex.tech.core;

import android.util.Log;

import androidx.annotation.NonNull;

import config.ServerConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import dortanex.tech.core.mediation.MediationWaterfall;
import dortanex.tech.AdException;
import dortanex.tech.utils.SdkUtils;

/**
 * Each path through this callback ends in exactly one listener call. The server error is checked
 * first, then the version checks, and the app key is stored only after all of them pass.
 */
public final class InitResponseCallback implements Callback {

  final AdManager manager;
  final InitializationListener listener;
  final String appKey;

  /**
   * Invoked when the initialization request fails.
   *
   * <p>Logs an error with the failure message and notifies the listener via
   * {@link InitializationListener#onInitializeFailed(AdException)} with error code 10.</p>
   *
   * @param call           the failed HTTP call
   * @param exception      the exception that caused the failure
   */
  @Override
  public void onFailure(@NonNull Call call, @NonNull IOException exception) {
    // If the exception has no message, the log and the AdException both carry null, and the log
    // shows the text "null".
    Log.e("dortanex-core", "SDK not initialized. " + exception.getMessage());
    this.listener.onInitializeFailed(new AdException(10, exception.getMessage()));
  }

  /**
   * Handles the response of the initialization endpoint.
   *
   * <ul>
   *   <li>Parses the response into a {@link ServerConfig} object.</li>
   *   <li>Fails with error code 2 and the server's reason if the server reported an error.</li>
   *   <li>Fails with error code 10 if the SDK version is deprecated.</li>
   *   <li>If a newer SDK version is available, logs an informational message
   *       instructing the developer to upgrade.</li>
   *   <li>Otherwise stores the app key, passes the config to the mediation
   *       and notifies the listener of success.</li>
   * </ul>
   *
   * @param call     the HTTP call
   * @param response the HTTP response containing the server config data
   */
  @Override
  public void onResponse(@NonNull Call call, @NonNull Response response) {
    ServerConfig config = ServerConfig.parse(response);
    // When the server reports an error, no version field is checked and no key is stored.
    if (config.error != null) {
      Log.e("dortanex-core", "SDK not initialized. " + config.error);
      this.listener.onInitializeFailed(new AdException(2, config.error));
      return;
    }
    if (SdkUtils.isDeprecatedVersion(config.currentVersion, "1.5.6")) {
      Log.e("dortanex-core", "SDK not initialized. You use SDK " +
              "1.5.6" + " which is deprecated. Please upgrade to SDK " + config.latestVersion);
      // This uses code 10, the same as a network failure, so the listener cannot tell the two
      // apart by code alone.
      this.listener.onInitializeFailed(new AdException(10));
      return;
    }
    // A newer version only logs a notice, and initialization goes on.
    if (SdkUtils.isNewVersionAvailable(config.latestVersion, "1.5.6")) {
      Log.i("dortanex-core", "You use SDK " + "1.5.6" +
              ". Please upgrade to SDK " + config.latestVersion);
    }
    this.manager.setPublisherId(this.appKey);
    MediationWaterfall.getInstance().loadAdapters(config);
    Log.i("dortanex-core", "SDK initialized (" + this.manager.getVersion() + ")");
    // Success is reported last, after the key is stored and the adapters have the config.
    this.listener.onInitializeSuccess();
  }

  /**
   * Constructs a callback for handling initialization network responses.
   *
   * @param manager  the {@link AdManager} instance managing the SDK state
   * @param listener listener to notify success or failure of initialization
   * @param appKey   the app key used for initialization
   */
  public InitResponseCallback(
          AdManager manager,
          InitializationListener listener,
          String appKey
  ) {
    this.manager = manager;
    this.listener = listener;
    this.appKey = appKey;
  }
}
