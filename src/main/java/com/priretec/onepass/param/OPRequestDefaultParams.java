/*
 * Collects the parameters for a server request identified by site, service and service transaction
 * IDs, and checks them before use. The nested Builder accumulates values through chained setters,
 * each returning the same builder. build then logs the builder's toString output, rejects the
 * request if a required value is absent, and copies every builder field onto a new instance whose
 * inherited getters expose them. Fields this builder has no setter for, such as trId, aaids and
 * the token fields, stay null in the result.
 */
package com.priretec.onepass.param;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.callback.OPAsmListUIListener;
import com.priretec.onepass.common.error.OPInvalidParameterException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.client.asm.protocol.StatusCode;
import com.priretec.onepass.fido.uaf.application.UAFDefine;

import java.util.Arrays;

/**
 * 요청에 필요한 파라미터를 전달하는 클래스이다. {@link OPRequestDefaultParams.Builder}를 통해 생성하도록 한다.
 */
public class OPRequestDefaultParams extends OPRequestBaseParams {

    /**
     * {@link OPRequestDefaultParams}를 생성하는 builder.
     *
     */
    public static final class Builder {
        /**
         * Builder fields left unset keep their Java defaults: null for references, false for
         * enableCustomView and 0 for loadingViewResId, which equals LoadingViewType.DEFAULT.
         */
        protected String verifyType;
        protected boolean enableCustomView = false;
        protected String svcId;
        protected String svcTranId;
        protected int loadingViewResId;
        protected String tranData;
        protected String topsUrl;
        protected String[] localAaidAllowedList = null;
        protected String userId;
        protected String siteId;
        protected OPAsmListUIListener asmListUIListener = null;
        protected OnePassManager.ResponseCallback responseCallback;

        public OPRequestDefaultParams build() throws
                OPInvalidParameterException {
            // Logging happens before any check, so a rejected builder is still written to the log
            // in full.
            OnePassLogger.i(StatusCode.xorDecode(""),
                    UAFDefine.xorChars(""),
                    this.toString());

            ///////////////////////////////////////////////////////////////////////
            // Check Params
            ///////////////////////////////////////////////////////////////////////
            if (this.responseCallback == null) {
                // The callback is checked first, then topsUrl, siteId, svcId and svcTranId in that
                // order. Only the first failure is thrown, so a builder missing both siteId and
                // svcTranId reports siteId.
                throw new OPInvalidParameterException(
                        StatusCode.xorDecode(""));
            }

            // OPByteUtils.isEmpty decides emptiness for the four string checks. tranData, userId,
            // verifyType, the AAID list and the list UI listener are never checked and may stay
            // unset.
            if (OPByteUtils.isEmpty(this.topsUrl)) {
                throw new OPInvalidParameterException(
                        UAFDefine.xorChars(""));
            }

            if (OPByteUtils.isEmpty(this.siteId)) {
                throw new OPInvalidParameterException(
                        StatusCode.xorDecode(""));
            }

            if (OPByteUtils.isEmpty(this.svcId)) {
                throw new OPInvalidParameterException(
                        UAFDefine.xorChars(""));
            }

            if (OPByteUtils.isEmpty(this.svcTranId)) {
                throw new OPInvalidParameterException(
                        StatusCode.xorDecode(""));
            }
            ///////////////////////////////////////////////////////////////////////

            final OPRequestDefaultParams params = new OPRequestDefaultParams();
            params.enableCustomView = this.enableCustomView;
            params.svcId = this.svcId;
            params.responseCallback = this.responseCallback;
            params.siteId = this.siteId;
            params.loadingViewResId = this.loadingViewResId;
            params.svcTranId = this.svcTranId;
            params.tranData = this.tranData;
            params.topsUrl = this.topsUrl;
            params.verifyType = this.verifyType;
            // The array reference is stored as is, so the caller's later edits to that array show
            // through getLocalAaidAllowedList.
            params.localAaidAllowedList = this.localAaidAllowedList;
            params.asmListUIListener = this.asmListUIListener;
            params.userId = userId;

            return params;
        }

        public Builder setAsmListUIListener(OPAsmListUIListener asmListUIListener){
            this.asmListUIListener = asmListUIListener;
            return this;
        }

        /**
         * 커스텀 뷰를 사용할 것인지 설정한다. 기본값은 사용하지 않는다. {@code false}
         *
         * @param enableCustomView
         * @return
         */
        public Builder setEnableCustomView(boolean enableCustomView) {
            this.enableCustomView = enableCustomView;
            return this;
        }

        /**
         * 로딩 뷰를 설정한다. 기본값은 {@link LoadingViewType#DEFAULT}이다.
         *
         * @param loadingViewResId
         * @return builder
         * @see LoadingViewType
         */
        public Builder setLoadingViewResId(int loadingViewResId) {
            // Negative values select LoadingViewType.TRANSLUCENT (-2) or TRANSPARENT (-1). No
            // range check is made, so any int passes through to getLoadingViewResId.
            this.loadingViewResId = loadingViewResId;
            return this;
        }

        /**
         * A null list is accepted and is also the default.
         */
        public Builder setLocalAaidAllowedList(String[] localAaidAllowedList) {
            this.localAaidAllowedList = localAaidAllowedList;
            return this;
        }

        /**
         * 결과를 처리할 함수를 설정한다.
         *
         * @param responseCallback
         * @return builder
         */
        public Builder setResponseCallback(OnePassManager.ResponseCallback responseCallback) {
            this.responseCallback = responseCallback;
            return this;
        }

        public Builder setSiteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder setSvcId(String svcId) {
            this.svcId = svcId;
            return this;
        }

        public Builder setSvcTranId(String svcTranId) {
            this.svcTranId = svcTranId;
            return this;
        }

        /**
         * Top Service Url 설정
         *
         * @param topsUrl
         * @return builder
         */
        public Builder setTopsUrl(String topsUrl) {
            this.topsUrl = topsUrl;
            return this;
        }

        /**
         * 거래 데이터를 지정한다.
         *
         * @param tranData
         * @return builder
         */
        public Builder setTranData(String tranData) {
            this.tranData = tranData;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setVerifyType(String verifyType) {
            this.verifyType = verifyType;
            return this;
        }

        /**
         * Returns one line describing every builder field, which build passes to the logger.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            // String-valued fields are followed by a quote character, while numbers, booleans,
            // arrays and objects are not. Null references print as null.
            sb.append(UAFDefine.xorChars("")).append(this.topsUrl).append('\'');
            sb.append(StatusCode.xorDecode("")).append(this.loadingViewResId);
            sb.append(UAFDefine.xorChars("")).append(this.responseCallback);
            sb.append(StatusCode.xorDecode("")).append(this.enableCustomView);
            sb.append(UAFDefine.xorChars("")).append(this.verifyType).append('\'');
            // Arrays.toString renders the list element by element, for example [a, b], or as null
            // when unset.
            sb.append(StatusCode.xorDecode("")).append(Arrays.toString(this.localAaidAllowedList));
            sb.append(UAFDefine.xorChars("")).append(this.asmListUIListener);
            sb.append(StatusCode.xorDecode("")).append(this.svcTranId).append('\'');
            sb.append(UAFDefine.xorChars("")).append(this.tranData).append('\'');
            sb.append(StatusCode.xorDecode("")).append(this.svcId).append('\'');
            sb.append(UAFDefine.xorChars("")).append(this.siteId).append('\'');
            sb.append(StatusCode.xorDecode("")).append(this.userId).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

}
