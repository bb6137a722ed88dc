/*
 * Shows stored result records as a list, drops any whose package is no longer installed, and
 * reports how it ends through result codes that are both set on the activity and broadcast.
 * onCreate and onResume load records from the shared static store and pass them through
 * removeUninstalled. Each record is then filled in by loadPackageInfo and bound to a
 * ResultLogAdapter; at 100 or more records a limited query is used, and above 100 icons are
 * skipped. refreshLog launches one activity per matching entry, using the entry index as request
 * code, and onActivityResult rechecks those packages and deletes records for any that are gone.
 * Closing finishes directly in standalone mode or asks through a dialog, and may post one of two
 * notifications: 123456 reopens this list, 12345 opens BackgroundScanActivity, and each cancels
 * the other.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import f1.ExtraNames;
import app.display.Logger;
import h1.StringLookupPrimary;
import app.apps.AppInfo;
import app.apps.DatabaseHelper;
import app.apps.NotificationHelper;
import app.apps.PrefsStore;
import app.apps.ScanNotifier;
import app.apps.ToastHelper;
import app.apps.XorDecoder2;
import app.apps.XorDecoderThread;

import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Map;

public final class ResultLogActivity extends Activity {
   public final int maxEntries = 100;
   /**
    * Shared by every instance; created in onCreate only while it is null and released in
    * onDestroy.
    */
   public static DatabaseHelper logStore;
   /**
    * Tag for this class's log calls; the Log.d calls run only while ToastHelper.paused is set.
    */
   public static String logTag = "";
   public ListView listView;
   /**
    * Caller-supplied extra compared with a lookup value to decide broadcasts, notifications and
    * the background scan; forwarded unchanged into both notification intents.
    */
   public String source;
   /**
    * The flags from here down are read from launch extras in onCreate; most of them only matter
    * because startBackgroundScan forwards them to BackgroundScanActivity.
    */
   public boolean scanEnabled;
   public boolean showProgress;
   public boolean showIcons;
   public boolean sortByName;
   public boolean useCache;
   public boolean backgroundScan;
   public boolean showHidden;
   public boolean finishOnClose;
   public boolean autoScan;
   /**
    * Besides being forwarded, passed with forceNotify to NotificationHelper.buildNotification.
    */
   public boolean includeSystem;
   public boolean quietMode;
   /**
    * When true, closing finishes at once and onActivityResult skips reloading the remaining
    * entries; when false, closing goes through showExitDialog.
    */
   public boolean standalone;
   public boolean scanning;
   public boolean rescanNeeded;
   public boolean alertShown;
   /**
    * Chooses result 1230 over 1100 when the screen is closed by the button, Back or the dialog.
    */
   public boolean exitAll;
   public boolean forceNotify;
   /**
    * Makes startBackgroundScan cancel both notification ids right after posting one.
    */
   public boolean clearNotifications;
   /**
    * Gates most notification paths; the dialog listeners read it through isBackgroundEnabled.
    */
   public boolean notifyOnExit;
   public boolean checkSizes;
   /**
    * Each element is a Map of one record's values, filled by the store and extended by
    * loadPackageInfo; the list adapter is built over this list.
    */
   public ArrayList entries;
   /**
    * Not null once onCreate has defaulted it; compared case-insensitively with a lookup value in
    * cancelNotifications, onCreate and both dialog buttons.
    */
   public String filterPackage;
   /**
    * Fetched again each time a notification is posted or cancelled.
    */
   public NotificationManager notificationManager;
   /**
    * Set by showExitDialog; onBackPressed and onDestroy dismiss it when present.
    */
   public AlertDialog dialog;
   public Button refreshButton;
   public Button closeButton;
   /**
    * Lowest entry index picked by refreshLog, or -1 when none matched; onActivityResult acts only
    * on a result whose request code equals it.
    */
   public int pendingIndex;
   /**
    * Indices of the entries refreshLog launched an activity for, kept as strings and parsed back
    * in onActivityResult.
    */
   public ArrayList pendingIndices;

   /**
    * Only some fields get defaults here; onCreate overwrites every one of these from the launch
    * intent.
    */
   public ResultLogActivity() {
      this.alertShown = false;
      this.scanning = false;
      this.rescanNeeded = false;
      this.forceNotify = false;
      this.clearNotifications = false;
      this.checkSizes = false;
      this.filterPackage = "";
      this.pendingIndex = -1;
   }

   /**
    * Removes the list notification (id 123456) through NotificationHelper. Then, outside
    * standalone mode and only with notifyOnExit set, it switches to the background-scan
    * notification when source differs from the lookup value or filterPackage matches. It relies on
    * filterPackage being non-null, which onCreate ensures before calling it.
    */
   private void cancelNotifications() {
      NotificationHelper.cancelNotification(this.getApplicationContext(), 123456);
      if ((!ExtraNames.lookup("").equals(this.source) || filterPackage.equalsIgnoreCase(StringLookupPrimary.lookup(""))) && !standalone) {
         if (this.notifyOnExit) {
            this.startBackgroundScan();
         }
      }

   }

   /**
    * Broadcasts the code through ScanNotifier and sets it as the activity result, but does not
    * call finish, so callers that want to close call it themselves. Codes used here: 1000 for an
    * empty list, 1010 when the last record is removed, 1100 or 1230 on close, and 1300 when
    * hasPermissions reports false.
    */
   private void finishWithResult(int result) {
      ScanNotifier.broadcastScanResult(this.getApplicationContext(), result);
      this.setResult(result);
   }

   /**
    * Sends s as an extra of a broadcast, but only when source equals the lookup value and
    * ToastHelper.showWarnings is set.
    */
   private void sendActionBroadcast(String s) {
      if (this.source.equals(ExtraNames.lookup("")) && ToastHelper.showWarnings) {
         Intent broadcastIntent = new Intent();
         broadcastIntent.setAction("");
         broadcastIntent.putExtra(StringLookupPrimary.lookup(""), s);
         this.sendBroadcast(broadcastIntent);
      }

   }

   /**
    * These static accessors let the dialog listeners in showExitDialog read this activity's fields
    * and call its private methods.
    */
   public static AlertDialog getDialog(ResultLogActivity activity) {
      return activity.dialog;
   }

   public static void applyResult(ResultLogActivity activity, int result) {
      activity.finishWithResult(result);
   }

   public static void broadcastAction(ResultLogActivity activity, String s) {
      activity.sendActionBroadcast(s);
   }

   public static String getFilterPackage(ResultLogActivity activity) {
      return activity.filterPackage;
   }

   public static ArrayList getEntries(ResultLogActivity activity) {
      return activity.entries;
   }

   public static String getSource(ResultLogActivity activity) {
      return activity.source;
   }

   /**
    * Returns notifyOnExit, not backgroundScan.
    */
   public static boolean isBackgroundEnabled(ResultLogActivity activity) {
      return activity.notifyOnExit;
   }

   public static boolean isExitAll(ResultLogActivity activity) {
      return activity.exitAll;
   }

   public static boolean isStandalone(ResultLogActivity activity) {
      return activity.standalone;
   }

   public static String getLogTag() {
	   return logTag;   
   }
   
   
