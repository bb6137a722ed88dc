/*
 * Extends the TransKey keypad activity; on each create it turns off the app lock flag and the
 * library debug flag, then initialises a CryptoSession with this activity.
 */
package kr.or.fendabex.smart.libraries.mTransKey;

import app.update.AppConfig;
import app.util.TraceLogger;

import android.os.Bundle;

import com.quarira.transkey.Global;
import com.quarira.transkey.TransKeyActivity;

import security.CryptoSession;

public class mTransKey extends TransKeyActivity {

    private void initTransKey() {
       new CryptoSession().init(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //재실행 방지용
        if (savedInstanceState != null) {
            // A non-null bundle means the system recreated the activity, so it is finished.
            TraceLogger.debug("-- onCreate() 앱 재 실행한다.");
            finish();
        }

        AppConfig.lockEnabled = false;
        Global.debug = false;
        initTransKey();
    }

}
