package binding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import bd.ActivityCertInfoBinding;
import cert.CertItem;
import kr.or.fendabex.smart.R;
import kr.or.fendabex.smart.ui.cert.CertListActivity;

/**
 * Binds one certificate row: the item's texts, and the activity's select and delete handlers on
 * footerLayout and bottomLayout.
 */
@SuppressLint("RestrictedApi")
public class ViewCertItemBindingImpl extends ActivityCertInfoBinding {

  // slot 0 is the root layout
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Maps each layout id to its slot in the array that mapBindings fills. The slot numbers must
    // match the casts in the private constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.startGuideline, 1);
    sViewsWithIds.put(R.id.headerLayout, 2);
    sViewsWithIds.put(R.id.titleText, 3);
    sViewsWithIds.put(R.id.contentLayout, 4);
    sViewsWithIds.put(R.id.subtitleText, 5);
    sViewsWithIds.put(R.id.footerLayout, 6);
    sViewsWithIds.put(R.id.infoLayout, 7);
    sViewsWithIds.put(R.id.iconFirst, 8);
    sViewsWithIds.put(R.id.iconSecond, 9);
    sViewsWithIds.put(R.id.bottomLayout, 10);
    sViewsWithIds.put(R.id.descFirst, 11);
    sViewsWithIds.put(R.id.descSecond, 12);
    sViewsWithIds.put(R.id.descThird, 13);
    sViewsWithIds.put(R.id.bulletFirst, 14);
    sViewsWithIds.put(R.id.bulletSecond, 15);
    sViewsWithIds.put(R.id.bulletThird, 16);
    sViewsWithIds.put(R.id.bulletFourth, 17);
    sViewsWithIds.put(R.id.bulletFifth, 18);
    sViewsWithIds.put(R.id.noteText, 19);
    sViewsWithIds.put(R.id.endGuideline, 20);
    sViewsWithIds.put(R.id.closingText, 21);
  }

  /**
   * One dirty bit per bound variable. invalidateAll sets both bits.
   */
  private static final long DIRTY_VIEW_MODEL = 0x1L;
  private static final long DIRTY_ACTIVITY = 0x2L;

  // non-zero while a rebind is pending
  private long mDirtyFlags = -1L;

  public ViewCertItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 22 is the slot count: the root at 0 plus the 21 ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 22, null, sViewsWithIds));
  }

  private ViewCertItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 observed fields: changes inside a CertItem appear only after bindViewModel is called
    // again.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.Guideline) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[13]
        , (android.widget.ImageView) bindings[14]
        , (android.widget.ImageView) bindings[15]
        , (android.widget.ImageView) bindings[16]
        , (android.widget.ImageView) bindings[17]
        , (android.widget.ImageView) bindings[18]
        , (android.widget.TextView) bindings[19]
        , (androidx.constraintlayout.widget.Guideline) bindings[20]
        , (android.widget.TextView) bindings[21]
        );
    ((View) bindings[0]).setTag(null);
    // The root is tagged so the binding can be found from the view. The layout's own tag on slot 0
    // is cleared just above.
    setRootTag(root);
    // Marks both parts dirty, so the first executeBindings sets the texts and the listeners.
    invalidateAll();
  }

  @Override
  public void bindViewModel(@Nullable CertItem viewModel) {
    this.viewModel = viewModel;
    // The flag is set under the same lock executeBindings uses, so a change made during a rebind
    // is picked up by the next one.
    synchronized (this) {
      mDirtyFlags |= DIRTY_VIEW_MODEL;
    }
    requestRebind();
  }

  @Override
  public void bindActivity(@Nullable CertListActivity activity) {
    this.activity = activity;
    synchronized (this) {
      mDirtyFlags |= DIRTY_ACTIVITY;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // The flags are read and cleared together. Anything marked after this point waits for the
      // next rebind.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    CertItem item = viewModel;
    CertListActivity handler = activity;
    // With a null item the texts are left as they are.
    if ((dirtyFlags & DIRTY_VIEW_MODEL) != 0 && item != null) {
      titleText.setText(item.name);
      subtitleText.setText(item.policy);
      descFirst.setText(item.issuer);
      descSecond.setText(item.expiryDate);
      descThird.setText(item.statusText);
    }
    if ((dirtyFlags & DIRTY_ACTIVITY) != 0) {
      // A null activity removes both click listeners.
      footerLayout.setOnClickListener(handler == null ? null : handler::onCertItemClick);
      bottomLayout.setOnClickListener(handler == null ? null : handler::onCertItemDelete);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Starts as -1, so this is true even before the first invalidateAll.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = DIRTY_VIEW_MODEL | DIRTY_ACTIVITY;
    }
    requestRebind();
  }
}
