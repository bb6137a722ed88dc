/*
 * Shows the pattern input view in a themed dialog and ties it to the lock flow. onCreate fetches
 * the PatternDesign and LockManager singletons, inflates the layout, hands the auth mode and
 * parameter bundle to PatternCustomView.process and registers itself as its callback, then picks a
 * window animation and styles the navigation and status bars. A timeout from the view only
 * dismisses the dialog, while a back press or a missing pattern view also sends a cancel through
 * LockManager first. The dismissal is then reported to whatever listener the hosting activity
 * attached.
 */
package com.priretec.onepass.pattern;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import java.util.List;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.core.LockManager;
import com.priretec.onepass.pattern.core.FilePropertyStore;
import com.priretec.onepass.pattern.view.PatternCustomView;
import com.priretec.onepass.pattern.view.PatternCallback;

public class PatternDialog extends Dialog implements PatternCallback { // 패턴 Dialog

    private static final String TAG = "PatternDialog";
    private ImageView errorIcon;
    private PatternDesign patternDesign;
    private LockManager lockManager;
    /**
     * The value 4 stays in effect for the two-argument constructor, which sets only the context.
     */
    private int authMode = 4;
    /**
     * Used for every resource lookup and for fetching the singletons; PatternAuthActivity passes
     * itself here.
     */
    private Context context;
    /**
     * Handed unchanged to PatternCustomView.process; it stays null unless the Bundle constructor
     * is used.
     */
    private Bundle extras;

    /**
     * Creates the dialog with the default dialog theme, auth mode 4 and no parameter bundle.
     */
    public PatternDialog(Context context, int theme) {
        super(context);
        this.context = context;
    }

    /**
     * Stores only the context and the mode, so the parameter bundle stays null.
     */
    public PatternDialog(Context context, int styleId, int authMode,
                         Activity activity) {
        super(context, styleId);

        OnePassLogger.d(TAG, "PatternDialog", Decodes.decode(""));
        OnePassLogger.i(TAG, "PatternDialog", FilePropertyStore.decode("") + authMode);

        this.context = context;
        this.authMode = authMode;

        OnePassLogger.d(TAG, "PatternDialog", Decodes.decode(""));
    }

    public PatternDialog(Context context, int styleId, int authMode, Bundle param) {
        super(context, styleId);

        OnePassLogger.d(TAG, "PatternDialog", Decodes.decode(""));
        OnePassLogger.i(TAG, "PatternDialog", FilePropertyStore.decode("") + authMode);
        OnePassLogger.i(TAG, "PatternDialog", Decodes.decode("") + param);

        this.context = context;
        this.authMode = authMode;
        this.extras = param;

        OnePassLogger.d(TAG, "PatternDialog", FilePropertyStore.decode(""));
    }

    /**
     * Reads a dimension resource found by name and returns its pixel size, or 0 when the screen is
     * extra large, when the lookup finds no id (0), or when the size is negative.
     */
    private int getStatusBarHeight() {

        OnePassLogger.d(TAG, Decodes.decode(""), FilePropertyStore.decode(""));

        int size = 0;
        // The size bucket is masked out of screenLayout; only layouts outside the XLARGE bucket
        // read the resource, so XLARGE screens always get 0.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            final int id = context.getResources().getIdentifier(Decodes.decode(""), FilePropertyStore.decode(""), Decodes.decode(""));
            if (id > 0) {
                size = context.getResources().getDimensionPixelSize(id);
            }
        }

        // Clamping means callers never receive a negative size.
        if (size < 0)
            size = 0;

        OnePassLogger.i(TAG, FilePropertyStore.decode(""), Decodes.decode("") + size);
        OnePassLogger.d(TAG, FilePropertyStore.decode(""), Decodes.decode(""));

