/*
 * Holds process-wide settings read as plain statics: a debug flag, a module selector computed once
 * at class load, and an HMAC algorithm index that starts at 0. memoryStatusPrint dumps Java and
 * native heap figures to the debug log only when the debug flag is on.
 */
package com.quarira.transkey;

import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.quarira.transkey.util.Dlog;

public class Global {

    /**
     * Mutable at run time; memoryStatusPrint checks it on every call, so switching it on later
     * enables the dump without a restart.
     */
    public static boolean debug = false;

    public static int useModule=
            (!("".split(Dlog.xorDecode("")))[2].equals(HexUtils.decode((Object) "")))? 1:0;

    public static int HMAC_ALGORITHM= 0;


    /**
     * Each value is read fresh from Runtime or Debug, so two lines of one dump can reflect
     * slightly different moments.
     */
    public static void memoryStatusPrint(Context context) {
        if (Global.debug) {
            Log.d(Dlog.xorDecode(""),HexUtils.decode((Object) "")+Runtime.getRuntime().freeMemory());
            Log.d(Dlog.xorDecode(""),HexUtils.decode((Object) "")+Runtime.getRuntime().maxMemory());
            Log.d(Dlog.xorDecode(""),HexUtils.decode((Object) "")+Runtime.getRuntime().totalMemory());

            Log.d(Dlog.xorDecode(""),HexUtils.decode((Object) "")+Debug.getNativeHeapFreeSize());
            // Dividing by 1048576 turns bytes into whole mebibytes, truncating; the free-size line
            // above stays in raw bytes.
            Log.d(Dlog.xorDecode(""),HexUtils.decode((Object) "")+Debug.getNativeHeapAllocatedSize()/ 1048576L);
            Log.d(Dlog.xorDecode(""),HexUtils.decode((Object) "")+Debug.getNativeHeapSize()/ 1048576L);

            @SuppressWarnings("unused")
            long nativeUsedMemory = Debug.getNativeHeapAllocatedSize();
            long javaTotalHeapMemory = Runtime.getRuntime().totalMemory();
            // Used heap is total minus free; for example, a 64 MiB total with 16 MiB free logs 48
            // MiB used next to the 64 MiB total.
            long javaUsedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            Log.d(HexUtils.decode((Object) ""),new StringBuilder(Dlog.xorDecode("")).append(javaUsedMemory).append(HexUtils.decode((Object) "")).append(javaTotalHeapMemory).toString());


            Log.d(Dlog.xorDecode(""),HexUtils.decode((Object) ""));


        }

    }

}
