package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.MultiSignDataContext;
import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.crypto.ks.KSCertificate;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.asm.utility.Base64URLHelper;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;
import com.samsung.android.authfw.pass.sdk.PassCertificateException;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.crypto.Mac;

public class SPassActivity extends ASMSuperProcessorActivity implements View.OnClickListener {

	private SpassDesign mSpassDesign;
	private String mResultText;
	private PassService mPassService;
	private int mVerifyType;
	private AdditionalInfoContext mAdditionalInfoContext;

	public String AUTH_TOKEN;

	static Mac mac;
	byte[] encryptedMessage;
	byte[] mWrappedData;

	private String USE_AUTHENTICATOR;
	private View mIrisView;
	public static String[] SIGN_DATA_LIST;
	public static ResponseMultiSignDataContext[] SIGN_DATA_MULTI;
	public static String SIGN_DATA;
	public static String CERTIFICATE;

	private void sBind()
	{
		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

		if(USE_AUTHENTICATOR.equals("Fingerprint"))
		{
			if (mSpassDesign.getIsSystemUI())
				mPassService.bind(getAuthenticateArgs(), getBindListener());
			else
				mPassService.bind(getBindListener(), mWrappedData);
		}
		else if(USE_AUTHENTICATOR.equals("Iris"))
		{
			if(mWrappedData != null)
			{
				OnePassLogger.i("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode("") + Base64.encodeToString(mWrappedData, 0));
			}
			else {
				OnePassLogger.e("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));
				onSPassError(1004);
			}
			mPassService.bind(getBindListener(), mWrappedData);
		}

		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));
	}