public void refreshLog() {
      if (ToastHelper.paused) {
         Log.d(logTag, ExtraNames.lookup(""));
      }

      int x;
      // Reset first so a run with no match leaves -1, which onActivityResult treats as nothing
      // pending.
      this.pendingIndex = -1;

      // Walking from the end means the last assignment wins, so pendingIndex ends at the lowest
      // matching index; matches at 5 and 2 give 2.
      for(x = this.entries.size() - 1; x >= 0; --x) {
         Map entry = (Map)this.entries.get(x);
         String status = (String)entry.get(StringLookupPrimary.lookup(""));
         if (status.equals("")) {
            this.pendingIndex = x;
         }
      }

      try {
         // With no match a toast shows a string resource; the try covers getResId returning 0 for
         // a missing name, which makes getString throw.
         if (this.pendingIndex == -1) {
            Toast.makeText(this.getApplicationContext(), this.getString(this.getResId(ExtraNames.lookup(""), StringLookupPrimary.lookup(""))), 0).show();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Rebuilt on each refresh so indices from an earlier run are dropped.
      this.pendingIndices = new ArrayList();

      // This pass matches entries on a different key from the first loop, and each match gets its
      // own launched activity.
      for(x = this.entries.size() - 1; x >= 0; --x) {
         Map entry = (Map)this.entries.get(x);
         String status = (String)entry.get(ExtraNames.lookup(""));
         if (status.equals("")) {
            String packageName = (String)entry.get(StringLookupPrimary.lookup(""));
            if (ToastHelper.paused) {
               Log.d("", ExtraNames.lookup("") + packageName);
            }

            this.pendingIndices.add(String.valueOf(x));
            Intent launchIntent = new Intent(StringLookupPrimary.lookup(""));
            launchIntent.setData(Uri.parse(ExtraNames.lookup("") + packageName));
            // The request code is the entry's index; with matches at 5 and 2 this launches code 5
            // and then code 2.
            this.startActivityForResult(launchIntent, x);
         }
      }

   }

   /**
    * Resolves a resource of the given type by name inside this package; Resources.getIdentifier
    * returns 0 when nothing matches.
    */
   public int getResId(String type, String name) {
      return this.getResources().getIdentifier(name, type, this.getPackageName());
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (ToastHelper.paused) {
         Log.d(logTag, StringLookupPrimary.lookup(""));
      }

      if (this.pendingIndex > -1 && this.pendingIndex == requestCode) {
         if (ToastHelper.paused) {
            Log.d(logTag, ExtraNames.lookup("") + this.pendingIndex);
         }

         if (ToastHelper.paused) {
            Log.d(logTag, StringLookupPrimary.lookup("") + requestCode);
         }

         PackageManager pm = this.getPackageManager();

         // Each pending entry is checked again; a package that is still installed only leads to a
         // broadcast.
         for(int x = 0; x < this.pendingIndices.size(); ++x) {
            int pendingIndex = Integer.parseInt((String)this.pendingIndices.get(x));
            if (ToastHelper.paused) {
               Log.d(logTag, ExtraNames.lookup("") + pendingIndex);
            }

            Map entry = (Map)this.entries.get(pendingIndex);
            String packageName = (String)entry.get(StringLookupPrimary.lookup(""));
            if (ToastHelper.paused) {
               Log.d(logTag, ExtraNames.lookup("") + packageName);
            }

            try {
               // getPackageInfo throws NameNotFoundException for a package that is not installed,
               // and the null check sends a missing result to the same catch.
               PackageInfo pi = pm.getPackageInfo(packageName, 0);
               if (pi == null) {
                  throw new Exception();
               }

               if (ToastHelper.showWarnings) {
                  this.sendActionBroadcast(StringLookupPrimary.lookup(""));
               }
            } catch (Exception e) {
               // the package is gone, so drop its record and rebuild the list
               String code = (String)entry.get(ExtraNames.lookup(""));
               // The stored record is deleted by the entry's code value before the entry leaves
               // the in-memory list, keeping store and list in step.
               logStore.deleteRecord(code);
               this.entries.remove(pendingIndex);
               if (!this.standalone) {
                  int i;
                  // Outside standalone mode every remaining entry first has its temp value
                  // stripped and then its package details reloaded; more than 100 entries means
                  // icons are skipped.
                  for(i = 0; i < this.entries.size(); ++i) {
                     Map entryx = (Map)this.entries.get(i);
                     this.removeTempEntry(entryx);
                  }

                  for(i = 0; i < this.entries.size(); ++i) {
                     Map entryx = (Map)this.entries.get(i);
                     if (this.entries.size() > 100) {
                        this.loadPackageInfo(entryx, false);
                     } else {
                        this.loadPackageInfo(entryx, true);
                     }
                  }
               }

               if (ToastHelper.showWarnings) {
                  this.sendActionBroadcast(StringLookupPrimary.lookup(""));
               }

               // When the last record is gone the screen finishes with 1010 and clears the list
               // notification; otherwise the notification is reposted when allowed.
               if (this.entries.size() < 1) {
                  this.finishWithResult(1010);
                  this.finish();
                  this.cancelNotifications();
               } else if (!this.standalone && this.notifyOnExit) {
                  this.showNotification();
               }

               // A new adapter over the same list replaces the old one so the removal becomes
               // visible.
               ResultLogAdapter adapter2 = new ResultLogAdapter(this, this, this.getResId(ExtraNames.lookup(""), StringLookupPrimary.lookup("")), this.entries);
               this.listView.setAdapter(adapter2);
            }
         }

      }
   }

   @Override
   public void onBackPressed() {
      if (ToastHelper.showWarnings) {
         this.sendActionBroadcast(StringLookupPrimary.lookup(""));
      }

      if (this.dialog != null) {
         this.dialog.dismiss();
      }

      if (this.standalone) {
         this.finishWithResult(this.exitAll ? 1230 : 1100);
         super.finish();
      } else {
         this.showExitDialog();
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(this.getResId(ExtraNames.lookup(""), StringLookupPrimary.lookup("")));
      // Turns off the transition animation; onPause does the same.
      this.overridePendingTransition(0, 0);
      // Version 2 is passed to getInstance; while the static stays set, later instances reuse the
      // same helper.
      if (logStore == null) {
         logStore = DatabaseHelper.getInstance(this.getApplicationContext(), ExtraNames.lookup(""), null, 2);
      }

      Intent intent = this.getIntent();
      this.source = intent.getStringExtra(StringLookupPrimary.lookup(""));
      this.scanEnabled = intent.getBooleanExtra(ExtraNames.lookup(""), true);
      this.showProgress = intent.getBooleanExtra(StringLookupPrimary.lookup(""), true);
      this.showIcons = intent.getBooleanExtra(ExtraNames.lookup(""), true);
      this.sortByName = intent.getBooleanExtra(StringLookupPrimary.lookup(""), true);
      this.useCache = intent.getBooleanExtra(ExtraNames.lookup(""), true);
      this.backgroundScan = intent.getBooleanExtra(StringLookupPrimary.lookup(""), true);
      this.showHidden = intent.getBooleanExtra(ExtraNames.lookup(""), false);
      this.finishOnClose = intent.getBooleanExtra(StringLookupPrimary.lookup(""), false);
      this.autoScan = intent.getBooleanExtra(ExtraNames.lookup(""), true);
      this.quietMode = intent.getBooleanExtra(StringLookupPrimary.lookup(""), false);
      this.includeSystem = intent.getBooleanExtra(ExtraNames.lookup(""), false);
      this.alertShown = intent.getBooleanExtra(StringLookupPrimary.lookup(""), false);
      this.scanning = intent.getBooleanExtra(ExtraNames.lookup(""), false);
      this.rescanNeeded = intent.getBooleanExtra(StringLookupPrimary.lookup(""), false);
      this.exitAll = intent.getBooleanExtra(ExtraNames.lookup(""), false);
      this.standalone = intent.getBooleanExtra(StringLookupPrimary.lookup(""), true);
      this.forceNotify = intent.getBooleanExtra(ExtraNames.lookup(""), false);
      this.clearNotifications = intent.getBooleanExtra(StringLookupPrimary.lookup(""), false);
      this.notifyOnExit = intent.getBooleanExtra(ExtraNames.lookup(""), false);
      this.checkSizes = intent.getBooleanExtra(StringLookupPrimary.lookup(""), true);
      this.filterPackage = intent.getStringExtra(ExtraNames.lookup(""));
      PackageManager pm = this.getApplicationContext().getPackageManager();
      // useCache chooses which store query feeds the list, and removeUninstalled filters the
      // result against the package manager in both cases.
      if (this.useCache) {
         this.entries = logStore.removeUninstalled(pm, logStore.loadRecords());
      } else {
         this.entries = logStore.removeUninstalled(pm, logStore.loadAll());
      }

      if (this.filterPackage == null) {
         this.filterPackage = "";
      }

      if (ToastHelper.paused) {
         Log.d(logTag, StringLookupPrimary.lookup("") + this.entries.size());
      }

      // An empty store sets result 1000 and clears the notification but does not finish, so the
      // setup below still runs on the empty list.
      if (this.entries.size() < 1) {
         this.cancelNotifications();
         this.finishWithResult(1000);
      } else if (this.filterPackage.equalsIgnoreCase(ExtraNames.lookup("")) && this.notifyOnExit) {
         this.showNotification();
      }

      this.listView = (ListView)this.findViewById(android.R.id.list);
      // count keeps the size before any trimming, so the labels below show the full total; with
      // 250 records count stays 250 while the list is reloaded with the limit of 100.
      int count = this.entries.size();
      TextView showAllTextView;
      // Ten or more records reveal a count label; the catch covers a missing view or resource.
      if (count >= 10) {
         try {
            showAllTextView = (TextView)this.findViewById(this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup("")));
            showAllTextView.setText(count + StringLookupPrimary.lookup(""));
            showAllTextView.setVisibility(0);
         } catch (Exception e) {
            ;
         }
      }

      // At 100 or more records the list is reloaded through the limited queries with 100 as
      // argument, again filtered by removeUninstalled.
      if (count >= 100) {
         this.entries = new ArrayList();
         if (this.useCache) {
            this.entries = logStore.removeUninstalled(pm, logStore.loadFromSecondary(100));
         } else {
            this.entries = logStore.removeUninstalled(pm, logStore.loadFrom(100));
         }
      }

      this.refreshButton = (Button)this.findViewById(this.getResId(ExtraNames.lookup(""), StringLookupPrimary.lookup("")));
      this.refreshButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ResultLogActivity.this.refreshLog();
         }
      });
      this.closeButton = (Button)this.findViewById(this.getResId(ExtraNames.lookup(""), StringLookupPrimary.lookup("")));
      this.closeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (ToastHelper.showWarnings) {
               ResultLogActivity.this.sendActionBroadcast(XorDecoderThread.decodeString(""));
            }

            if (ResultLogActivity.this.standalone) {
               if (ResultLogActivity.this.exitAll) {
                  ResultLogActivity.this.finishWithResult(1230);
                  ResultLogActivity.this.finish();
               } else {
                  ResultLogActivity.this.finishWithResult(1100);
                  ResultLogActivity.this.finish();
               }
            } else {
               ResultLogActivity.this.showExitDialog();
            }

         }
      });
      int x;
      if (this.entries != null) {
         // Entries whose details can't be read are removed and x is stepped back so the entry that
         // shifted into slot x is not skipped; with A, B, C and B failing, x goes to 1, back to 0,
         // then 1 again to reach C.
         for(x = 0; x < this.entries.size(); ++x) {
            Map entry = (Map)this.entries.get(x);
            boolean result = false;
            // Icons are loaded only for lists of 100 entries or fewer.
            if (this.entries.size() > 100) {
               result = this.loadPackageInfo(entry, false);
            } else {
               result = this.loadPackageInfo(entry, true);
            }

            if (!result) {
               this.entries.remove(x);
               --x;
            }
         }

         if (ToastHelper.paused) {
            Log.d(logTag, ExtraNames.lookup("") + this.entries.size());
         }

         ResultLogAdapter adapter = new ResultLogAdapter(this, this, this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup("")), this.entries);

         // listView comes from android.R.id.list and is null if the layout lacks that id; the
         // catch lets onCreate continue.
         try {
            this.listView.setAdapter(adapter);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Looked up again because the earlier lookup ran only for 10 or more records; the null check
      // covers layouts without this view.
      showAllTextView = (TextView)this.findViewById(this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup("")));
      if (showAllTextView != null) {
         showAllTextView.setText(StringLookupPrimary.lookup("") + count + this.getString(this.getResId(ExtraNames.lookup(""), StringLookupPrimary.lookup(""))));
      }

   }

   @Override
   public void onDestroy() {
      if (this.dialog != null) {
         this.dialog.dismiss();
      }

      if (logStore != null) {
         logStore.release();
      }

      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
      case 10:
         this.refreshLog();
         return true;
      case 11:
         if (this.standalone) {
            this.finishWithResult(1100);
            this.finish();
         } else {
            this.showExitDialog();
         }

      default:
         return false;
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      this.overridePendingTransition(0, 0);
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      menu.clear();
      menu.add(1, 10, 1, this.getString(this.getResId(ExtraNames.lookup(""), StringLookupPrimary.lookup(""))));
      menu.add(1, 11, 1, this.getString(this.getResId(ExtraNames.lookup(""), StringLookupPrimary.lookup(""))));
      return true;
   }

   @Override
   public void onRestart() {
      super.onRestart();
   }

   @Override
   public void onResume() {
      if (ToastHelper.paused) {
         Log.d(logTag, StringLookupPrimary.lookup("") + this.entries);
      }

      PackageManager pm = this.getApplicationContext().getPackageManager();
      int count;
      if (this.entries != null && this.entries.size() >= 100) {
         if (this.useCache) {
            this.entries = logStore.removeUninstalled(pm, logStore.loadFromSecondary(100));
         } else {
            this.entries = logStore.removeUninstalled(pm, logStore.loadFrom(100));
         }
      } else if (this.useCache) {
         this.entries = logStore.removeUninstalled(pm, logStore.loadRecords());
      } else {
         this.entries = logStore.removeUninstalled(pm, logStore.loadAll());
      }

      if (ToastHelper.paused) {
         Log.d(logTag, ExtraNames.lookup("") + this.entries.size());
      }

      // As in onCreate, an empty list sets result 1000 without finishing.
      if (this.entries.size() < 1) {
         this.cancelNotifications();
         this.finishWithResult(1000);
      }

      if (this.entries != null) {
         // Unlike onCreate, an entry whose details fail to load stays in the list here.
         for(count = 0; count < this.entries.size(); ++count) {
            Map entry = (Map)this.entries.get(count);
            if (this.entries.size() > 100) {
               this.loadPackageInfo(entry, false);
            } else {
               this.loadPackageInfo(entry, true);
            }
         }

         ResultLogAdapter adapter = new ResultLogAdapter(this, this, this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup("")), this.entries);
         this.listView.setAdapter(adapter);
      }

      super.onResume();
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   /**
    * Looks up the installed package and opens its APK at sourceDir to read the byte size from the
    * FileChannel. It stores the path, the size as a string and the label in the entry, plus the
    * icon drawable when includeImages is set. Any failure, such as an uninstalled package or an
    * unreadable file, returns false, possibly after some values were already stored.
    */
   public boolean loadPackageInfo(Map entry, boolean includeImages) {
      String packageName = (String)entry.get(ExtraNames.lookup(""));

      try {
         PackageInfo pi = this.getPackageManager().getPackageInfo(packageName, 0);
         ApplicationInfo appInfo = pi.applicationInfo;
         FileInputStream fis = new FileInputStream(appInfo.sourceDir);
         FileChannel fc = fis.getChannel();
         long size = fc.size();
         entry.put(StringLookupPrimary.lookup(""), appInfo.sourceDir);
         entry.put(ExtraNames.lookup(""), String.valueOf(size));
         entry.put(StringLookupPrimary.lookup(""), appInfo.loadLabel(this.getPackageManager()).toString());
         if (includeImages) {
            entry.put(ExtraNames.lookup(""), appInfo.loadIcon(this.getPackageManager()));
         }

         fis.close();
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Removes one key's value from the map in place and returns that same map, so callers may
    * ignore the return value; a missing key is not an error.
    */
   public Map removeTempEntry(Map entry) {
      String packageName = (String)entry.get(StringLookupPrimary.lookup(""));

      try {
         entry.remove(ExtraNames.lookup(""));
         return entry;
      } catch (Exception e) {
         e.printStackTrace();
         return entry;
      }
   }

   /**
    * Strips the temp value from each entry, then builds a notification that reopens this activity
    * with source, useCache and one flag set to false. It cancels id 12345 and posts id 123456, so
    * only one of the two notifications is shown. Result 1300 is set after posting when
    * AppInfo.hasPermissions reports false.
    */
   public void showNotification() {
      CharSequence notificationTitle = this.getText(this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup("")));
      CharSequence notificationContent = this.getText(this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup("")));
      CharSequence notificationText = this.getText(this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup("")));
      Intent notificationIntent = new Intent(this, ResultLogActivity.class);
      if (this.entries != null) {
         for(int x = 0; x < this.entries.size(); ++x) {
            Map entry = (Map)this.entries.get(x);
            this.removeTempEntry(entry);
         }
      }

      notificationIntent.putExtra(StringLookupPrimary.lookup(""), this.source);
      notificationIntent.putExtra(ExtraNames.lookup(""), false);
      notificationIntent.putExtra(StringLookupPrimary.lookup(""), this.useCache);
      // NEW_TASK | CLEAR_TOP | SINGLE_TOP
      notificationIntent.addFlags(872415232);
      ExtraNames.lookup("");
      String appName = StringLookupPrimary.lookup("");
      // IMMUTABLE | UPDATE_CURRENT
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 201326592);
      Notification notification = null;
      notification = NotificationHelper.buildNotification(this.getApplicationContext(), contentIntent, notificationContent.toString(), notificationTitle.toString(), notificationText.toString(), this.getResId(ExtraNames.lookup(""), appName), this.forceNotify, this.includeSystem);
      this.notificationManager = (NotificationManager)this.getSystemService(StringLookupPrimary.lookup(""));
      this.notificationManager.cancel(12345);
      this.notificationManager.notify(123456, notification);
      boolean ready = AppInfo.hasPermissions(this.getApplicationContext());
      if (!ready) {
         Logger.log(logTag, ExtraNames.lookup(""));
         this.finishWithResult(1300);
      }

   }

   /**
    * Mirrors showNotification for BackgroundScanActivity: every mode flag is forwarded as an extra
    * so that activity starts with the same settings, then id 12345 is posted and 123456 cancelled.
    */
   public void startBackgroundScan() {
      CharSequence notificationTitle = this.getText(this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup("")));
      CharSequence notificationContent = this.getText(this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup("")));
      CharSequence notificationText = this.getText(this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup("")));
      Intent contentIntent = new Intent(this, BackgroundScanActivity.class);
      contentIntent.putExtra(StringLookupPrimary.lookup(""), this.source);
      contentIntent.putExtra(ExtraNames.lookup(""), false);
      contentIntent.putExtra(StringLookupPrimary.lookup(""), this.scanEnabled);
      contentIntent.putExtra(ExtraNames.lookup(""), this.showProgress);
      contentIntent.putExtra(StringLookupPrimary.lookup(""), this.showIcons);
      contentIntent.putExtra(ExtraNames.lookup(""), this.sortByName);
      contentIntent.putExtra(StringLookupPrimary.lookup(""), this.useCache);
      contentIntent.putExtra(ExtraNames.lookup(""), this.finishOnClose);
      contentIntent.putExtra(StringLookupPrimary.lookup(""), this.backgroundScan);
      contentIntent.putExtra(ExtraNames.lookup(""), this.showHidden);
      contentIntent.putExtra(StringLookupPrimary.lookup(""), this.autoScan);
      contentIntent.putExtra(ExtraNames.lookup(""), this.includeSystem);
      contentIntent.putExtra(StringLookupPrimary.lookup(""), this.quietMode);
      contentIntent.putExtra(ExtraNames.lookup(""), this.scanning);
      contentIntent.putExtra(StringLookupPrimary.lookup(""), this.rescanNeeded);
      contentIntent.putExtra(ExtraNames.lookup(""), true);
      contentIntent.putExtra(StringLookupPrimary.lookup(""), this.checkSizes);
      // NEW_TASK | CLEAR_TOP | SINGLE_TOP
      contentIntent.addFlags(872415232);
      ExtraNames.lookup("");
      String appName = StringLookupPrimary.lookup("");
      // IMMUTABLE | UPDATE_CURRENT
      PendingIntent intent = PendingIntent.getActivity(this, 0, contentIntent, 201326592);
      Notification notification = null;
      notification = NotificationHelper.buildNotification(this.getApplicationContext(), intent, notificationContent.toString(), notificationTitle.toString(), notificationText.toString(), this.getResId(ExtraNames.lookup(""), appName), this.forceNotify, this.includeSystem);
      this.notificationManager = (NotificationManager)this.getSystemService(StringLookupPrimary.lookup(""));
      this.notificationManager.notify(12345, notification);
      this.notificationManager.cancel(123456);
      boolean ready = AppInfo.hasPermissions(this.getApplicationContext());
      if (!ready) {
         Logger.log(logTag, ExtraNames.lookup(""));
         this.finishWithResult(1300);
      }

      // With clearNotifications set, both ids are cancelled right after posting, so no
      // notification remains.
      if (this.clearNotifications) {
         this.notificationManager = (NotificationManager)this.getSystemService(StringLookupPrimary.lookup(""));
         if (this.notificationManager != null) {
            this.notificationManager.cancel(12345);
            this.notificationManager.cancel(123456);
         }
      }

   }

   /**
    * The dialog is not cancelable, so only its two buttons close it; Back and outside taps do
    * nothing.
    */
   public void showExitDialog() {
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
      dialogBuilder.setTitle("");
      dialogBuilder.setMessage(this.getString(this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup(""))));
      dialogBuilder.setCancelable(false);
      dialogBuilder.setPositiveButton(this.getString(this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup(""))), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // finish only schedules destruction, so the notification step below still runs after
            // it.
            if (ResultLogActivity.isExitAll(ResultLogActivity.this)) {
               ResultLogActivity.this.finishWithResult(1230);
               ResultLogActivity.this.finish();
            } else {
               ResultLogActivity.this.finishWithResult(1100);
               ResultLogActivity.this.finish();
            }

            // If the filter matches or source differs, and notifyOnExit is set, an empty list
            // switches to the background-scan notification and a non-empty one posts the list
            // notification.
            if (ResultLogActivity.getFilterPackage(ResultLogActivity.this).equalsIgnoreCase(ExtraNames.lookup("")) && ResultLogActivity.isBackgroundEnabled(ResultLogActivity.this) || !XorDecoder2.decodeString("").equals(ResultLogActivity.getSource(ResultLogActivity.this)) && ResultLogActivity.isBackgroundEnabled(ResultLogActivity.this)) {
               if (ResultLogActivity.getEntries(ResultLogActivity.this).size() < 1) {
                  ResultLogActivity.this.startBackgroundScan();
                  return;
               }

               ResultLogActivity.this.showNotification();
            }
         }
      });
      dialogBuilder.setNegativeButton(this.getString(this.getResId(StringLookupPrimary.lookup(""), ExtraNames.lookup(""))), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            ResultLogActivity.getDialog(ResultLogActivity.this).dismiss();
            // The activity stays open here; a matching filter with notifyOnExit set, or a
            // differing source on its own, posts the list notification.
            if (ResultLogActivity.getFilterPackage(ResultLogActivity.this).equalsIgnoreCase(PrefsStore.decodeString("")) && ResultLogActivity.isBackgroundEnabled(ResultLogActivity.this) || !PrefsStore.decodeString("").equals(ResultLogActivity.getSource(ResultLogActivity.this))) {
               ResultLogActivity.this.showNotification();
            }

         }
      });
      // Stored in the field before showing so the negative listener can reach it through
      // getDialog; it is not shown once the activity is finishing.
      dialog = dialogBuilder.create();
      if (!this.isFinishing() && this.dialog != null) {
         this.dialog.show();
      }

   }
}
