/*
 * Lists the class names of broadcast receivers registered for package-qualified actions. The
 * context lives in a static field that every constructor call overwrites, so the most recently
 * built instance supplies it for all lookups.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class ReceiverLookup {
    static Context context;

    public ReceiverLookup(Context context) {
        ReceiverLookup.context = context;
    }

    /**
     * Each action is appended to the package name, so .PUSH becomes com.example.app.PUSH. Names
     * keep first-seen order, and duplicates across actions are dropped.
     */
    public List<String> findReceivers(String[] actions) {
        PackageManager pm = context.getPackageManager();

        List<String> receivers = new ArrayList<>();

        for (String action : actions) {
            List<ResolveInfo> resolveInfo =
                    pm.queryBroadcastReceivers(new Intent(context.getPackageName() + action), 0);
            for (ResolveInfo r : resolveInfo) {
                ActivityInfo ai = r.activityInfo;
                if (ai != null && !receivers.contains(ai.name)) {
                    receivers.add(ai.name);
                }
            }
        }

        return receivers;
    }
}
