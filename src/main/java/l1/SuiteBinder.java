package l1;

import android.os.Binder;

/**
 * Binder of SuiteService: a bound client asks it for a detection result.
 */
public abstract class SuiteBinder extends Binder {

    /**
     * A bound client calls this to get the detection result as text.
     */
    public abstract String detectResult();
}
