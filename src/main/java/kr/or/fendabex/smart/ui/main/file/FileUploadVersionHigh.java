/*
 * Serves a WebView file input by opening a system chooser and returning the picked item to the
 * page. showFileChooser stores the page's Uri[] callback and builds a chooser that lists openable
 * files of any type, plus a camera capture that writes to a FileProvider Uri. The outcome returns
 * through uploadFileResult2 with the chosen Uri, or the camera Uri when no data Uri comes back, or
 * through uploadFailResult2 with null. setActivity must be called before a chooser opens, and each
 * callback is cleared after it is answered.
 */
package kr.or.fendabex.smart.ui.main.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;

import util.Logger;
import util.FileUtils;

import java.io.File;

import kr.or.fendabex.smart.ui.main.MainActivity;

import callback.FileUploadCallback;

public class FileUploadVersionHigh implements FileUploadCallback {

    private MainActivity activity;
    private ValueCallback<Uri> singleFilePathCallback;
    private ValueCallback<Uri[]> filePathCallback;

    private String cameraPhotoPath;
    /**
     * Kept between opening the chooser and the result, because a camera capture with EXTRA_OUTPUT
     * may return no data Uri.
     */
    private Uri cameraImageUri;

    private ValueCallback<Uri> getSingleFilePathCallback(){
        return singleFilePathCallback;
    }

    private void openFileChooser() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;

            // A null file ends the request as a failure, so the page's callback is answered with
            // null and no chooser opens.
            photoFile = ImageFileFactory.createImageFile();
            if (photoFile == null) {
                Logger.warn("imageChooser() 권한 승인 등의 이유로 처리가 중단됨.");
                uploadFailResult2();
                return;
            }
            // save file path
            takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);

            // set the info of captured file
            if (photoFile != null) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                cameraImageUri = FileProvider.getUriForFile(
                        activity.getApplicationContext(),
                        "kr.or.fendabex.smart.fileprovider",
                        photoFile);
                cameraPhotoPath = FileUtils.getPath(activity, cameraImageUri);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            } else {
                takePictureIntent = null;
            }
        }

        // set the file list available
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");                  // all file type

        // Select Intent
        Intent[] intentArray;
        if(takePictureIntent != null)
            intentArray = new Intent[] {takePictureIntent};
        else
            intentArray = new Intent[0];

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        try {
            // Request code 120 has to match what MainActivity checks when it passes results here.
            activity.startActivityForResult(chooserIntent, 120);
        } catch (ActivityNotFoundException e) {
            Logger.debug("-- imageChooser() Error:  " + e.getMessage());
            // With no chooser available, a canceled result is sent through the activity's own
            // result path, so a pending callback still gets an answer.
            activity.onActivityResult(120, Activity.RESULT_CANCELED, null);
        }
    }

    private ValueCallback<Uri[]> getFilePathCallback(){
        return filePathCallback;
    }

    private void clearFilePathCallback() {
        filePathCallback = null;
    }

    private void clearSingleFilePathCallback() {
        singleFilePathCallback = null;
    }

    @Override
    public void uploadFileResult2(Intent data){
        Logger.debug("++ uploadFileResult()  롤리팝 이상");
        // A missing callback means nothing is waiting for a result, so a late or repeated result
        // is dropped.
        if (getFilePathCallback() == null) return;
        //If callback is null, just return.
        Uri[] results = null;
        String fileDataString = null;
        if (data != null && !TextUtils.isEmpty(data.getDataString()))
            fileDataString = data.getDataString();   // this is the file uri
        if (fileDataString != null)
            results = new Uri[]{Uri.parse(fileDataString)};
        else
            results = new Uri[]{cameraImageUri};
        Logger.debug("++ uploadFileResult() getResultUri: " + results[0]);
        getFilePathCallback().onReceiveValue(results);
        clearFilePathCallback();
    }

    @Override
    public void uploadFailResult2(){
        Logger.debug("++ uploadFailResult() Result_CANCEL 경우");
        // Both callbacks receive null so the web page's file input can be used again after a
        // cancel.
        if (getFilePathCallback() != null)
            getFilePathCallback().onReceiveValue(null);

        if (getSingleFilePathCallback() != null)
            getSingleFilePathCallback().onReceiveValue(null);
        clearSingleFilePathCallback();
        clearFilePathCallback();
    }
    @Override
    public void setActivity(MainActivity ma) {
        activity = ma;
    }

    @Override
    public void onShowFileChooser(ValueCallback<?> filePathCallback, String fileChooserParams) {
        // The cast is unchecked, and the fileChooserParams string is not used.
        showFileChooser((ValueCallback<Uri[]>)filePathCallback);
    }

    /**
     * Show Dialog to choose the file
     *
     */
    public void showFileChooser(ValueCallback<Uri[]> uploadMsg) {
        // Replaces any earlier callback without answering it, so only the latest request gets a
        // result.
        this.filePathCallback = uploadMsg;
        openFileChooser();
    }

}
