/*
 * Holds the process-wide license state that other classes query through checkFlag. The first
 * successful getInstance runs the constructor, which validates a license file, checks it a second
 * time, touches the native library singleton and turns the license option string into the static
 * status bit mask. A negative result is stored in status and the instance stays null, so a later
 * getInstance tries again. Until that succeeds, status keeps its initial negative value, which
 * checkFlag hands back. When isBlocked matches, the constructor skips all of this and checkFlag
 * returns 0.
 */
package com.dalleria.keystore;

import android.content.Context;

import license.DebugLog;
import license.LicenseChecker;

import com.dalleria.crypto.KSNative;

public class LicenseManager {
   private static LicenseManager instance = null;
   static Context context = null;
   /**
    * Each flag is a distinct power of two, so status can hold every granted feature in one int.
    */
   protected static int FLAG_CERT = 1;
   protected static int FLAG_CHE = 4;
   protected static int FLAG_ICRP = 8;
   protected static int FLAG_QR = 16;
   protected static int FLAG_FM = 32;
   protected static int FLAG_CRPUSH = 64;
   protected static int FLAG_FINCERT = 128;
   protected static int FLAG_MYDATA = 256;
   protected static int FLAG_CLOUDCERT = 512;
   protected static String TOKEN_CERT = "CERT";
   protected static String TOKEN_CHE = "CHE";
   protected static String TOKEN_ICRP = "ICRP";
   protected static String TOKEN_QR = "QR";
   protected static String TOKEN_FM = "FM";
   protected static String TOKEN_CRPUSH = "CRPUSH";
   protected static String TOKEN_FINCERT = "FINCERT";
   protected static String TOKEN_MYDATA = "MYDATA";
   protected static String TOKEN_CLOUDCERT = "CLOUDCERT";
   /**
    * A negative status is an error code; a non-negative one is the granted bit mask.
    */
   protected static int status = -8010;
   private static final String[] blockedPackages = new String[0];

   /**
    * The order is checkLicense, doubleCheckLicense, initNative and then option parsing; either
    * failure throws before any option is applied.
    */
   private LicenseManager(Context ctx) throws KswException {
      context = ctx;
      if (!isBlocked()) {
         LicenseChecker licenseChecker = LicenseChecker.getInstance(context);
         int ret = licenseChecker.checkLicense("RSKSW2_license.rsl");
         DebugLog.debug("sdk", "checkLicense ret : " + ret);
         throwIfError(ret);
         boolean check = licenseChecker.doubleCheckLicense();
         if (!check) {
            throwIfError(-8011);
         }

         DebugLog.debug("sdk", "doubleCheckLicense ret : " + check);
         initNative(context);
         String checkLicenseOpt = licenseChecker.getLicenseOptions();
         this.applyLicenseTokens(checkLicenseOpt);
      }
   }

   // turns the licensed feature tokens into the status bit mask
   private void applyLicenseTokens(String options) {
      // A null or empty option string leaves status at 0, meaning no error and no features, so
      // checkFlag then returns -8013 for any non-zero flag.
      status = 0;
      if (options != null && options.length() > 0) {
         // Tokens are matched by substring, so "CERT" is also found inside "FINCERT" or
         // "CLOUDCERT": options holding only FINCERT give status 129, with both FLAG_FINCERT and
         // FLAG_CERT set.
         if (options.contains(TOKEN_CERT)) {
            status |= FLAG_CERT;
         }

         if (options.contains(TOKEN_CHE)) {
            status |= FLAG_CHE;
         }

         if (options.contains(TOKEN_ICRP)) {
            status |= FLAG_ICRP;
         }

         if (options.contains(TOKEN_QR)) {
            status |= FLAG_QR;
         }

         if (options.contains(TOKEN_FM)) {
            status |= FLAG_FM;
         }

         if (options.contains(TOKEN_CRPUSH)) {
            status |= FLAG_CRPUSH;
         }

         if (options.contains(TOKEN_FINCERT)) {
            status |= FLAG_FINCERT;
         }

         if (options.contains(TOKEN_MYDATA)) {
            status |= FLAG_MYDATA;
         }

         if (options.contains(TOKEN_CLOUDCERT)) {
            status |= FLAG_CLOUDCERT;
         }

         // Options that match no token at all give error -8012 instead of an empty mask.
         if (status == 0) {
            status = -8012;
         }
      }

      DebugLog.debug("sdk", "checkLicenseOpt : " + String.format("%x", status));
   }

   private static void throwIfError(int err) throws KswException {
      if (err < 0) {
         // Storing the error in status before throwing lets later checkFlag calls report it.
         status = err;
         if (err < 0) {
            throw new KswException(status);
         }
      }

   }

   /**
    * Synchronized so only one thread runs the constructor; a failure is logged, null is returned
    * and the next call retries.
    */
   public static synchronized LicenseManager getInstance(Context ctx) {
      if (instance == null) {
         try {
            instance = new LicenseManager(ctx);
         } catch (KswException e) {
            instance = null;
            KswLog.logException(e);
         }
      }

      return instance;
   }

   /**
    * Example: with status 9 (CERT and ICRP), checkFlag(8) returns 8 and checkFlag(16) returns
    * -8013. A multi-bit flag needs all its bits set, and a flag of 0 or a negative status returns
    * status itself.
    */
   public static int checkFlag(int flag) {
      if (isBlocked()) {
         return 0;
      } else if (status >= 0 && flag != 0) {
         if ((status & flag) != flag) {
            return -8013;
         } else {
            int stAfterComp = status & flag;
            return stAfterComp;
         }
      } else {
         return status;
      }
   }

   public static int initNative(Context ctx) {
      // Holds the class lock while fetching the KSNative singleton and always returns 0.
      synchronized(LicenseManager.class) {
         KSNative.getInstance();
         int result = 0;
         return result;
      }
   }

   // true when the app package or any caller on the stack matches a listed package
   public static boolean isBlocked() {
      try {
         // Before getInstance has stored a context this throws, and the exception is caught and
         // logged, so only the stack check below still runs.
         String packageName = context.getPackageName();
         if (packageName != null) {
            String[] packages;
            int count = (packages = blockedPackages).length;

            for(int index = 0; index < count; ++index) {
               String item = packages[index];
               if (packageName.equals(item)) {
                  return true;
               }
            }
         }
      } catch (Exception e) {
         KswLog.logException(e);
      }

      try {
         // A fresh exception's stack trace lists the current call chain, and each frame's text is
         // searched for every listed package.
         StackTraceElement[] ste = (new Exception()).getStackTrace();
         if (ste != null && ste.length > 0) {
            StackTraceElement[] frames = ste;
            int frameCount = ste.length;

            for(int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
               StackTraceElement element = frames[frameIndex];
               String[] keys = blockedPackages;
               int keyCount = blockedPackages.length;

               for(int keyIndex = 0; keyIndex < keyCount; ++keyIndex) {
                  String key = keys[keyIndex];
                  if (element.toString().contains(key)) {
                     return true;
                  }
               }
            }
         }
      } catch (Exception e) {
         KswLog.logException(e);
      }

      return false;
   }
}
