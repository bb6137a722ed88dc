/*
 * Holds typed references to a screen made of a FrameLayout container, a WebView and a Button, each
 * stored once by the constructor.
 */
package bd;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MainWebBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final Button testBtn;

  @NonNull
  public final WebView mainWebView;

  /**
   * Parameter order differs from field order: the WebView comes first.
   */
  protected MainWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView mainWebView, FrameLayout container, Button testBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainWebView = mainWebView;
    this.container = container;
    this.testBtn = testBtn;
  }
}
