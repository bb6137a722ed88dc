/*
 * Text-to-speech init callback for PatternCustomView. It logs a failed status with the code
 * appended and then calls speakTexts in every case.
 */
package com.priretec.onepass.pattern.view;

import android.speech.tts.TextToSpeech;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.core.PatternSvrResultCode;
import com.priretec.onepass.pattern.core.PatternDbManager;

class TtsInitListener implements TextToSpeech.OnInitListener {
    final PatternCustomView view;

    TtsInitListener(PatternCustomView view) {
        this.view = view;
    }

    @Override
    public void onInit(int i) {
        // Status 0 is TextToSpeech.SUCCESS. Any other status, such as ERROR (-1), only adds a log
        // line, and speech is still attempted.
        if (i != 0) {
            String sB = "";
            String sB2 = "";
            OnePassLogger.d(sB, PatternDbManager.decodeString(sB2), new StringBuilder().insert(0, PatternSvrResultCode.unmaskString("")).append(i).toString());
        }
        this.view.speakTexts();
    }
}
