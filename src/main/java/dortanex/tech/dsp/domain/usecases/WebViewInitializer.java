package dortanex.tech.dsp.domain.usecases;

import data.WebViewRepositoryImpl;

import android.content.Context;

import androidx.annotation.NonNull;

import ads.core.ResultCallback;

import repository.WebViewRepository;

public final class WebViewInitializer {

  /**
   * The repository must be a WebViewRepositoryImpl; the callback is handed on unchanged.
   */
  public void initWebView(Context context, ResultCallback adInfo, @NonNull WebViewRepository adRepository) {
    ((WebViewRepositoryImpl) adRepository).setUpWebView(context, adInfo);
  }
}
