/*
 * Holds typed references to the views of a certificate-information screen, along with two slots
 * for the data it shows: a CertItem and the CertListActivity hosting it. The constructor receives
 * each view already located. It hands the binding component, root and observed-field count to
 * ViewDataBinding before storing the views. The two abstract bind methods are the only entry
 * points for the item and the activity, so a concrete subclass decides how they reach the views.
 */
package bd;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import cert.CertItem;
import kr.or.fendabex.smart.ui.cert.CertListActivity;

public abstract class ActivityCertInfoBinding extends ViewDataBinding {
  /**
   * Item whose values the layout displays. It is protected, so it is set from within the class
   * hierarchy, and it stays null until something is bound.
   */
  protected CertItem viewModel;

  /**
   * Hosting activity made available to the layout; null until bindActivity supplies one.
   */
  protected CertListActivity activity;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final ImageView iconFirst;

  @NonNull
  public final ImageView iconSecond;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final TextView descFirst;

  @NonNull
  public final TextView descSecond;

  @NonNull
  public final TextView descThird;

  @NonNull
  public final ImageView bulletFirst;

  @NonNull
  public final ImageView bulletSecond;

  @NonNull
  public final ImageView bulletThird;

  @NonNull
  public final ImageView bulletFourth;

  @NonNull
  public final ImageView bulletFifth;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final TextView closingText;

  /**
   * Each view argument is stored exactly as given, with no null check, so callers must pass them
   * in this parameter order. Several neighbours share a type (ImageView, TextView), so a swap
   * would compile and attach the wrong view.
   */
  protected ActivityCertInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline startGuideline, ConstraintLayout headerLayout, TextView titleText,
      ConstraintLayout contentLayout, TextView subtitleText, ConstraintLayout footerLayout,
      ConstraintLayout infoLayout, ImageView iconFirst, ImageView iconSecond,
      ConstraintLayout bottomLayout, TextView descFirst, TextView descSecond, TextView descThird,
      ImageView bulletFirst, ImageView bulletSecond, ImageView bulletThird, ImageView bulletFourth,
      ImageView bulletFifth, TextView noteText, Guideline endGuideline, TextView closingText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.startGuideline = startGuideline;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.subtitleText = subtitleText;
    this.footerLayout = footerLayout;
    this.infoLayout = infoLayout;
    this.iconFirst = iconFirst;
    this.iconSecond = iconSecond;
    this.bottomLayout = bottomLayout;
    this.descFirst = descFirst;
    this.descSecond = descSecond;
    this.descThird = descThird;
    this.bulletFirst = bulletFirst;
    this.bulletSecond = bulletSecond;
    this.bulletThird = bulletThird;
    this.bulletFourth = bulletFourth;
    this.bulletFifth = bulletFifth;
    this.noteText = noteText;
    this.endGuideline = endGuideline;
    this.closingText = closingText;
  }

  /**
   * Accepts null as declared; what null means is left to the implementing subclass.
   */
  public abstract void bindViewModel(@Nullable CertItem viewModel);

  /**
   * Same contract as bindViewModel, but for the hosting activity.
   */
  public abstract void bindActivity(@Nullable CertListActivity activity);
}
