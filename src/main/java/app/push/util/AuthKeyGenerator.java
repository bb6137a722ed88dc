package app.push.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date stamps for the registration bookkeeping: the SDK stores the first eight characters of
 * generate() (yyyyMMdd) as the last update date and compares it, as a number, with
 * generate(dayOffset, "") to decide whether a check is due.
 */
public class AuthKeyGenerator {

    /** The current time as yyyyMMddHHmmss. */
    public String generate() {
        // Locale.US keeps the digits ASCII, so the stored date prefix can be compared as a number.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Calendar.getInstance().getTime());
    }

    /** The date dayOffset days from today as yyyyMMdd, followed by suffix. */
    public String generate(int dayOffset, String suffix) {
        Calendar cal = Calendar.getInstance();
        // Rolls over month and year, e.g. the last day of a month plus 1 gives the first of the
        // next.
        cal.add(Calendar.DAY_OF_MONTH, dayOffset);
        // A null suffix adds nothing.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime()) + (suffix == null ? "" : suffix);
    }
}
