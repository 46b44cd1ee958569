package dortanex.tech.dsp.presentation;

import androidx.annotation.NonNull;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class AdPresenter {
  private final Callback callback = new NoOpCallback(this);
  private OkHttpClient httpClient;

  public AdPresenter() {
  }

  public void setHttpClient(OkHttpClient httpClient) {
    this.httpClient = httpClient;
  }

  /**
   * Requests the given URL asynchronously; the response is discarded.
   *
   * @param url the url to request
   */
  public void loadUrl(@NonNull String url) {
    Request request = new Request.Builder().url(url).get().build();
    // Runs on OkHttp's threads; setHttpClient must be called first or this throws
    // NullPointerException.
    httpClient.newCall(request).enqueue(callback);
  }


}
