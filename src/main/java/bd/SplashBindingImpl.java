/*
 * Binds the splash layout by mapping three ids to slots 1 to 3, with the root ConstraintLayout in
 * slot 0 of a four-entry array, and forwarding them to SplashBinding. With nothing to bind, the
 * dirty flag only records a pending rebind.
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
public class SplashBindingImpl extends SplashBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static  {
    sViewsWithIds = new SparseIntArray();
    // The id spelled centerGuideLine with a capital L feeds the centerGuideline field through slot
    // 1.
    sViewsWithIds.put(R.id.centerGuideLine, 1);
    sViewsWithIds.put(R.id.introLogo, 2);
    sViewsWithIds.put(R.id.seasonImage, 3);
  }
  // non-zero while a rebind is pending
  private long mDirtyFlags = -1L;

  public SplashBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 4 is the root at slot 0 plus the three mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }
  private SplashBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.Guideline) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        );
    // rootLayout is already set by the base constructor from slot 0, so its tag can be cleared
    // here.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules executeBindings, which only resets the flag.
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