        return size;
    }

    /**
     * Must run after setContentView in onCreate, since it looks up the error icon view and uses
     * the patternDesign fetched there.
     */
    private void setupWindow() {

        OnePassLogger.d(TAG, Decodes.decode(""), FilePropertyStore.decode(""));

        errorIcon = (ImageView) findViewById(getResourceId(Decodes.decode(""), FilePropertyStore.decode("")));

        OPUIDesign opuiDesign = OPUIDesign.getInstance();

        int sdkInt = Build.VERSION.SDK_INT;
        // A positive value is a color resource id, -1 selects a color resource found by name, and
        // other values leave the navigation bar color unchanged.
        if(opuiDesign.getNavigationBarColor() > 0){
            getWindow().setNavigationBarColor(context.getResources().getColor(opuiDesign.getNavigationBarColor()));
        }else if(opuiDesign.getNavigationBarColor() == -1){
            getWindow().setNavigationBarColor(context.getResources().getColor(getResourceId(Decodes.decode(""),FilePropertyStore.decode(""))));
        }

        if(opuiDesign.isLightNavigationBar()){
            View decorView = getWindow().getDecorView();
            // Only on API 27 (O_MR1) and later; the flag constant is chosen by whether a light
            // status bar is also wanted.
            if (sdkInt >= Build.VERSION_CODES.O_MR1) {
                // light navigation bar, with light status bar if requested
                decorView.setSystemUiVisibility(opuiDesign.getLightStatusBar() ? -2147475440 : -2147483632);
            }
        }

        OnePassLogger.i(TAG, Decodes.decode(""), FilePropertyStore.decode("") +opuiDesign.getLightStatusBar());
        // Set only when the navigation bar is not light, because in that case the combined flags
        // above already cover the status bar.
        if (opuiDesign.getLightStatusBar() && !opuiDesign.isLightNavigationBar() ) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // 6.0이상(marshmallow; SDK 23보다 크거나 같음)
        }

        // A default error icon is supplied only when the view exists and no icon was set (0), so
        // an icon the app configured is kept.
        if(errorIcon != null && patternDesign.getErrorIconImage()==0){
            patternDesign.setErrorIconImage(getResourceId(Decodes.decode(""), FilePropertyStore.decode("")));
        }

        OnePassLogger.d(TAG, Decodes.decode(""), FilePropertyStore.decode(""));
    }

    /**
     * Same lookup, screen-size check and clamping as getStatusBarHeight, with its own name, type
     * and package arguments.
     */
    private int getNavigationBarHeight() {

        OnePassLogger.d(TAG, FilePropertyStore.decode(""), Decodes.decode(""));

        int size = 0;
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                != Configuration.SCREENLAYOUT_SIZE_XLARGE) {

            final int id = context.getResources().getIdentifier(
                    FilePropertyStore.decode(""), Decodes.decode(""), FilePropertyStore.decode(""));

            if (id > 0) {
                size = context.getResources().getDimensionPixelSize(id);
            }
        }

        if (size < 0)
            size = 0;

        OnePassLogger.i(TAG, Decodes.decode(""), FilePropertyStore.decode("") + size);
        OnePassLogger.d(TAG, Decodes.decode(""), FilePropertyStore.decode(""));

        return size;
    }

    /**
     * Same lookup as the activity's helper but through the stored context; it returns 0 when the
     * resource is not found.
     */
    private int getResourceId(String strDefType, String strName) {
        return // android.content.res.Resources
                context.getResources().getIdentifier(strName, strDefType,
                        context.getPackageName()); // android.content.Context
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean dispatchPopulateAccessibilityEvent(
            // android.view.accessibility.AccessibilityEvent
            AccessibilityEvent event) { // Accessibility 서비스 실행시 accessibleText

        OnePassLogger.d(TAG, FilePropertyStore.decode(""), Decodes.decode(""));

        // On a window state change one extra entry is appended to the event text and the event is
        // reported as handled, so the default population in super is skipped; all other events go
        // to the default handling.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            List<CharSequence> txt = event.getText();
            txt.add("");

            OnePassLogger.d(TAG, FilePropertyStore.decode(""), Decodes.decode(""));

            return true;
        }

        OnePassLogger.d(TAG, FilePropertyStore.decode(""), Decodes.decode(""));

        return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * Called by the pattern view on timeout; unlike onBackPressed it dismisses without calling
     * LockManager.sendCancel.
     */
    @Override
    public void onTimeout() {
        this.dismiss();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels the dialog first; the dismiss listener still fires only
        // once, even though dismiss is called again below.
        super.onBackPressed();

        OnePassLogger.d(TAG, FilePropertyStore.decode(""), Decodes.decode(""));

        // Relies on lockManager having been set in onCreate.
        lockManager.sendCancel();
        this.dismiss();

        OnePassLogger.d(TAG, FilePropertyStore.decode(""), Decodes.decode(""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnePassLogger.d(TAG, Decodes.decode(""), FilePropertyStore.decode(""));

        // The singletons are fetched here, not in the constructors, so onBackPressed and
        // setupWindow depend on onCreate having run.
        patternDesign = PatternDesign.getInstance(context);
        lockManager = LockManager.getInstance(context);
        setContentView(getLayoutInflater().inflate(getResourceId(
                Decodes.decode(""), FilePropertyStore.decode("")), null));
        PatternCustomView patternCustomView =
                (PatternCustomView) findViewById(getResourceId(
                        Decodes.decode(""),
                        FilePropertyStore.decode("")));

        // Without the pattern view the dialog has nothing to show, so the else branch cancels
        // through LockManager and closes the dialog.
        if (patternCustomView != null) {
            OnePassLogger.i(TAG, Decodes.decode(""), FilePropertyStore.decode(""));

            patternCustomView.process(authMode, extras, context);
            // Registers this dialog for the view's callbacks, such as onTimeout.
            patternCustomView.setFinishListener(this);

            // 1. set pattern dialog animation
            switch (patternDesign.getDialogAnimationStyle()) {
                case 0:
                    getWindow().getAttributes().windowAnimations = getResourceId(Decodes.decode(""), FilePropertyStore.decode(""));
                    break;
                case 1:
                    getWindow()
                            .getAttributes().windowAnimations = getResourceId(
                            Decodes.decode(""),
                            FilePropertyStore.decode(""));
                    break;
                case 2:
                    getWindow().getAttributes().windowAnimations = getResourceId(Decodes.decode(""), FilePropertyStore.decode(""));
                    break;
                case 3:
                    getWindow().getAttributes().windowAnimations = getResourceId(Decodes.decode(""), FilePropertyStore.decode(""));
                    break;
                case 4: // 아무동작X
                    break;
                default:
                    getWindow().getAttributes().windowAnimations = getResourceId(Decodes.decode(""), FilePropertyStore.decode(""));
            }

            // Runs after setContentView so that findViewById in setupWindow can find the error
            // icon.
            setupWindow();

            OnePassLogger.d(TAG, Decodes.decode(""), FilePropertyStore.decode(""));
        } else {

            OnePassLogger.e(TAG, Decodes.decode(""), FilePropertyStore.decode(""));

            lockManager.sendCancel();
            this.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        OnePassLogger.d(TAG, Decodes.decode(""), FilePropertyStore.decode(""));

        OnePassLogger.d(TAG, Decodes.decode(""), FilePropertyStore.decode(""));
    }
}
