/*
 * Declares typed, final references to every view of a certificate-information dialog: a title with
 * close and confirm buttons, a scroll area, three number fields split by dash images, six numbered
 * steps with icons and dotted separators, and bottom notes. It carries no data variables and no
 * bind methods, so its views are changed only through these fields or the layout itself. The
 * constructor takes the views in alphabetical order of field name and forwards the binding
 * component, root view and observed-field count to ViewDataBinding first.
 */
package bd;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class DialogCertInfoBinding extends ViewDataBinding {
  /**
   * The three number fields come from separate slots in DialogCertInfoBindingImpl (11, 13 and 15),
   * with dash1 and dash2 at slots 12 and 14 between them.
   */
  @NonNull
  public final TextView certNumber1;

  @NonNull
  public final TextView certNumber2;

  @NonNull
  public final TextView certNumber3;

  @NonNull
  public final TextView certNumberTitle;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final ImageView dash1;

  @NonNull
  public final ImageView dash2;

  @NonNull
  public final ImageView dotLine2;

  @NonNull
  public final ImageView dotLine3;

  @NonNull
  public final ImageView dotLine4;

  @NonNull
  public final ImageView dotLine5;

  @NonNull
  public final ImageView dotLine6;

  @NonNull
  public final ImageView grayPanel;

  @NonNull
  public final ConstraintLayout group;

  @NonNull
  public final ImageView icArrow;

  @NonNull
  public final ImageView icMobile;

  /**
   * icNum1 through icNum6 pair with the infoDesc of the same number. In slot order, each of steps
   * 2 to 6 is preceded by its dotLine image, so dotLine numbering starts at 2.
   */
  @NonNull
  public final ImageView icNum1;

  @NonNull
  public final ImageView icNum2;

  @NonNull
  public final ImageView icNum3;

  @NonNull
  public final ImageView icNum4;

  @NonNull
  public final ImageView icNum5;

  @NonNull
  public final ImageView icNum6;

  @NonNull
  public final ImageView icPc;

  @NonNull
  public final TextView infoBottom1;

  @NonNull
  public final TextView infoBottom2;

  @NonNull
  public final TextView infoDesc1;

  /**
   * infoDesc12 sorts between infoDesc1 and infoDesc2 alphabetically. It takes slot 22, right after
   * infoDesc1 at 21, so it sits with the first step rather than being a twelfth one.
   */
  @NonNull
  public final TextView infoDesc12;

  @NonNull
  public final TextView infoDesc2;

  @NonNull
  public final TextView infoDesc3;

  @NonNull
  public final TextView infoDesc4;

  @NonNull
  public final TextView infoDesc5;

  @NonNull
  public final TextView infoDesc6;

  @NonNull
  public final TextView infoTitle;

  @NonNull
  public final Guideline leftGuideline;

  /**
   * Filled from the view whose id is R.id.rightGuideLine, spelled with a capital L, unlike this
   * field name.
   */
  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView special1;

  @NonNull
  public final TextView special2;

  @NonNull
  public final TextView special3;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout whiteBox;

  /**
   * Parameter order must match the argument order in DialogCertInfoBindingImpl exactly. Many
   * neighbours share a type, so a swap would compile and silently attach the wrong view.
   */
  protected DialogCertInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView certNumber1, TextView certNumber2, TextView certNumber3, TextView certNumberTitle,
      Button closeButton, Button confirmButton, ImageView dash1, ImageView dash2,
      ImageView dotLine2, ImageView dotLine3, ImageView dotLine4, ImageView dotLine5,
      ImageView dotLine6, ImageView grayPanel, ConstraintLayout group, ImageView icArrow,
      ImageView icMobile, ImageView icNum1, ImageView icNum2, ImageView icNum3, ImageView icNum4,
      ImageView icNum5, ImageView icNum6, ImageView icPc, TextView infoBottom1, TextView infoBottom2,
      TextView infoDesc1, TextView infoDesc12, TextView infoDesc2, TextView infoDesc3,
      TextView infoDesc4, TextView infoDesc5, TextView infoDesc6, TextView infoTitle,
      Guideline leftGuideline, Guideline rightGuideline, ScrollView scroll, TextView special1,
      TextView special2, TextView special3, TextView title, ConstraintLayout whiteBox) {
    // Java requires this call before any field is assigned. Passing 0 means no observable fields
    // are tracked for this binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.certNumber1 = certNumber1;
    this.certNumber2 = certNumber2;
    this.certNumber3 = certNumber3;
    this.certNumberTitle = certNumberTitle;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.dash1 = dash1;
    this.dash2 = dash2;
    this.dotLine2 = dotLine2;
    this.dotLine3 = dotLine3;
    this.dotLine4 = dotLine4;
    this.dotLine5 = dotLine5;
    this.dotLine6 = dotLine6;
    this.grayPanel = grayPanel;
    this.group = group;
    this.icArrow = icArrow;
    this.icMobile = icMobile;
    this.icNum1 = icNum1;
    this.icNum2 = icNum2;
    this.icNum3 = icNum3;
    this.icNum4 = icNum4;
    this.icNum5 = icNum5;
    this.icNum6 = icNum6;
    this.icPc = icPc;
    this.infoBottom1 = infoBottom1;
    this.infoBottom2 = infoBottom2;
    this.infoDesc1 = infoDesc1;
    this.infoDesc12 = infoDesc12;
    this.infoDesc2 = infoDesc2;
    this.infoDesc3 = infoDesc3;
    this.infoDesc4 = infoDesc4;
    this.infoDesc5 = infoDesc5;
    this.infoDesc6 = infoDesc6;
    this.infoTitle = infoTitle;
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.scroll = scroll;
    this.special1 = special1;
    this.special2 = special2;
    this.special3 = special3;
    this.title = title;
    this.whiteBox = whiteBox;
  }
}
