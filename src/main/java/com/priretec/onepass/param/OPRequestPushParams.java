/*
 * Holds the inputs of a push request: an Android Context, a topsUrl, a push ID and a result
 * callback. Unlike the other parameter classes here it does not extend OPRequestBaseParams. It has
 * no setters, so values reach it only through the nested Builder, whose build rejects the request
 * when any of the four is missing. release clears the stored Context; after that getContext
 * returns null while the other values remain readable.
 */
package com.priretec.onepass.param;

import android.content.Context;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.error.OPInvalidParameterException;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.uaf.metadata.Registry;
import com.priretec.onepass.fido.uaf.protocol.AAIDList;

/**
 * 푸시 요청에 필요한 파라미터를 전송하기 위한 데이터 클래스.
 */
public class OPRequestPushParams {
    private Context context;

    private String topsUrl;

    private String pushId;

    private OnePassManager.ResponseCallback responseCallback;


    public Context getContext() {
        return this.context;
    }

    public String getPushID() {
        return pushId;
    }

    public OnePassManager.ResponseCallback getResponseCallback() {
        return responseCallback;
    }

    public String getTopsUrl() {
        return topsUrl;
    }

    /**
     * Drops only the Context reference. The URL, push ID and callback are kept, and getContext
     * returns null from then on.
     */
    public void release() {
        context = null;
    }

    /**
     * Describes all four fields, with a quote after each string value. The Context is printed
     * through its own toString, or as null after release.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(AAIDList.decode("")).append(this.pushId).append('\'');
        sb.append(CustomDataBuilder.decode("")).append(this.context);
        sb.append(AAIDList.decode("")).append(this.topsUrl).append('\'');
        sb.append(CustomDataBuilder.decode("")).append(this.responseCallback);
        sb.append('}');
        return sb.toString();
    }

    public static final class Builder {
        private String pushId;
        private Context context;
        private String topsUrl;
        private OnePassManager.ResponseCallback responseCallback;

        public OPRequestPushParams build() throws
                OPInvalidParameterException {
            ///////////////////////////////////////////////////////////////////////
            // Check Params
            ///////////////////////////////////////////////////////////////////////
            if (this.responseCallback == null) {
                // Checks run callback, topsUrl, pushId, then context, and only the first failure
                // is thrown. A builder with just a context set fails on the callback.
                throw new OPInvalidParameterException(
                        RaonResultCode.unscramble(""));
            }

            if (OPByteUtils.isEmpty(this.topsUrl)) {
                throw new OPInvalidParameterException(
                        Registry.decodeXor(""));
            }

            if (OPByteUtils.isEmpty(this.pushId)) {
                throw new OPInvalidParameterException(
                        RaonResultCode.unscramble(""));
            }

            // The Context is validated last, so a null Context is reported only once the three
            // other values pass.
            if (this.context == null) {
                throw new OPInvalidParameterException(
                        Registry.decodeXor(""));
            }
            ///////////////////////////////////////////////////////////////////////

            final OPRequestPushParams params = new OPRequestPushParams();
            // The Context is stored exactly as the caller passed it and is held until release is
            // called.
            params.context = this.context;
            params.topsUrl = this.topsUrl;
            params.responseCallback = this.responseCallback;
            params.pushId = this.pushId;

            return params;
        }

        /**
         * context를 설정한다.
         *
         * @param context
         * @return
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setPushID(String pushId) {
            this.pushId = pushId;
            return this;
        }

        public Builder setResponseCallback(OnePassManager.ResponseCallback responseCallback) {
            this.responseCallback = responseCallback;
            return this;
        }

        public Builder setTopsUrl(String topsUrl) {
            this.topsUrl = topsUrl;
            return this;
        }
    }
}
