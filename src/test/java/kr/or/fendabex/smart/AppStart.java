package kr.or.fendabex.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import kr.or.fendabex.smart.server.IntroServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import yc.AppUrls;

/**
 * Starts the app as a user would: the stand-in server, then the manifest's launcher activity, and
 * each screen it starts, each given its turn and its result handed back. Prints what each screen
 * shows and saves target/appstart-N.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shot;
    private String lastToast;

    @Test
    public void start() throws Exception {
        // The server starts and its URL is set before the first screen opens. The finally block
        // below stops it even when a screen throws.
        IntroServer server = new IntroServer();
        AppUrls.setServerUrl(server.url());
        System.out.println("== stand-in app server at " + server.url());
        try {
            // The activity the manifest marks as launcher, as the home screen would start it.
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = open(launcher);
            // Each screen hands back the one it started, and null ends the walk.
            while (screen != null) {
                screen = follow(screen);
            }
        } finally {
            server.stop();
        }
    }

    /** Gives the screen its turn until it starts another one (returned) or nothing more happens. */
    private Activity follow(Activity screen) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        Dialog seen = null;
        // At most 150 rounds of idle and a 20 ms sleep, about 3 s of waiting, for background work
        // to post back.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog keeps returning the same dialog, so seen makes sure each dialog is
            // shown and clicked once.
            if (dialog != null && dialog.isShowing() && dialog != seen) {
                seen = dialog;
                show(screen, dialog);
                click(dialog);
                continue;
            }
            String toast = ShadowToast.getTextOfLatestToast();
            // The latest toast stays in place across rounds, so only a new text is printed.
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("   toast: " + (lastToast = toast));
            }
            Intent started = shadow.getNextStartedActivity();
            if (started != null) {
                // The for-result entry is taken only when it belongs to this same start. Otherwise
                // it would be paired with a later one.
                ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
                int request = -1;
                if (forResult != null && forResult.intent.filterEquals(started)) {
                    request = shadow.getNextStartedActivityForResult().requestCode;
                }
                // A permission request comes in as a started activity and is answered as the user
                // allowing it.
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                    String[] permissions = shadow.getLastRequestedPermission().requestedPermissions;
                    System.out.println("   asks for " + String.join(", ", permissions) + "; the user allows");
                    shadowOf(screen.getApplication()).grantPermissions(permissions);
                    // new int[n] is all zeros, which is PackageManager.PERMISSION_GRANTED for
                    // every permission.
                    screen.onRequestPermissionsResult(request, permissions, new int[permissions.length]);
                    continue;
                }
                System.out.println("   starts " + describe(started) + (request < 0 ? "" : " for request " + request));
                Activity next = open(started);
                // A plain start, a screen that failed to open, or one that stays open becomes the
                // next screen. Only a for-result screen that finished at once hands its result
                // back, and this screen carries on.
                if (request < 0 || next == null || !next.isFinishing()) {
                    return next;
                }
                System.out.println("   result " + shadowOf(next).getResultCode() + " goes back to " + name(screen));
                shadow.receiveResult(started, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
                continue;
            }
            if (screen.isFinishing()) {
                System.out.println("== " + name(screen) + " ends");
                return null;
            }
            // Gives background threads time to post to the main looper before the next round.
            Thread.sleep(20);
        }
        // After 150 rounds with no change, the screen is shown as it stands.
        show(screen, null);
        System.out.println("== " + name(screen) + " waits for the user; the start ends here");
        return null;
    }

    /** Starts the screen that takes the intent; null where no screen of the app takes it, or it stops. */
    private Activity open(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("== no screen of the app takes " + describe(intent) + "; the start ends here");
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs work posted during creation, so the screen is shown as it looks after start-up.
            shadowOf(Looper.getMainLooper()).idle();
            show(activity, null);
            return activity;
        } catch (Throwable e) {
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            StackTraceElement where = null;
            for (StackTraceElement frame : cause.getStackTrace()) {
                // The first frame outside the platform, the JDK and Robolectric points at the
                // app's own code.
                if (!frame.getClassName().matches("(android|androidx|java|jdk|sun|com\\.android|org\\.robolectric)\\..*")) {
                    where = frame;
                    break;
                }
            }
            System.out.println("== " + info.activityInfo.name + " stops: " + cause + (where == null ? "" : "\n   at " + where));
            System.out.println("   the start ends here");
            return null;
        }
    }

    private void show(Activity activity, Dialog dialog) throws Exception {
        System.out.println("-- " + name(activity) + (dialog == null ? "" : " (dialog)"));
        print(dialog == null ? activity.getWindow().getDecorView() : dialog.getWindow().getDecorView(), activity);
        View decor = activity.getWindow().getDecorView();
        // A decor view not yet laid out reports width 0, so 320 x 470 is used instead.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 320;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(decor, canvas, w, h);
        if (dialog != null) {
            // Alpha 0x80 (128 of 255) over black dims the screen behind the dialog.
            canvas.drawColor(0x80000000);
            View view = dialog.getWindow().getDecorView();
            // The dialog is at least 90% of the screen width and never wider than it. With w = 320
            // it is 288.
            int dw = Math.min(w, Math.max(view.getWidth(), w * 9 / 10));
            view.measure(View.MeasureSpec.makeMeasureSpec(dw, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            canvas.save();
            // Centres the dialog. With w = 320 and dw = 288 the x offset is 16.
            canvas.translate((w - dw) / 2f, (h - view.getMeasuredHeight()) / 2f);
            view.layout(0, 0, dw, view.getMeasuredHeight());
            view.draw(canvas);
            canvas.restore();
        }
        // The third shot of MainActivity is target/appstart-03-MainActivity.png. %02d keeps the
        // files in order up to 99, and the target directory must exist.
        File file = new File("target", String.format("appstart-%02d-%s.png", ++shot, name(activity)));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void draw(View view, Canvas canvas, int w, int h) {
        // Measures exactly to the bitmap size, so the layout fills the picture.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        view.draw(canvas);
    }

    /** The texts, images and web pages the user sees. */
    private static void print(View view, Activity activity) {
        // An invisible or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            System.out.println("   WebView loads " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof android.widget.Button ? "button" : "text";
            System.out.println("   " + kind + ": " + ((TextView) view).getText().toString().replace("\n", " / "));
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // 0 means the drawable came from no resource, so it is printed as downloaded.
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("   image: " + (res > 0 ? activity.getResources().getResourceEntryName(res) : "(downloaded)"));
        }
        // A WebView's children are not walked, since its page is printed by URL.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), activity);
        }
    }

    /** Presses the dialog's confirm button, as a user going on with the start would. */
    private static void click(Dialog dialog) {
        // Every dialog met must have a dialogConfirm view that is a TextView.
        View confirm = dialog.findViewById(R.id.dialogConfirm);
        System.out.println("   presses \"" + ((TextView) confirm).getText() + "\"");
        confirm.performClick();
    }

    private static String name(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    private static String describe(Intent intent) {
        // The short class name when the intent names its component, otherwise the whole intent.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.toString();
    }
}
