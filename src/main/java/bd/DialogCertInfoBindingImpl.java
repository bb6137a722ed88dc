/*
 * Builds the certificate-information dialog binding from an inflated view tree. The static table
 * assigns each view id a slot from 1 to 42. mapBindings walks the root and fills a 43-entry array,
 * with slot 0 for the root, and the private constructor casts each slot to its view type and
 * passes it to the base constructor. Because the layout binds no expressions, the dirty-flag cycle
 * has nothing to write: invalidateAll marks the binding dirty and asks for a rebind, and
 * executeBindings only clears the flag.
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
public class DialogCertInfoBindingImpl extends DialogCertInfoBinding {

  /**
   * Maps resource id to array slot. Slots must stay unique and below the 43 passed to mapBindings,
   * or views would collide or not fit the array.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static  {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title, 1);
    sViewsWithIds.put(R.id.closeButton, 2);
    sViewsWithIds.put(R.id.scroll, 3);
    sViewsWithIds.put(R.id.leftGuideline, 4);
    // Looked up under rightGuideLine with a capital L; slot 5 feeds the rightGuideline field.
    sViewsWithIds.put(R.id.rightGuideLine, 5);
    sViewsWithIds.put(R.id.group, 6);
    sViewsWithIds.put(R.id.icPc, 7);
    sViewsWithIds.put(R.id.icArrow, 8);
    sViewsWithIds.put(R.id.icMobile, 9);
    sViewsWithIds.put(R.id.certNumberTitle, 10);
    sViewsWithIds.put(R.id.certNumber1, 11);
    sViewsWithIds.put(R.id.dash1, 12);
    sViewsWithIds.put(R.id.certNumber2, 13);
    sViewsWithIds.put(R.id.dash2, 14);
    sViewsWithIds.put(R.id.certNumber3, 15);
    sViewsWithIds.put(R.id.grayPanel, 16);
    sViewsWithIds.put(R.id.special1, 17);
    sViewsWithIds.put(R.id.infoTitle, 18);
    sViewsWithIds.put(R.id.whiteBox, 19);
    sViewsWithIds.put(R.id.icNum1, 20);
    sViewsWithIds.put(R.id.infoDesc1, 21);
    sViewsWithIds.put(R.id.infoDesc12, 22);
    sViewsWithIds.put(R.id.dotLine2, 23);
    sViewsWithIds.put(R.id.icNum2, 24);
    sViewsWithIds.put(R.id.infoDesc2, 25);
    sViewsWithIds.put(R.id.dotLine3, 26);
    sViewsWithIds.put(R.id.icNum3, 27);
    sViewsWithIds.put(R.id.infoDesc3, 28);
    sViewsWithIds.put(R.id.dotLine4, 29);
    sViewsWithIds.put(R.id.icNum4, 30);
    sViewsWithIds.put(R.id.infoDesc4, 31);
    sViewsWithIds.put(R.id.dotLine5, 32);
    sViewsWithIds.put(R.id.icNum5, 33);
    sViewsWithIds.put(R.id.infoDesc5, 34);
    sViewsWithIds.put(R.id.dotLine6, 35);
    sViewsWithIds.put(R.id.icNum6, 36);
    sViewsWithIds.put(R.id.infoDesc6, 37);
    sViewsWithIds.put(R.id.special2, 38);
    sViewsWithIds.put(R.id.infoBottom1, 39);
    sViewsWithIds.put(R.id.special3, 40);
    sViewsWithIds.put(R.id.infoBottom2, 41);
    sViewsWithIds.put(R.id.confirmButton, 42);
  }
  // non-zero while a rebind is pending
  private long mDirtyFlags = -1L;
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  /**
   * 43 is the array size: slot 0 for the root plus the 42 ids in the table. The null argument
   * means no included layouts are mapped.
   */
  public DialogCertInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 43, null, sViewsWithIds));
  }
  private DialogCertInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts follow the base constructor's alphabetical parameters, not slot order. For
    // example, the first three arguments are slots 11, 13 and 15, and confirmButton comes from
    // slot 42.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[10]
        , (android.widget.Button) bindings[2]
        , (android.widget.Button) bindings[42]
        , (android.widget.ImageView) bindings[12]
        , (android.widget.ImageView) bindings[14]
        , (android.widget.ImageView) bindings[23]
        , (android.widget.ImageView) bindings[26]
        , (android.widget.ImageView) bindings[29]
        , (android.widget.ImageView) bindings[32]
        , (android.widget.ImageView) bindings[35]
        , (android.widget.ImageView) bindings[16]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.ImageView) bindings[20]
        , (android.widget.ImageView) bindings[24]
        , (android.widget.ImageView) bindings[27]
        , (android.widget.ImageView) bindings[30]
        , (android.widget.ImageView) bindings[33]
        , (android.widget.ImageView) bindings[36]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.TextView) bindings[39]
        , (android.widget.TextView) bindings[41]
        , (android.widget.TextView) bindings[21]
        , (android.widget.TextView) bindings[22]
        , (android.widget.TextView) bindings[25]
        , (android.widget.TextView) bindings[28]
        , (android.widget.TextView) bindings[31]
        , (android.widget.TextView) bindings[34]
        , (android.widget.TextView) bindings[37]
        , (android.widget.TextView) bindings[18]
        , (androidx.constraintlayout.widget.Guideline) bindings[4]
        , (androidx.constraintlayout.widget.Guideline) bindings[5]
        , (android.widget.ScrollView) bindings[3]
        , (android.widget.TextView) bindings[17]
        , (android.widget.TextView) bindings[38]
        , (android.widget.TextView) bindings[40]
        , (android.widget.TextView) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
        );
    // Slot 0 is the root view itself, kept privately because the base class has no field for it.
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the root's tag once mapBindings has read the view tree.
    this.rootLayout.setTag(null);
    // Attaches this binding to the root view so it can later be retrieved from that view.
    setRootTag(root);
    // Starts the first rebind; until executeBindings runs, hasPendingBindings reports true.
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    // Locks on this, the same lock used by invalidateAll and hasPendingBindings, so the flag is
    // read and written consistently across threads. It only resets the flag, since no views have
    // bound values to update.
    synchronized (this) {
        mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        // Any non-zero value counts, including the initial -1 that stands until the constructor's
        // invalidateAll replaces it with 1.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
        // Overwrites rather than ORs, since bit 0 is the only flag in use.
        mDirtyFlags = 0x1L;
    }
    // Called outside the lock; the base class schedules executeBindings instead of running it
    // immediately.
    requestRebind();
  }
}
