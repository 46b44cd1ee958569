/*
 * Supplies a fixed set of WebViews to a RecyclerView, one per item, each placed inside an inflated
 * interstitial_banner layout and given the shared WebViewClient when bound.
 */
package dortanex.tech.dsp.presentation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import dortanex.tech.dsp.R;

public final class WebViewAdapter extends RecyclerView.Adapter {
  private final ArrayList<WebView> webViews;
  private final WebViewClient webViewClient;

  public WebViewAdapter(HashMap<Integer, WebView> webViews,
      WebViewClient webViewClient) {
    // The map's values are copied into a list once, so item positions follow the HashMap's
    // iteration order rather than key order, and later map changes are not seen.
    this.webViews = new ArrayList<>(webViews.values());
    this.webViewClient = webViewClient;
  }

  @NonNull
  @Override
  public WebViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.interstitial_banner, parent, false);
    // Holders start empty; the WebView for a position is attached in bindWebView.
    return new WebViewHolder(view, webViewClient);
  }

  public void bindWebView(@NonNull WebViewHolder holder, int position) {
    holder.setWebView(webViews.get(position));
  }

  @Override
  public int getItemCount() {
    return webViews.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only creates WebViewHolders.
    bindWebView((WebViewHolder) holder, position);
  }
}
