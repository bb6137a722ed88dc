package ed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvivia.appiron.android.AppIron;

import od.AppIronListener;

/**
 * 앱 위변조 검증(AppIron) 요청. 검증은 작업 스레드에서 하고 결과는 메인 스레드로 알린다.
 */
public final class AppIronHelper {

    /** AppIron 서비스가 발급하는 앱 키: 코드에 없다. */
    private static final String APP_KEY = "";

    private static final String SUCCESS = "0000";

    private AppIronHelper() {
    }

    /**
     * 검증을 시작한다.
     * @param listener 시작/완료를 받을 리스너 (완료 메시지가 빈 문자열이면 성공)
     * @param context Context
     */
    public static void startCheck(final AppIronListener listener, Context context) {
        // The check runs on its own thread and may outlive the caller, so only the application
        // context is kept.
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (listener != null) {
            // onStartAuth runs on the calling thread before the worker starts.
            listener.onStartAuth();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String errorMessage = authenticate(appContext);
                // onCompletedAuth always runs on the main thread, whichever thread called
                // startCheck.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCompletedAuth(errorMessage);
                        }
                    }
                });
            }
        }, "AppIronCheck").start();
    }

    /**
     * @return 성공이면 빈 문자열, 아니면 오류 메시지
     */
    private static String authenticate(Context context) {
        String result;
        try {
            AppIron appIron = AppIron.getInstance(context);
            result = appIron.authenticate(APP_KEY);
            // Success needs code "0000" plus a non-empty session id and token. Anything less
            // counts as failure.
            if (SUCCESS.equals(result)
                    && !TextUtils.isEmpty(appIron.getSessionId())
                    && !TextUtils.isEmpty(appIron.getToken())) {
                return "";
            }
        } catch (Throwable e) {
            // Any Throwable, errors included, becomes a failure that names the exception class.
            result = e.getClass().getSimpleName();
        }
        // The failure text is never empty, so an empty message always means success.
        return "앱 위변조 검증에 실패했습니다. 앱을 종료합니다.\n(" + result + ")";
    }
}
