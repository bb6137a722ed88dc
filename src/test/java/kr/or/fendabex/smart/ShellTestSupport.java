package kr.or.fendabex.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Waiting for the app's background work, and reading and clicking its dialogs. */
public final class ShellTestSupport {

    /**
     * Not instantiable; the class holds only static helpers.
     */
    private ShellTestSupport() {
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void await(BooleanSupplier condition) {
        // A 10 s wall-clock limit. The looper is idled before every check, so results already
        // posted are seen before the time runs out.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Work from background threads reaches the main looper only as posts, which
            // Robolectric runs only when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as none, so callers get null.
        return d != null && d.isShowing() ? d : null;
    }

    public static String dialogText() {
        Dialog d = dialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.dialogMessage)).getText().toString();
    }

    public static boolean hasCancel() {
        // hasCancel and the click helpers need a showing dialog. Without one, dialog() is null and
        // they throw NullPointerException.
        return dialog().findViewById(R.id.dialogCancel).getVisibility() == View.VISIBLE;
    }

    public static void clickConfirm() {
        dialog().findViewById(R.id.dialogConfirm).performClick();
        // Handlers posted by the click run here, before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clickCancel() {
        dialog().findViewById(R.id.dialogCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
