/*
 * Opens from a push notification tap: it takes the PushMessage extra and forwards it as MESSAGE,
 * with action ACTION_PUSH_MESSAGE, to MainActivity when its handler exists or to IntroActivity
 * otherwise, then always finishes itself.
 */
package kr.or.fendabex.smart.libraries.push.receiver;

import app.util.TraceLogger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import kr.or.fendabex.smart.ui.intro.IntroActivity;
import kr.or.fendabex.smart.ui.main.MainActivity;

public class NotificationLaunchReceiver extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TraceLogger.debug(">> onCreate()");

        // Without a non-empty PushMessage, nothing is launched.
        if(getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("PushMessage"))) {
            TraceLogger.debug("-- onCreate() 수신 받은 메시지가 없다.");
            finish();
            return;
        }

        //Push에서 보내온 메시지
        String jsonData = getIntent().getStringExtra("PushMessage");
        TraceLogger.debug("++ onCreate() 받은 메시지: " + jsonData);

        Class destClassName;

        // A null handler is taken to mean MainActivity is not running, so the app starts from the
        // intro screen.
        if(MainActivity.mainHandler == null) {
            destClassName = IntroActivity.class;
        }
        else {
            destClassName = MainActivity.class;
        }

        Intent intent = new Intent(NotificationLaunchReceiver.this, destClassName);
        intent.putExtra("action", "ACTION_PUSH_MESSAGE");
        intent.putExtra("MESSAGE", jsonData);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target in the task is brought
        // to the top and receives the intent instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        try {
            TraceLogger.error("++ onCreate() 액티비티를 실행 후 푸시 팝업을 노출합니다.");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A failed launch is only logged; the activity still finishes.
            TraceLogger.error("-- onCreate() error: " + e.getCause());
        }

        finish();
    }
}
