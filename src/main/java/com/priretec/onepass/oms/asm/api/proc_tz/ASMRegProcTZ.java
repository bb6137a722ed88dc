/*
 * Handles registration stages on top of ASMRegProc's state and helpers. The first stage parses the
 * request and looks up the authenticator by the request's index in the ASM database. A failure at
 * either step sets response code 1 and posts stage 10, which reports that code through the
 * activity.
 */
package com.priretec.onepass.oms.asm.api.proc_tz;

import android.os.Message;

import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.api.ASMRegProc;
import com.priretec.onepass.oms.asm.command.RegisterRequest;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.authdb.AuthDBHelper;

public class ASMRegProcTZ extends ASMRegProc {
	public ASMRegProcTZ(ASMProcessorActivity activity, String strRequest, AsmDbHelper asmDbHelper, AuthDBHelper defDbHelper) {
		super(activity, strRequest, asmDbHelper, defDbHelper);
	}

	@Override
	public void handleMessage(Message msg) {
		// A message with what 0 re-runs the current stage, because that stage's number is written
		// into the message before the switch.
		if (msg.what == 0)
			msg.what = mCurrentStage;

		switch (msg.what) {
			case 1 : {
				mCurrentStage = 1;
				mASMRequest = createRegisterRequest();
				if ( mASMRequest == null)
				{
					mASMResponseCode = 1;
					sendEmptyMessage(10);
					return;
				}
				// The parsed request is cast to RegisterRequest, so createRegisterRequest must
				// return that type here.
				short aID = ((RegisterRequest)mASMRequest).getAuthenticatorIndex();

				mSelectedAuthenticator = mASMDbHelper.getAuthenticatorByIndex(aID);
				if ( mSelectedAuthenticator == null)
				{
					mASMResponseCode = 1;
					sendEmptyMessage(10);
					return;
				}

				sendEmptyMessage(2);
				break;
			}

			case 2 : {
				mCurrentStage = 2;
				break;
			}

			case 3 : {
				mCurrentStage = 3;
				break;
			}

			case 4 : {
				mCurrentStage = 4;
				break;
			}

			case 5 : {
				mCurrentStage = 5;
				break;
			}

			case 10 : {
				mCurrentStage = 10;
				mActivity.returnErrorResponseFromHelper(mASMResponseCode);
				break;
			}
		}
	}
}
