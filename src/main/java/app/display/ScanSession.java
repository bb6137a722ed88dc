package app.display;

import android.os.Handler;

public interface ScanSession {
    void setStatus(String status);
    void start();
    boolean checkRunning() throws KeyInfo;
    void setMessage(String message);
    String getMessage();
    boolean isReady();
    String getResult();
    boolean isDone();
    String getProgress();
    boolean isCancelled();
    void stop();
    boolean isPaused();
    void setProgress(int progress);
    void setTarget(String target);
    boolean isStarted() throws KeyInfo;
    boolean isFinished() throws KeyInfo;
    void setHandler(Handler handler);
}
