/*
 * Carries the parameters for a request that works on a locally held token, identified by a token
 * key and user as well as site and service IDs. The nested Builder collects values through chained
 * setters. build checks that the callback and five string values are present, without logging
 * anything, and copies every builder field onto a new instance. The inherited getters, including
 * getTokenData and getTokenKey, expose those values. tokenData itself is optional, and trId,
 * svcTranId, tranData and aaids have no setter here and stay null.
 */
package com.priretec.onepass.param;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.callback.OPAsmListUIListener;
import com.priretec.onepass.common.error.OPInvalidParameterException;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;

import java.util.Arrays;

/**
 * 로컬 요청에 필요한 파라미터를 전달하는 클래스이다. {@link Builder}를 통해 생성하도록 한다.
 */
public class OPRequestTokenParams extends OPRequestBaseParams {

    /**
     * {@link OPRequestTokenParams}를 생성하는 builder.
     *
     */
    public static final class Builder {
        /**
         * Unset builder fields keep Java defaults: null references, false for enableCustomView and
         * 0 for loadingViewResId, the same value as LoadingViewType.DEFAULT.
         */
        protected String tokenKey;
        protected String userId;
        protected byte[] tokenData;
        protected String topsUrl;
        protected String verifyType;
        protected String svcId;
        protected int loadingViewResId;
        protected boolean enableCustomView = false;
        protected OnePassManager.ResponseCallback responseCallback;
        protected String[] localAaidAllowedList = null;
        protected String siteId;
        protected OPAsmListUIListener asmListUIListener = null;


        /**
         * Validation order is callback, topsUrl, siteId, svcId, tokenKey, then userId. Only the
         * first failure is thrown, so a builder missing both siteId and userId reports siteId.
         */
        public OPRequestTokenParams build() throws OPInvalidParameterException {
            ///////////////////////////////////////////////////////////////////////
            // Check Params
            ///////////////////////////////////////////////////////////////////////

            if (this.responseCallback == null) {
                throw new OPInvalidParameterException(
                        DisplayPNGCharacteristicsDescriptors.xorDecode(""));
            }

            if (OPByteUtils.isEmpty(this.topsUrl)) {
                throw new OPInvalidParameterException(
                        UAFDefine.xorChars(""));
            }

            if (OPByteUtils.isEmpty(this.siteId)) {
                throw new OPInvalidParameterException(
                        DisplayPNGCharacteristicsDescriptors.xorDecode(""));
            }

            if (OPByteUtils.isEmpty(this.svcId)) {
                throw new OPInvalidParameterException(
                        UAFDefine.xorChars(""));
            }

            // tokenKey is required but tokenData is not. A null or empty byte array passes build
            // and reaches getTokenData unchanged.
            if (OPByteUtils.isEmpty(this.tokenKey)) {
                throw new OPInvalidParameterException(
                        DisplayPNGCharacteristicsDescriptors.xorDecode(""));
            }

            if (OPByteUtils.isEmpty(this.userId)) {
                throw new OPInvalidParameterException(
                        UAFDefine.xorChars(""));
            }
            ///////////////////////////////////////////////////////////////////////

            final OPRequestTokenParams params = new OPRequestTokenParams();
            params.enableCustomView = this.enableCustomView;
            params.svcId = this.svcId;
            params.responseCallback = this.responseCallback;
            params.siteId = this.siteId;
            params.userId = this.userId;
            params.loadingViewResId = this.loadingViewResId;
            params.topsUrl = this.topsUrl;
            params.verifyType = this.verifyType;
            // The token byte array is stored by reference, so later writes into the caller's array
            // change what getTokenData returns.
            params.tokenData = this.tokenData;
            params.tokenKey = this.tokenKey;
            // The AAID list array is likewise shared with the caller.
            params.localAaidAllowedList = localAaidAllowedList;
            params.asmListUIListener = this.asmListUIListener;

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
            // Any int is accepted. -2 and -1 are LoadingViewType.TRANSLUCENT and TRANSPARENT, and
            // 0 is DEFAULT.
            this.loadingViewResId = loadingViewResId;
            return this;
        }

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

        /**
         * 토큰 정보를 설정한다.
         *
         * @param tokenData
         * @return builder
         */
        public Builder setTokenData(byte[] tokenData) {
            // Accepts null or an empty array, because build never checks this value.
            this.tokenData = tokenData;
            return this;
        }

        /**
         * 토큰 정보 키를 설정한다.
         *
         * @param tokenKey
         * @return builder
         */
        public Builder setTokenKey(String tokenKey) {
            // An empty key is rejected only later, when build runs.
            this.tokenKey = tokenKey;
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
         * userId is required by build for this request type, while the default request builder
         * leaves it optional.
         */
        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setVerifyType(String verifyType) {
            this.verifyType = verifyType;
            return this;
        }

        /**
         * Lists all twelve builder fields, with a quote after each string value. The token bytes
         * come out as signed decimal values through Arrays.toString; for example, bytes 0x01 and
         * 0xFE print as [1, -2].
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append(DisplayPNGCharacteristicsDescriptors.xorDecode("")).append(this.topsUrl).append('\'');
            sb.append(UAFDefine.xorChars("")).append(this.loadingViewResId);
            sb.append(DisplayPNGCharacteristicsDescriptors.xorDecode("")).append(this.responseCallback);
            sb.append(UAFDefine.xorChars("")).append(this.enableCustomView);
            sb.append(DisplayPNGCharacteristicsDescriptors.xorDecode("")).append(this.verifyType).append('\'');
            sb.append(UAFDefine.xorChars("")).append(Arrays.toString(this.localAaidAllowedList));
            sb.append(DisplayPNGCharacteristicsDescriptors.xorDecode("")).append(this.asmListUIListener);
            sb.append(UAFDefine.xorChars("")).append(this.svcId).append('\'');
            sb.append(DisplayPNGCharacteristicsDescriptors.xorDecode("")).append(this.siteId).append('\'');
            sb.append(UAFDefine.xorChars("")).append(this.userId).append('\'');
            sb.append(DisplayPNGCharacteristicsDescriptors.xorDecode("")).append(this.tokenKey).append('\'');
            sb.append(UAFDefine.xorChars("")).append(Arrays.toString(this.tokenData));
            sb.append('}');
            return sb.toString();
        }
    }
}
