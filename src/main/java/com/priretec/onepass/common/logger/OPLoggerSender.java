/*
 * Uploads the zipped log files listed in the logger manager's zip directory to a service, or hands
 * them to a mail app. sendToServer lists the files, resets the shared counters and queues one
 * delayed message per file on sendLogHandler, which builds a multipart POST for that file and
 * enqueues it asynchronously with OkHttp. Each callback raises mRespCnt, and the callback that
 * makes it equal mFileCnt sends the sendResult message to the caller's handler. The site, service,
 * user, device and URL setters must run before sending, because the form parts and mail text read
 * those fields at that time.
 */
package com.priretec.onepass.common.logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.priretec.onepass.common.crypto.ks.KSCertificateManager;
import com.priretec.onepass.common.crypto.ks.KSCms;
import com.priretec.onepass.common.crypto.ks.KSDH;
import com.priretec.onepass.common.crypto.ks.KSHsm;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.handler.OPHandler;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import okio.Buffer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class OPLoggerSender {
	private static final String CLASS_NAME = "OPLoggerSender";
	/**
	 * Process-wide singleton, created lazily by getInstance; the manager is shared the same way
	 * and supplies the zip directory and its file list.
	 */
	private static OPLoggerSender mOpLoggerSender = null;
	private static OPLoggerManager mOpLoggerManager = null;
	
	/**
	 * Static, so the tag from the most recent getInstance call applies to every log call of the
	 * shared instance.
	 */
	private static String mTag;
	private String mSvcUrl;	//URL
	private String mPackageName;
	private String mUserId;
	private String mDeviceId; 
	private String mSiteId;
	private String mSvcId;
	private String mEmailAddress;
	private String mMailTitle;
	private String mMailContent;
	private String mIntegAuthAppId;
	
	/**
	 * Batch bookkeeping: mFileCnt is the number of files queued, mRespCnt counts callbacks of
	 * either kind, and mSuccessCnt counts accepted uploads. With 3 files, the result goes out when
	 * mRespCnt reaches 3 and is true only if mSuccessCnt is also 3.
	 */
	private int mFileCnt = 0;
	private int mSuccessCnt = 0;
	private int mRespCnt = 0;
	/**
	 * Caller's handler that receives the sendResult message; set by sendToServer or
	 * setRespHandler.
	 */
	private Handler mRespHandler = null;

	/**
	 * Runs once per queued file; the message bundle holds the file name and its full path under
	 * the zip directory, both stored by sendToServer.
	 */
	OPHandler sendLogHandler = new OPHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final String filename = msg.getData().getString(KSDH.decodeXor(""));
			final String filepath = msg.getData().getString(KSCms.decodeXor(""));
			OnePassLogger.i(mTag, CLASS_NAME, KSDH.decodeXor(""), KSCms.decodeXor("") + filename);
			OnePassLogger.i(mTag, CLASS_NAME, KSDH.decodeXor(""), KSCms.decodeXor("") + filepath);
			// A bundle and a response message are prepared for each file; the callbacks fill and
			// send them only when this file's response completes the batch, while the catch below
			// sends them at once.
			final Bundle bundle = new Bundle();

			final Message respMsg = mRespHandler.obtainMessage();
			if (mRespHandler == null) {
				OnePassLogger.e(mTag, CLASS_NAME, KSDH.decodeXor(""), KSCms.decodeXor(""));
			}

			RequestBody body = null;
			try {
				OnePassLogger.e(mTag, CLASS_NAME, KSDH.decodeXor(""), KSCms.decodeXor("") + mSiteId);
				OnePassLogger.e(mTag, CLASS_NAME, KSDH.decodeXor(""), KSCms.decodeXor("") + mSvcId);
				OnePassLogger.e(mTag, CLASS_NAME, KSDH.decodeXor(""), KSCms.decodeXor("") + mUserId);
				OnePassLogger.e(mTag, CLASS_NAME, KSDH.decodeXor(""), KSCms.decodeXor("") + mDeviceId);
				OnePassLogger.e(mTag, CLASS_NAME, KSDH.decodeXor(""), KSCms.decodeXor("") + mIntegAuthAppId);
				OnePassLogger.e(mTag, CLASS_NAME, KSDH.decodeXor(""), KSCms.decodeXor("") + mPackageName);

				// With a device id, the form carries deviceId; otherwise it carries integAuthAppId
				// in that position. Both variants attach the whole file at filepath as the logFile
				// part.
				if (mDeviceId != null) {
					body = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart("siteId", mSiteId)
							.addFormDataPart("", mSvcId)
							.addFormDataPart("userId", mUserId)
							.addFormDataPart("deviceId", mDeviceId)
							.addFormDataPart("packageName", mPackageName)
							.addFormDataPart("logFile", filename, RequestBody.create(new File(filepath), MediaType.parse(KSDH.decodeXor("")))).build();
				} else {
					body = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart("siteId", mSiteId)
							.addFormDataPart("", mSvcId)
							.addFormDataPart("userId", mUserId)
							.addFormDataPart("integAuthAppId", mIntegAuthAppId)
							.addFormDataPart("packageName", mPackageName)
							.addFormDataPart("logFile", filename, RequestBody.create(new File(filepath), MediaType.parse(KSCms.decodeXor("")))).build();
				}

				// The target is the service URL from setSvcInfo with a fixed path appended.
				Request request = new Request.Builder()
						.url(mSvcUrl + KSDH.decodeXor("")).post(body).build();

				OnePassLogger.e(mTag, CLASS_NAME, KSCms.decodeXor(""), "");
				OnePassLogger.i(mTag, CLASS_NAME, KSDH.decodeXor(""), KSCms.decodeXor("") + mSvcUrl + KSDH.decodeXor(""));
				OnePassLogger.i(mTag, CLASS_NAME, KSCms.decodeXor(""), KSDH.decodeXor("") + bodyToString(body));

				// A new client is built for each file, and its connection specs accept modern or
				// compatible TLS and also plain HTTP, so the scheme of mSvcUrl decides which is
				// used.
				OkHttpClient client = new OkHttpClient.Builder()
						.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
						.build();

				// enqueue returns immediately; the callbacks run later on OkHttp's threads, and
				// that is where the counters below are updated.
				client.newCall(request).enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						final String tag = KSCertificateManager.decodeString("");
						OnePassLogger.e(mTag, CLASS_NAME, tag, KSHsm.decodeString("") + e.getMessage());
						// A failed request still counts as a response, so the batch can complete;
						// if it is the last one, the result is false because not every file
						// succeeded.
						mRespCnt++;
						OnePassLogger.i(mTag, CLASS_NAME, tag, KSHsm.decodeString("") + mRespCnt);
						if (mRespCnt == mFileCnt) {
							OnePassLogger.i(mTag, CLASS_NAME, tag, KSHsm.decodeString(""));
							bundle.putBoolean("sendResult", false);
							respMsg.setData(bundle);
							mRespHandler.sendMessage(respMsg);
						}
						OnePassLogger.d(mTag, CLASS_NAME, tag,KSHsm.decodeString(""));
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						final String tag = KSCertificateManager.decodeString("");
						// The whole response body is read as text and parsed as JSON that is
						// expected to have a resultCode field.
						String resultMsg = response.body().string();
						OnePassLogger.i(mTag, CLASS_NAME, KSHsm.decodeString(""), resultMsg);
						mRespCnt++;
						OnePassLogger.i(mTag, CLASS_NAME, tag, KSHsm.decodeString("") + mRespCnt);
						try {
							JSONObject jsonResponse = new JSONObject(resultMsg);
							String resultCode =jsonResponse.getString("resultCode");

							// Only this expected code counts as success; any other code, or a body
							// that is not valid JSON, leaves mSuccessCnt unchanged and keeps the
							// file on disk.
							if ("" .equals(resultCode)) {
								OnePassLogger.i(mTag, CLASS_NAME, tag, KSHsm.decodeString(""));
								mSuccessCnt++;
								OnePassLogger.i(mTag, CLASS_NAME, tag, KSHsm.decodeString("") + mSuccessCnt);
								// Uploaded log files are removed locally
								File rmFile = new File(filepath);
								// Removing accepted files means a later sendToServer lists only
								// the files the server has not yet accepted.
								rmFile.delete();
								OnePassLogger.i(mTag, CLASS_NAME, tag, filepath + KSHsm.decodeString(""));
							}
						} catch (JSONException e) {
							OnePassLogger.e(mTag, CLASS_NAME, tag, KSHsm.decodeString("") + e.getMessage());
						}

						// The last response decides the batch. For example, 3 files with 2
						// successes sends false, while 3 of 3 sends true and also records success
						// in the logger manager.
						if (mRespCnt == mFileCnt) {
							OnePassLogger.i(mTag, CLASS_NAME, tag, KSHsm.decodeString(""));
							if (mSuccessCnt == mFileCnt) {
								OnePassLogger.i(mTag, CLASS_NAME, tag, KSHsm.decodeString(""));
								bundle.putBoolean("sendResult", true);
								mOpLoggerManager.setLogSendResult(true);
							} else {
								OnePassLogger.i(mTag, CLASS_NAME, tag, KSHsm.decodeString(""));
								bundle.putBoolean("sendResult", false);
							}
							respMsg.setData(bundle);
							mRespHandler.sendMessage(respMsg);
						}
						OnePassLogger.d(mTag, CLASS_NAME, tag,KSHsm.decodeString(""));
					}
				});
			} catch (Exception e) {
				// An exception while building the body or request, such as a URL that OkHttp
				// rejects, sends false for this file at once, and this file does not count toward
				// mRespCnt.
				OnePassLogger.e(mTag, CLASS_NAME, KSCms.decodeXor(""), KSDH.decodeXor("") + e.getMessage());
				bundle.putBoolean("sendResult", false);
				respMsg.setData(bundle);
				mRespHandler.sendMessage(respMsg);
			}
		}
	};

	/**
	 * Returns the shared sender, creating it and fetching the logger manager on first use; every
	 * call replaces the static tag used for logging.
	 */
	public static OPLoggerSender getInstance(String tag) {
		final String tagName = OPResultCode.decryptString("");

		OnePassLogger.d(tag, CLASS_NAME, tagName, KSHsm.decodeString(""));
		if (mOpLoggerSender == null) {
			mOpLoggerSender = new OPLoggerSender();
		}
		if (mOpLoggerManager == null) {
			mOpLoggerManager = OPLoggerManager.getInstance(tag);
		}
		mTag = tag;
		OnePassLogger.d(tag, CLASS_NAME, tagName, KSHsm.decodeString(""));
		return mOpLoggerSender;
	}

	public String getMailContent() {
		return mMailContent;
	}
	
	public String getMailTitle() {
		return mMailTitle;
	}

	/**
	 * Builds a share intent for the zip files and opens a chooser; returns true once the chooser
	 * has started, and false if any step throws.
	 */
	public boolean sendToEmail(Context context) {
		final String tagName = KSHsm.decodeString("");
		
		OnePassLogger.d(mTag, CLASS_NAME, tagName, OPResultCode.decryptString(""));
		
		try {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			String[] fileList = mOpLoggerManager.getFileList(mOpLoggerManager.getZipDirPath());
			OnePassLogger.i(mTag, CLASS_NAME, tagName, OPResultCode.decryptString("") + fileList.length);
			Intent intent = null;
			// A single file goes in as one URI extra; two or more go in as a parcelable URI list
			// under a different intent action.
			if (fileList.length < 2) {
				intent = new Intent(KSHsm.decodeString(""));
				File file = new File(mOpLoggerManager.getZipDirPath() + fileList[0]);
				// FileProvider turns the file into a content URI under an authority derived from
				// the app's package name, so the chosen app can open it through the grant flags
				// set below.
				Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + OPResultCode.decryptString(""), file);
				OnePassLogger.i(mTag, CLASS_NAME, tagName, OPResultCode.decryptString("") + uri.toString());
				intent.putExtra(KSHsm.decodeString(""), uri);
			} else {
				intent = new Intent(OPResultCode.decryptString(""));
				for (int i = 0; i < fileList.length; i++) {
					File file = new File(mOpLoggerManager.getZipDirPath() + fileList[i]);
					Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + KSHsm.decodeString(""), file);
					OnePassLogger.i(mTag, CLASS_NAME, OPResultCode.decryptString(""), KSHsm.decodeString("") + uri.toString());
					uris.add(uri);
				}
				intent.putParcelableArrayListExtra(OPResultCode.decryptString(""), uris);
			}
			intent.setType(KSHsm.decodeString(""));
			intent.setPackage(OPResultCode.decryptString(""));
			intent.putExtra(KSHsm.decodeString(""), getMailTitle());
			intent.putExtra(OPResultCode.decryptString(""), getMailContent());
			intent.putExtra(KSHsm.decodeString(""), new String[] { mEmailAddress });
			// These flags let the receiving app access the content URIs carried by the intent.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			context.startActivity(Intent.createChooser(intent, OPResultCode.decryptString("")));
			OnePassLogger.d(mTag, CLASS_NAME, tagName, OPResultCode.decryptString(""));
			return true;
		} catch (Exception e) {
			OnePassLogger.e(mTag, CLASS_NAME, KSHsm.decodeString(""), OPResultCode.decryptString("") + e.getMessage());
		}
		OnePassLogger.d(mTag, CLASS_NAME, tagName, OPResultCode.decryptString(""));
		return false;
	}

	/**
	 * Returns false when the zip directory has no files; otherwise it queues every file and
	 * returns true before any upload finishes, and the real outcome arrives later on handler.
	 */
	public boolean sendToServer(Handler handler) {
        final String tagName = KSHsm.decodeString("");

        OnePassLogger.d(mTag, CLASS_NAME, tagName, OPResultCode.decryptString(""));
		String[] fileList = mOpLoggerManager.getFileList(mOpLoggerManager.getZipDirPath());
		if (fileList == null || fileList.length <= 0) {
			OnePassLogger.i(mTag, CLASS_NAME, tagName, OPResultCode.decryptString(""));
			OnePassLogger.d(mTag, CLASS_NAME, tagName, OPResultCode.decryptString(""));
			return false;
		}
		// The counters are reset before any message is queued, so this batch's callbacks compare
		// against the new file count.
		mFileCnt = fileList.length;
		OnePassLogger.i(mTag, CLASS_NAME, tagName, OPResultCode.decryptString("") + mFileCnt);
		mSuccessCnt = 0;
		mRespCnt = 0;
		mRespHandler = handler;
		for (int i=0; i<fileList.length; i++) {
			OnePassLogger.i(mTag, CLASS_NAME, tagName, OPResultCode.decryptString("") + i + KSHsm.decodeString("") + fileList[i]);
			Bundle bundle = new Bundle();
			bundle.putString(OPResultCode.decryptString(""), fileList[i]);
			bundle.putString(KSHsm.decodeString(""), mOpLoggerManager.getZipDirPath() + fileList[i]);
			if (i == fileList.length) {
				bundle.putBoolean(OPResultCode.decryptString(""), true);
			} 
			
			// Each file is uploaded by sendLogHandler after a short delay
			Message msg = sendLogHandler.obtainMessage();
			msg.setData(bundle);
			// Each message is delayed 1000 ms from the moment it is queued, so all files are
			// handled about one second later, in queue order, on sendLogHandler.
			sendLogHandler.sendMessageDelayed(msg, 1000);
		}
		OnePassLogger.d(mTag, CLASS_NAME, tagName, OPResultCode.decryptString(""));
		return true;
	}

	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	public void setEmailAddress(String emailAddress) {
		mEmailAddress = emailAddress;
	}

	public void setIntegAuthAppId(String integAuthAppId) { mIntegAuthAppId = integAuthAppId; }

	/**
	 * Builds the mail body from title plus the site and service ids, so setSiteId and setSvcId
	 * must be called first; the values are captured now, not when the mail is sent.
	 */
	public void setMailContent(String title) {
		mMailContent = KSHsm.decodeString("") + title + OPResultCode.decryptString("") + mSiteId + KSHsm.decodeString("") + mSvcId;
	}
	
	public void setMailTitle(String title) {
		// Captures the user and device ids at call time, so setUserId and setDeviceId must be
		// called before this.
		mMailTitle = title + OPResultCode.decryptString("") + mUserId + KSHsm.decodeString("") + mDeviceId;
	}
	
	public void setRespHandler(Handler handler) {
		mRespHandler = handler;
	}

	public void setSiteId(String siteId) {
		mSiteId = siteId;
	}

	public void setSvcId(String svcId) {
		mSvcId = svcId;
	}

	/**
	 * The URL is the base that sendLogHandler appends the upload path to.
	 */
	public void setSvcInfo(String url, String packageName) {
		mSvcUrl = url;
		mPackageName = packageName;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	// Serializes the request body so it can be logged
	private String bodyToString(final RequestBody request){
		// Writes the whole multipart body, file contents included, into an in-memory buffer and
		// reads it back as UTF-8; an IOException yields a fixed fallback string.
		try {
			final RequestBody copy = request;
			final Buffer buffer = new Buffer();
			copy.writeTo(buffer);
			return buffer.readUtf8();
		}
		catch (final IOException e) {
			return OPResultCode.decryptString("");
		}
	}
}
