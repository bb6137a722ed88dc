package util;

/**
 * Receives the detection result of AppIron301Service (AppIronSuite registers one when it binds).
 */
public interface DetectionListener {

    /**
     * outcome is the detection result as text, as the service reports it.
     */
    void onDetected(String outcome);
}
