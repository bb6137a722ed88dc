/*
 * Binds a layout whose root FrameLayout is itself the container field. mapBindings fills three
 * slots: the root at 0, the WebView at 1 and the button at 2, and the constructor passes them in
 * base-constructor order. No expressions are bound, so a rebind only clears the dirty flag.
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
public class MainWebBindingImpl extends MainWebBinding {

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static  {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.mainWebView, 1);
    sViewsWithIds.put(R.id.testBtn, 2);
  }
  // non-zero while a rebind is pending
  private long mDirtyFlags = -1L;

  public MainWebBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 covers the root plus the two mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }
  private MainWebBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.webkit.WebView) bindings[1]
        , (android.widget.FrameLayout) bindings[0]
        , (android.widget.Button) bindings[2]
        );
    // The container is slot 0, the root, so this clears the root's tag; no separate root field
    // exists.
    this.container.setTag(null);
    setRootTag(root);
    // Sets the flag to 1 and schedules executeBindings, which only resets it.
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
