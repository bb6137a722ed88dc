/*
 * Creates the certificate-list dialog binding. The static table gives twelve view ids slots 1 to
 * 12, mapBindings fills a 13-entry array with the root at slot 0, and the constructor casts and
 * forwards the slots in the base class's parameter order. No expressions are bound, so the dirty
 * flag only tracks whether a rebind has been requested.
 */
package bd;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import kr.or.fendabex.smart.R;

@SuppressLint("RestrictedApi")
public class DialogCertListBindingImpl extends DialogCertListBinding {

  /**
   * Slots must stay unique and below 13, the array size passed to mapBindings.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static  {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.leftGuideline, 1);
    sViewsWithIds.put(R.id.rightGuideLine, 2);
    sViewsWithIds.put(R.id.title, 3);
    sViewsWithIds.put(R.id.closeButton, 4);
    sViewsWithIds.put(R.id.icBul, 5);
    sViewsWithIds.put(R.id.certListTile, 6);
    sViewsWithIds.put(R.id.certList, 7);
    sViewsWithIds.put(R.id.groupList, 8);
    sViewsWithIds.put(R.id.icNoData, 9);
    sViewsWithIds.put(R.id.noData, 10);
    sViewsWithIds.put(R.id.groupNoData, 11);
    sViewsWithIds.put(R.id.confirmButton, 12);
  }
  // non-zero while a rebind is pending
  private long mDirtyFlags = -1L;
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public DialogCertListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 13 is the root at slot 0 plus the twelve mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
  }
  private DialogCertListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Argument order follows the base constructor, not slot numbers: certList (slot 7) comes first
    // and title (slot 3) comes last.
    super(bindingComponent, root, 0
        , (android.widget.ListView) bindings[7]
        , (android.widget.TextView) bindings[6]
        , (android.widget.Button) bindings[4]
        , (android.widget.Button) bindings[12]
        , (androidx.constraintlayout.widget.Group) bindings[8]
        , (androidx.constraintlayout.widget.Group) bindings[11]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[9]
        , (androidx.constraintlayout.widget.Guideline) bindings[1]
        , (android.widget.TextView) bindings[10]
        , (androidx.constraintlayout.widget.Guideline) bindings[2]
        , (android.widget.TextView) bindings[3]
        );
    // The root ConstraintLayout at slot 0, kept privately.
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets the flag to 1 and schedules the first executeBindings, which merely clears it.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
        mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        // True from construction until the first executeBindings, including the initial -1.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }
}
