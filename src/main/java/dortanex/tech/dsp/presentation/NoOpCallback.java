/*
 * OkHttp callback that ignores failures and throws away every response without reading it.
 */
package dortanex.tech.dsp.presentation;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class NoOpCallback implements Callback {
  final AdPresenter adPresenter;

  public NoOpCallback(AdPresenter adPresenter) {
    this.adPresenter = adPresenter;
  }

  @Override
  public void onFailure(@NonNull Call call, @NonNull IOException e) {

  }

  @Override
  public void onResponse(@NonNull Call call, Response response) {
    // Closing releases the response body and its connection; skipping it leaks those resources.
    response.close();
  }
}
