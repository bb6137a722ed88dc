/*
 * Declares typed, final references to the views of a certificate-list dialog: a title and close
 * button, a ListView with its heading, a no-data message with icon, two constraint Groups and a
 * confirm button. groupList and groupNoData are ConstraintLayout Group views, which set the
 * visibility of all views they reference together. The constructor stores each view once after
 * passing the binding component, root and field count to ViewDataBinding.
 */
package bd;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class DialogCertListBinding extends ViewDataBinding {
  @NonNull
  public final ListView certList;

  @NonNull
  public final TextView certListTile;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final Group groupList;

  @NonNull
  public final Group groupNoData;

  @NonNull
  public final ImageView icBul;

  @NonNull
  public final ImageView icNoData;

  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final TextView noData;

  /**
   * Filled from R.id.rightGuideLine (capital L) in DialogCertListBindingImpl.
   */
  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final TextView title;

  /**
   * Parameters are in alphabetical field order, which DialogCertListBindingImpl must follow
   * argument by argument.
   */
  protected DialogCertListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView certList, TextView certListTile, Button closeButton, Button confirmButton,
      Group groupList, Group groupNoData, ImageView icBul, ImageView icNoData,
      Guideline leftGuideline, TextView noData, Guideline rightGuideline, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.certList = certList;
    this.certListTile = certListTile;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.groupList = groupList;
    this.groupNoData = groupNoData;
    this.icBul = icBul;
    this.icNoData = icNoData;
    this.leftGuideline = leftGuideline;
    this.noData = noData;
    this.rightGuideline = rightGuideline;
    this.title = title;
  }
}
