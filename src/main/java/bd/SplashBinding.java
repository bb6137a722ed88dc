/*
 * Holds typed references to a splash-screen layout: a centre Guideline, a logo ImageView, a second
 * ImageView and the root ConstraintLayout. Each is stored once by the constructor.
 */
package bd;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class SplashBinding extends ViewDataBinding {
  @NonNull
  public final Guideline centerGuideline;

  @NonNull
  public final ImageView introLogo;

  @NonNull
  public final ImageView seasonImage;

  /**
   * Unlike the dialog bindings, the root here is exposed as a public field.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  protected SplashBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline centerGuideline, ImageView introLogo, ImageView seasonImage,
      ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.centerGuideline = centerGuideline;
    this.introLogo = introLogo;
    this.seasonImage = seasonImage;
    this.rootLayout = rootLayout;
  }
}
