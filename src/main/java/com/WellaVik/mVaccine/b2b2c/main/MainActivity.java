/*
 * Test screen whose buttons launch one of three scan activities, show an info dialog, or wipe the
 * app's data directory and restart the process. Each scan launch uses request code 777 with its
 * own set of boolean and int extras, and onActivityResult closes this screen for result codes 1200
 * or 1210. onCreate sets two static flags, registers two broadcast receivers and registers static
 * result listeners on ScanActivity and BackgroundScanActivity that toast each result's code and
 * message. onDestroy cancels two notifications and unregisters both receivers.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.receiver.ScanReceiver;
import com.solrelia.smartmedic.core.CoreState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import n1.MainStrings;

import p1.ImageFileFactory;
import p1.DisplayMode;
import p1.ScanFlags;
import p1.ToastStrings;

import y8.ScanResultListener;
import y8.CharImageView;
import y8.Logger;

public final class MainActivity extends Activity {

    /**
     * Kept as fields so onDestroy can unregister the same instances that onCreate registered.
     */
    BroadcastReceiver scanReceiver, codeReceiver;

    /**
     * Builds a task-restarting intent for the package's launcher component, starts it, then ends
     * the process so the relaunched activity runs in a fresh process.
     */
    private void restartApp() {
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        startActivity(mainIntent);
        // Must come after startActivity, because nothing after this line runs.
        System.exit(0);
    }

    /**
     * Depth-first delete: children go first because File.delete fails on a non-empty directory.
     * The first child that cannot be deleted makes the whole call return false without trying its
     * remaining siblings.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int loop = 0; loop < children.length; loop++) {
                if (!deleteRecursive(new File(fileOrDirectory, children[loop]))) {
                    return false;
                }
            }
        }
        // Reached for plain files directly and for directories only after all their children were
        // removed.
        return fileOrDirectory.delete();
    }

    // Deletes every entry of the app's data directory except one kept entry
    private void clearCacheDir() {
        File cacheDir = getCacheDir();
        // The parent of the cache directory, so if getCacheDir is .../app/cache the sweep covers
        // everything under .../app.
        File dir = new File(cacheDir.getParent());
        if (dir.exists()) {
            String[] dirChildren = dir.list();
            for (String entry : dirChildren) {
                // Exact name match; the result of deleteRecursive is ignored so one failing entry
                // does not stop the others from being removed.
                if (!entry.equals(MainStrings.decode(""))) {
                    deleteRecursive(new File(dir, entry));
                }
            }
        }
    }

    /**
     * Resolves a resource by its name and type at run time instead of through generated constants;
     * getIdentifier returns 0 when no such resource exists.
     */
    public int getResourceId(String type, String key) {
        return getResources().getIdentifier(key, type, getPackageName());
    }

    public void showAppInfo() {
        // A failure here is only printed, and the dialog below is still built and shown.
        try {
            CharImageView.initView(this);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Three of the four values are read through this activity's context, the fourth without
        // one.
        String status = ImageFileFactory.getName(this);
        String downloadPath = ImageFileFactory.getPath(this);
        String installedTypefaceVersion = ImageFileFactory.getSize(this);
        String systemTypefaceVersion = ImageFileFactory.getStatus();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setPositiveButton(MainStrings.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Label strings and values alternate: label, status, label, downloadPath, label,
        // installedTypefaceVersion, label, systemTypefaceVersion. insert(0, …) on the empty
        // builder acts the same as append.
        String messageBuilder =
                new StringBuilder().insert(0, MainStrings.decode("")).append(status)
                        .append(MainStrings.decode("")).append(downloadPath)
                        .append(MainStrings.decode(""))
                        .append(installedTypefaceVersion)
                        .append(MainStrings.decode(""))
                        .append(systemTypefaceVersion)
                        .toString();
        dialog.setMessage(messageBuilder);
        dialog.show();
    }

    /**
     * Launches ScanActivity with 18 extras: 17 booleans (14 true, 3 false) and one int of 0.
     */
    public void startScanActivity() {
        Intent intent = new Intent(this, ScanActivity.class);

        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), 0);
        intent.putExtra(MainStrings.decode(""), true);



        // Request code 777 is the one onActivityResult checks.
        this.startActivityForResult(intent, 777);
    }

    /**
     * Launches BackgroundScanActivity with 22 boolean extras, 15 true and 7 false, in three
     * groups.
     */
    public void startBackgroundScanActivity() {
        Intent intent = new Intent(this, BackgroundScanActivity.class);

        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);

        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), false);

        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);

        // Same request code 777 as the other launches, so all three share the result handling
        // below.
        this.startActivityForResult(intent, 777);
    }

    /**
     * Launches UiScanActivity with 13 extras: 12 booleans (8 true, 4 false) and one int of 0.
     */
    public void startUiScanActivity() {
        Intent intent = new Intent(this, UiScanActivity.class);

        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), false);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), true);
        intent.putExtra(MainStrings.decode(""), 0);
        intent.putExtra(MainStrings.decode(""), true);

        this.startActivityForResult(intent, 777);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(null, MainStrings.decode("") + resultCode);
        if (requestCode == 777) {
            if (resultCode == 1210 || resultCode == 1200) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through getResourceId, like the buttons below.
        setContentView(getResourceId(MainStrings.decode(""), MainStrings.decode("")));
        // Both static flags are set to true here, and nothing in this class sets them back.
        CoreState.active = true;
        ScanFlags.running = true;

        // Because the filter declares a data scheme, a broadcast matches only if its action is one
        // of the four and its data URI uses that scheme.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainStrings.decode(""));
        intentFilter.addAction(MainStrings.decode(""));
        intentFilter.addAction(MainStrings.decode(""));
        intentFilter.addAction(MainStrings.decode(""));
        intentFilter.addDataScheme(MainStrings.decode(""));
        // Registered here and unregistered in onDestroy.
        scanReceiver = new ScanReceiver(true);
        registerReceiver(scanReceiver, intentFilter);

        IntentFilter codeResultFilter = new IntentFilter();
        // The action is this package's name plus a suffix, so it matches only broadcasts built
        // with this package's name.
        codeResultFilter.addAction(new StringBuilder().insert(0, getPackageName()).append(MainStrings.decode("")).toString());
        codeReceiver = new CodeReceiver();
        registerReceiver(codeReceiver, codeResultFilter);

        // The listener is set statically on the activity class, and the anonymous object keeps a
        // reference to this MainActivity.
        BackgroundScanActivity.registerBackgroundListener(new ScanResultListener() {

            @Override
            public void onResult(ArrayList resultList) {
                // The initial map is replaced on each pass, so an empty list shows no toast. Each
                // element is cast to Map, so a non-Map element throws ClassCastException.
                Map<String, String> result = new HashMap<>();
                for(int idx = 0; idx < resultList.size(); idx++) {
                    result = (Map) resultList.get(idx);
                    // Keys come from ToastStrings here, while the ScanActivity listener below
                    // reads its keys from MainStrings and DisplayMode.
                    String code = result.get(ToastStrings.decode(""));
                    String message = result.get(ToastStrings.decode(""));
                    Toast.makeText(getApplicationContext(), new StringBuilder()
                            .insert(0, ToastStrings.decode(""))
                                        .append(code).append(ToastStrings.decode(""))
                                        .append(message).toString()
                                , Toast.LENGTH_SHORT).show();
                }
            }
        });

        ScanActivity.registerScanListener(new ScanResultListener() {
            @Override
            public void onResult(ArrayList resultlist) {
                // Same per-result toast loop as the background listener, with its own keys and
                // labels.
                Map<String, String> result = new HashMap<String, String>();

                for(int index = 0; index < resultlist.size(); index ++) {
                    result = (Map) resultlist.get(index);
                    String code = result.get(MainStrings.decode(""));
                    String message = result.get(DisplayMode.decode(""));
                    Toast.makeText(getApplicationContext(), new StringBuilder()
                                        .insert(0, MainStrings.decode(""))
                                        .append(code)
                                        .append(DisplayMode.decode(""))
                                        .append(message).toString(), Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Every button is found by resource name, so a renamed layout id makes findViewById return
        // null and setOnClickListener throw.
        Button restartAppButton = findViewById(getResourceId(MainStrings.decode(""), MainStrings.decode("")));
        restartAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing has to happen first, because restartApp exits the process and never
                // returns.
                clearCacheDir();
                restartApp();
            }
        });

        // Despite its name, this button starts ScanActivity.
        Button backgroundButton = findViewById(getResourceId(MainStrings.decode(""), MainStrings.decode("")));
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanActivity();
            }
        });

        // Despite its name, this button starts BackgroundScanActivity.
        Button surfaceButton = findViewById(getResourceId(MainStrings.decode(""), MainStrings.decode("")));
        surfaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBackgroundScanActivity();
            }
        });

        Button uiScanButton = findViewById(getResourceId(MainStrings.decode(""), MainStrings.decode("")));
        uiScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startUiScanActivity();
            }
        });

        Button appInfoButton = findViewById(getResourceId(MainStrings.decode(""), MainStrings.decode("")));
        appInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppInfo();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The system service is fetched by a name string and cast to NotificationManager, then two
        // notifications are cancelled by id.
        NotificationManager notificationManager = (NotificationManager) getSystemService(MainStrings.decode(""));
        notificationManager.cancel(12345);
        notificationManager.cancel(123456);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is swallowed so the second unregister and the toast still run.
        try {
            unregisterReceiver(scanReceiver);
        } catch (IllegalArgumentException e) {
        }

        try {
            unregisterReceiver(codeReceiver);
        } catch (IllegalArgumentException e) {}
        // The toast is shown with this activity as its context while it is being destroyed.
        Toast.makeText(this, MainStrings.decode(""), Toast.LENGTH_SHORT).show();

        finish();
    }

}
