/*
 * Places one WebView inside the item view, which must be a ViewGroup, sized to fill it and using
 * the given client.
 */
package dortanex.tech.dsp.presentation;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class WebViewHolder extends RecyclerView.ViewHolder {
  private final WebViewClient webViewClient;

  public WebViewHolder(@NonNull View itemView, WebViewClient webViewClient) {
    super(itemView);
    this.webViewClient = webViewClient;
  }

  public void setWebView(WebView webView) {
    // A view can have only one parent, so the WebView is detached from any earlier container;
    // addView would throw otherwise.
    if (webView != null && webView.getParent() != null) {
      ((ViewGroup) webView.getParent()).removeView(webView);
    }

    ViewGroup container = (ViewGroup) itemView;

    // Removes the WebView left from an earlier binding when this holder is recycled.
    if (container.getChildCount() > 0) {
      container.removeAllViews();
    }

    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    );
    webView.setLayoutParams(layoutParams);

    webView.setWebViewClient(webViewClient);


    container.addView(webView);
  }
}
