/*
 * Shows text handed over in the launch intent and reports the outcome through a ResultReceiver.
 * The text arrives either as one Base64URL string or as an array of Base64URL chunks. It is
 * decoded to bytes, turned into a string, then URL-decoded and re-split. Each exit goes through
 * sendResult with an int code: 101200 for the matching button, 209003 for the other, 206069 when
 * no text could be produced. The back key is ignored.
 */
package com.priretec.onepass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.processor.RegReq;
import com.priretec.onepass.common.util.OPBase64URLHelper;

import java.net.URLDecoder;

public class OPPlainViewActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "";
    private ResultReceiver resultReceiver = null;
    /**
     * Read from the intent in onCreate, with 0 as the default.
     */
    private int requestCode = 0;

    /**
     * The single string takes priority over the array. Null is returned on a conversion exception
     * in either path, or when neither extra is present.
     */
    private String readEncodedData(){
        OnePassLogger.d("", RegReq.xorDecode(""), RaonResultCode.unscramble(""));

        String baseString = null;
        Intent intent =  getIntent();
        String encoded = intent.getStringExtra("");
        String[] encodedArray = intent.getStringArrayExtra("");
        String encoding = intent.getStringExtra(RegReq.xorDecode(""));

        if(encoded != null){
            byte[] decoded  = OPBase64URLHelper.decodeUrlString(encoded);
            try {
                baseString = urlDecode(new String(decoded, ""), encoding);
            } catch (Exception e) {
                OnePassLogger.e("", RaonResultCode.unscramble(""), RegReq.xorDecode("") + e.getMessage());
                OnePassLogger.d("", RaonResultCode.unscramble(""), RegReq.xorDecode(""));
                return null;
            }
        }else{
            if(encodedArray != null){
                baseString = "";
                try{
                    // Each chunk is decoded on its own and followed by a separator, including the
                    // last one. Two chunks A and B give A, sep, B, sep, and the joined text is
                    // URL-decoded only once.
                    for(int i=0;i<encodedArray.length;i++) {
                        byte[] decoded = OPBase64URLHelper.decodeUrlString(encodedArray[i]);
                        baseString += new String(decoded, "") + RaonResultCode.unscramble("");
                    }

                    baseString = urlDecode(baseString, encoding);

                }catch (Exception e){
                    OnePassLogger.e("", RegReq.xorDecode(""), RaonResultCode.unscramble("") + e.getMessage());
                    baseString = null;
                }
            }else{
                OnePassLogger.w("", RegReq.xorDecode(""), RaonResultCode.unscramble(""));
            }
        }

        OnePassLogger.d("", RegReq.xorDecode(""), RaonResultCode.unscramble(""));
        return baseString;
    }

    /**
     * URL-decodes with the given charset name, then splits on one string and rejoins with another,
     * appending it after every piece including the last. String.split drops trailing empty pieces,
     * so a run of separators at the end collapses. On an exception it logs the details and returns
     * what was built so far, which is empty if decoding itself failed.
     */
    private String urlDecode(String input, String encoding) {
        OnePassLogger.d("", RaonResultCode.unscramble(""), RegReq.xorDecode(""));

        String ret = "";
        try {
            String urlDecoded = URLDecoder.decode(input, encoding);
            for (String str : urlDecoded.split(RaonResultCode.unscramble(""))) {
                ret += str + RegReq.xorDecode("");
            }
        } catch(Exception e){
            OnePassLogger.e("", RaonResultCode.unscramble(""), RegReq.xorDecode("") + e.getMessage());
            OnePassLogger.e("", RaonResultCode.unscramble(""), RegReq.xorDecode("") + encoding);
            OnePassLogger.e("", RaonResultCode.unscramble(""), RegReq.xorDecode("") + input);
        }

        OnePassLogger.d("", RaonResultCode.unscramble(""), RegReq.xorDecode(""));
        return ret;
    }

    /**
     * The code and message travel in the Bundle and are always sent with RESULT_OK, so the
     * receiver tells outcomes apart by the int code. The activity finishes right after sending.
     */
    private void sendResult(int ret, String msg){
        OnePassLogger.d("", RegReq.xorDecode(""), RaonResultCode.unscramble(""));
        OnePassLogger.i("", RegReq.xorDecode(""), RaonResultCode.unscramble("") + ret);
        OnePassLogger.i("", RegReq.xorDecode(""), RaonResultCode.unscramble("") + msg);

        Bundle bundle = new Bundle();
        bundle.putInt("", ret);
        bundle.putString(RegReq.xorDecode(""), msg);

        Message msg1 = new Message();
        msg1.setData(bundle);
        msg1.what = requestCode;
        resultReceiver.send(Activity.RESULT_OK, bundle);

        finish();

        OnePassLogger.d("", RaonResultCode.unscramble(""), RegReq.xorDecode(""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d("", RaonResultCode.unscramble(""), RegReq.xorDecode(""));

        // The layout and each view are looked up by resource name at runtime.
        setContentView(RaonUtil.getResourceId(RaonResultCode.unscramble(""), RegReq.xorDecode(""), this));

        Intent intent = getIntent();
        requestCode = intent.getIntExtra(RaonResultCode.unscramble(""), 0);
        // sendResult sends through this receiver, so the intent has to carry it.
        resultReceiver = intent.getParcelableExtra(RegReq.xorDecode(""));

        TextView textView = (TextView)findViewById(RaonUtil.getResourceId(RaonResultCode.unscramble(""),RegReq.xorDecode(""), this));
        // Lets long text scroll inside the TextView.
        textView.setMovementMethod(new ScrollingMovementMethod());
        Button btnClose = (Button)findViewById(RaonUtil.getResourceId(RaonResultCode.unscramble(""),RegReq.xorDecode(""), this));
        btnClose.setOnClickListener(this);
        Button btnCancel = (Button)findViewById(RaonUtil.getResourceId(RaonResultCode.unscramble(""),RegReq.xorDecode(""), this));
        // Both buttons use this activity as their listener; onClick tells them apart by id.
        btnCancel.setOnClickListener(this);

        String baseString = readEncodedData();

        // Null (no extra or a decoding error) and empty text both end the screen immediately with
        // 206069, before anything is shown.
        if(baseString == null || baseString.isEmpty()){
            sendResult(206069,  RaonResultCode.unscramble(""));
        }else {
            textView.setText(baseString);
        }

        OnePassLogger.d("", RegReq.xorDecode(""), RaonResultCode.unscramble(""));
    }

    /**
     * Empty on purpose: the back key does nothing, so the screen closes only through a button or a
     * failed load.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        OnePassLogger.i("", RegReq.xorDecode(""), RaonResultCode.unscramble("") + viewId);
        // Only the view whose id matches this lookup yields 101200; any other view, including the
        // second button, reports 209003.
        if(viewId == RaonUtil.getResourceId(RegReq.xorDecode(""), RaonResultCode.unscramble(""), this)) {
            sendResult(101200,  RegReq.xorDecode(""));
        }else{
            sendResult(209003,  RaonResultCode.unscramble(""));
        }
    }
}
