package app.display;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

import com.solrelia.smartmedic.core.SmartMedicJni;

import crypto.TextDecryptor;

import java.util.HashSet;
import java.util.Set;

public final class DisplayHelper {
    
    public static final String TAG = "";
    public static int displayFlags;
    public static int filterFlags;
    public static Context context;
    public static DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        public void onDisplayAdded(int i) {
            if (i > 0) {
                Set<String> detectedNames = collectDisplayNames(getContext());
                if (!detectedNames.equals("")) {
                    DisplayCallback callback2 = getCallback();
                    callback2.onResult(detectedNames);
                }
            }
        }

        public void onDisplayChanged(int i) {
        }

        public void onDisplayRemoved(int i) {
            if (i > 0) {
                Set<String> detectedNames = collectDisplayNames(getContext());
                if (!detectedNames.equals("")) {
                    DisplayCallback callback2 = getCallback();
                    callback2.onResult(detectedNames);
                }
            }
        }
    };


    public static Set<String> collectDisplayNames(Context context2) {
        Set<String> detectedNames = new HashSet<>();
        try {
            for (Display display : ((DisplayManager) context2.getSystemService(TextDecryptor.decrypt(""))).getDisplays()) {
                Logger.log(TAG, app.strings.StringDecoderA.decode("") + display.getFlags());
                Logger.log(TAG, TextDecryptor.decrypt("") + display);
                if (display.getFlags() == 2 || display.getFlags() == 8) {
                    String displayInfo = display.toString().toLowerCase();
                    String displayName = "";
                    try {
                        displayName = (String) display.getClass().getDeclaredMethod(app.strings.StringDecoderA.decode("")).invoke(display, new Object[0]);
                    } catch (Exception e) {
                    }
                    Logger.log(TAG, TextDecryptor.decrypt("") + displayName);
                    boolean detected = (filterFlags & 1) == 1;
                    if (filterFlags == 0) {
                        for (String str : getPackageList(context2)) {
                            if (str != null && !str.equals("")) {
                                if (displayInfo.contains(str.toLowerCase()) || (displayName != null && displayName.toLowerCase().equals(str.toLowerCase()))) {
                                    detected = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (detected) {
                        detectedNames.add(displayName);
                    }
                } else if (displayFlags != 0) {
                    detectedNames.addAll(collectNamesForDisplay(context2, display));
                }
            }
        } catch (Exception e2) {
        }
        return detectedNames;
    }

    public static Context getContext() {
        return context;
    }

    public static DisplayCallback getCallback() {
        return null;
    }

    public static Set<String> collectNamesForDisplay(Context context2, Display display) {
        Set<String> names = new HashSet<>();
        try {
            if (display.getDisplayId() != 0) {
                for (String[] line : getPackageRules(context2)) {
                    boolean add = false;
                    if ((displayFlags & 1) == 1 && display.getFlags() == Integer.parseInt(line[1]) && display.getName().toLowerCase().equals(line[2].toLowerCase())) {
                        add = true;
                    }
                    if ((displayFlags & 2) == 2) {
                        if (display.getFlags() == Integer.parseInt(line[1]) && display.getName().toLowerCase().equals(line[2].toLowerCase())) {
                            add = isPackageInstalled(context2, line[0].toLowerCase());
                        } else {
                            add = false;
                        }
                    }
                    if (add) {
                        names.add(line[0]);
                    }
                }
            }
        } catch (Exception e) {
           
        }
        return names;
    }

    public static String[] getPackageList(Context context2) {
       
        Logger.log(TAG, TextDecryptor.decrypt("") + SmartMedicJni.loaded);
        SmartMedicJni jni = new SmartMedicJni(context2.getApplicationContext(), null);
        if (SmartMedicJni.loaded) {
            String result = jni.getSpecialPkgInfo();
            Logger.log(TAG, app.strings.StringDecoderA.decode("") + result);
            return result.split(TextDecryptor.decrypt(""));
        } else {
            return new String[]{};
        }
    }

    public static String[][] getPackageRules(Context context2) {
        Logger.log(TAG, app.strings.StringDecoderA.decode("") + SmartMedicJni.loaded);
        SmartMedicJni jni = new SmartMedicJni(context2.getApplicationContext(), null);
        if (SmartMedicJni.loaded) {
            String result = jni.getDetectedPkgInfo();
            Logger.log(TAG, TextDecryptor.decrypt("") + result);
            String[] strarr = result.split(app.strings.StringDecoderA.decode(""));
            String[][] resultarr = new String[strarr.length][];
            int i = 0;
            for (String entry : strarr) {
                resultarr[i] = entry.split(TextDecryptor.decrypt(""));
                i++;
            }
            return resultarr;
        } else {
            return new String[][]{};
        }
    }

    public static boolean isPackageInstalled(Context context2, String str) {
        for (PackageInfo packageInfo : context2.getPackageManager().getInstalledPackages(0)) {
            Log.d(TAG, app.strings.StringDecoderA.decode("") + packageInfo.packageName);
            if (str.equals(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