	private void sUnBind()
	{
		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));
		mResultText += TokenInfoReader.decode("");
		mResultText += FidoConstants.decode("") + getAuthenticateArgs().toString() + TokenInfoReader.decode("");

		if(USE_AUTHENTICATOR.equals("Fingerprint"))
		{
			if (mSpassDesign.getIsSystemUI())
				mPassService.unbind(getAuthenticateArgs(), getUnbindListener());
			else
				mPassService.unbind(getUnbindListener(), mWrappedData);
		}
		else if(USE_AUTHENTICATOR.equals("Iris"))
		{
			if(mWrappedData != null)
			{
				OnePassLogger.i("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode("") + Base64.encodeToString(mWrappedData, 0));
			}
			else {
				OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));
				onSPassError(1004);
			}

			mPassService.unbind(getUnbindListener(), mWrappedData);

			OnePassLogger.d("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));
		}
	}

	private boolean setCertificateInfo() {

		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

		AdditionalCertInfoContext additionalCertInfoContext = getSpecifiedCertInfo();
		X509Certificate x509Certificate = null;

		if (additionalCertInfoContext != null) {

			String certInfo = additionalCertInfoContext.getCertificate();
			if (certInfo != null && !certInfo.isEmpty())
				x509Certificate = convertToX509Certificate(certInfo);
		}

		if (x509Certificate == null) {

			OnePassLogger.w("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			View validPeriodIcon = findViewById(getResourceId(TokenInfoReader.decode(""), FidoConstants.decode("")));
			if (validPeriodIcon != null)
				validPeriodIcon.setVisibility(View.GONE);

			OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			return false;
		}

		SCertificate sCertificate = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, x509Certificate.getSubjectDN().getName());
		if (sCertificate == null || sCertificate.getCertificate() == null) {

			OnePassLogger.w("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			View validPeriodIcon = findViewById(getResourceId(TokenInfoReader.decode(""), FidoConstants.decode("")));
			if (validPeriodIcon != null)
				validPeriodIcon.setVisibility(View.GONE);

			OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			return false;
		}

		try {

			x509Certificate = sCertificate.getCertificate();

			KSCertificate ksCertificate = new KSCertificate(x509Certificate.getEncoded(), "");

			String issuerName = ksCertificate.getIssuerName();
			String subjectName = ksCertificate.getSubjectName();
			String policy = ksCertificate.getPolicy();

			Date expiryDate = x509Certificate.getNotAfter();
			String validDate = new SimpleDateFormat(TokenInfoReader.decode(""))
					.format(expiryDate);

			ImageView imgValidPeriodIcon = (ImageView) findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));
			TextView tvCertInfoSubject = (TextView) findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));
			TextView tvCertInfoIssuer = (TextView) findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));
			TextView tvCertInfoExpiry = (TextView) findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));
			TextView tvCertInfoPolicy = (TextView) findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));

			if (tvCertInfoSubject != null)
				tvCertInfoSubject.setText(subjectName);
			if (tvCertInfoIssuer != null)
				tvCertInfoIssuer.setText(issuerName);
			if (tvCertInfoExpiry != null)
				tvCertInfoExpiry.setText(validDate);
			if (tvCertInfoPolicy != null)
				tvCertInfoPolicy.setText(policy);
			if (imgValidPeriodIcon != null) {

				// pick the validity icon from the certificate's expiry state
				int blockTime = ksCertificate.isExpiredTime();

				if (blockTime > 0) {

					TextView tvValidPeriodText = (TextView)findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));
					String noti = tvValidPeriodText.getText().toString();
					int resId = getResourceId(FidoConstants.decode(""), tvValidPeriodText.getText().toString());
					imgValidPeriodIcon.setBackgroundResource(resId);
				}
				else if(blockTime == 0) {

					TextView tvValidPeriodText = (TextView)findViewById(getResourceId(TokenInfoReader.decode(""), FidoConstants.decode("")));
					if (tvValidPeriodText != null) {

						int resId = getResourceId(TokenInfoReader.decode(""), tvValidPeriodText.getText().toString());
						imgValidPeriodIcon.setBackgroundResource(resId);
					}
				}
				else if (blockTime < 0) {

					TextView tvValidPeriodText = (TextView)findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));
					if (tvValidPeriodText != null) {

						int resId = getResourceId(FidoConstants.decode(""), tvValidPeriodText.getText().toString());
						imgValidPeriodIcon.setBackgroundResource(resId);
					}
				}
			}
		}
		catch (Exception e) {

			OnePassLogger.e("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode("") + e.getMessage());
			OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			return false;
		}

		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

		return true;
	}

	private void setIrisPreviewHeight(int height) {
		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));
		OnePassLogger.i("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode("") + height);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		ViewGroup.LayoutParams irisViewLayoutParams = mIrisView.getLayoutParams();
		irisViewLayoutParams.width = displayMetrics.widthPixels;
		irisViewLayoutParams.height = height;
		mIrisView.setLayoutParams(irisViewLayoutParams);
		mIrisView.invalidate();

		ViewParent temp = mIrisView.getParent();
		if (temp != null) {

			View iris_view_parent_layout = (View)temp;
			OnePassLogger.i("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode("") + iris_view_parent_layout.getClass().getName());
			iris_view_parent_layout.invalidate();
		}

		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));
	}

	private void setLightNavigationBar()
	{
		View decorView = getWindow().getDecorView();

		if (Build.VERSION.SDK_INT >= 27)
		{
			if (OPUIDesign.getInstance().getLightStatusBar())
				decorView.setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			else
				decorView.setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
	}

	private void sign()
	{
		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));
		mResultText = mResultText + TokenInfoReader.decode("");

		AdditionalCertInfoContext additionalCertInfo = getSpecifiedCertInfo();

		if (additionalCertInfo == null) {

			OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));

			onSPassError(1011);

			OnePassLogger.d("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));

			return;
		}

		String certificate = additionalCertInfo.getCertificate();
		if (certificate == null) {

			onSPassError(1011);

			return;
		}

		CERTIFICATE = certificate;
		if (mAdditionalInfoContext.getTransaction() != null) {

			OnePassLogger.d("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));

			byte[] _tran = Base64URLHelper.decode(mAdditionalInfoContext.getTransaction());
			try
			{

				byte[] tran = mPassService.p7Sign(_tran, convertToX509Certificate(certificate));
				if(tran != null)
				{
					SIGN_DATA = getSignatureToString(tran);

					OnePassLogger.i("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode("") + SIGN_DATA);
				}
				else
				{
					mResultText = mResultText + FidoConstants.decode("");
					onSPassError(1010);
					return;
				}
			}
			catch (PassCertificateException pe) {

				OnePassLogger.e("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode("") + pe.getMessage());

				onSPassError(1010);

				return;
			}
		} else if(mAdditionalInfoContext.getTransactionList() != null)
		{
			OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			SIGN_DATA_LIST = new String[mAdditionalInfoContext.getTransactionList().length];
			int index = 0;
			for(String tranData : mAdditionalInfoContext.getTransactionList())
			{
				byte[] _tran = Base64URLHelper.decode(tranData);
				try{
					byte[] tran = mPassService.p7Sign(_tran, convertToX509Certificate(certificate));
					if(tran != null)
					{
						SIGN_DATA_LIST[index++] = getSignatureToString(tran);
					}
					else
					{
						mResultText = mResultText + TokenInfoReader.decode("");
						onSPassError(1010);
						return;
					}
				}
				catch (PassCertificateException pe) {

					OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode("") + pe.getMessage());

					onSPassError(1010);

					return;
				}
			}
		} else {

			if (mAdditionalInfoContext.getMultiSignData() != null && mAdditionalInfoContext.getMultiSignData().length > 0) {

				OnePassLogger.d("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));

				MultiSignDataContext[] multiSignDatas = mAdditionalInfoContext.getMultiSignData();
				SIGN_DATA_MULTI = new ResponseMultiSignDataContext[multiSignDatas.length];
				byte[] tran = null;
				int index = 0;
				for (MultiSignDataContext multiSignData : multiSignDatas) {

					String signType = multiSignData.getSignType();
					OnePassLogger.i("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode("") + signType);

					try {

						if ("".equals(signType)) {

							byte[] _tran = multiSignData.getTranDataToByte();
							tran = mPassService.sign(_tran);
						} else if ("".equals(signType)) {

							if ("".equalsIgnoreCase(signType)) {

								OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));
							} else {

								byte[] _tran = multiSignData.getTranDataToByte();
								tran = mPassService.p7Sign(_tran, convertToX509Certificate(certificate));
							}
						}
					}
					catch (PassCertificateException pe) {

						OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode("") + pe.getMessage());

						onSPassError(1010);

						return;
					}
					catch (SignatureException e) {

						OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode("") + e.getMessage());

						onSPassError(1010);

						return;

					}

					ResponseMultiSignDataContext responseMultiSignData = new ResponseMultiSignDataContext();
					responseMultiSignData.setSignReqId(multiSignData.getSignReqId());
					responseMultiSignData.setSignType(multiSignData.getSignType());
					responseMultiSignData.setSignedData(Base64.encodeToString(tran, Base64.NO_WRAP));

					SIGN_DATA_MULTI[index++] = responseMultiSignData;
				}
			} else {

				OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));
				onSPassError(1027);

				OnePassLogger.d("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));

				return;
			}
		}

		mResultText = mResultText + FidoConstants.decode("");

		Intent outIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("resultCode", 0);

		try
		{
			encryptedMessage = mac
					.doFinal("secret message12".getBytes());
		}catch(Exception e)
		{
			OnePassLogger.e("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode("") + e.getMessage());

			onSPassError(1007);

			OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			return;
		}

		dismissLodingView();

		bundle.putByteArray(TokenInfoReader.decode(""),encryptedMessage);
		bundle.putString(FidoConstants.decode(""), AUTH_TOKEN);
		outIntent.putExtra("data", bundle);

		if (mVerifyType == 1) {
			setResult(ASMProcessorActivity.DIALOG_RESULT,
					outIntent);
		} else if (mVerifyType == 2) {
			setResult(ASMProcessorActivity.DIALOG_RESULT,
					outIntent);
		}

		doFinish(outIntent);

		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

	}

}
