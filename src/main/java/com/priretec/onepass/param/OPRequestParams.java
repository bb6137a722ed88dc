/*
 * Carries the parameters for a request keyed by a transaction ID rather than by site and service
 * IDs. The nested Builder gathers values through chained setters. build logs the builder, requires
 * a callback, a topsUrl and a trId, then copies the collected values onto a new instance read
 * through the inherited getters. Site, service, user and token fields have no setter here and stay
 * null. loadingViewResId stays 0, matching LoadingViewType.DEFAULT, unless it is set.
 */
package com.priretec.onepass.param;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.callback.OPAsmListUIListener;
import com.priretec.onepass.common.error.OPInvalidParameterException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.uaf.metadata.Registry;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;

import java.util.Arrays;

/**
 * 요청에 필요한 파라미터를 전달하는 클래스이다.
 * {@link Builder}를 통해 생성하도록 한다.
 */
public class OPRequestParams extends OPRequestBaseParams {

    /**
     * {@link OPRequestParams}를 생성하는 builder.
     */
    public static final class Builder {
        protected String verifyType;
        protected String trId;
        protected String topsUrl;
        protected OnePassManager.ResponseCallback responseCallback;
        protected int loadingViewResId;
        protected boolean enableCustomView = false;
        protected String[] localAaidAllowedList = null;
        protected OPAsmListUIListener asmListUIListener = null;


        public OPRequestParams build() throws
                OPInvalidParameterException {
            // The builder is logged before validation, so its state is recorded even when build
            // throws.
            OnePassLogger.i(Registry.decodeXor(""),
                    StatusReport.decodeXor(""),
                    this.toString());

            // Checks run callback, then topsUrl, then trId, and the first failure wins. A builder
            // missing both topsUrl and trId reports topsUrl.
            if (this.responseCallback == null) {
                throw new OPInvalidParameterException(
                        Registry.decodeXor(""));
            }

            if (OPByteUtils.isEmpty(this.topsUrl)) {
                throw new OPInvalidParameterException(
                        StatusReport.decodeXor(""));
            }

            // trId is the one required value specific to this builder. An unset verifyType or AAID
            // list is accepted.
            if (OPByteUtils.isEmpty(this.trId)) {
                throw new OPInvalidParameterException(
                        Registry.decodeXor(""));
            }

            final OPRequestParams params = new OPRequestParams();
            params.enableCustomView = this.enableCustomView;
            params.responseCallback = this.responseCallback;
            params.loadingViewResId = this.loadingViewResId;
            params.trId = this.trId;
            params.topsUrl = this.topsUrl;
            params.verifyType = this.verifyType;
            // The AAID list array is handed over by reference, so caller edits after build appear
            // through getLocalAaidAllowedList.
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
            // Accepts any int. The LoadingViewType constants -2 and -1 select translucent and
            // transparent, and 0 selects the default.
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
         * 트랜잭션 ID를 설정한다.
         *
         * @param trId
         * @return builder
         */
        public Builder setTrId(String trId) {
            // Whether the value is empty is only checked later, in build.
            this.trId = trId;
            return this;
        }

        public Builder setVerifyType(String verifyType) {
            this.verifyType = verifyType;
            return this;
        }

        /**
         * Renders all eight builder fields for the log call in build. String fields are followed
         * by a quote, a null array prints as null through Arrays.toString, and the text ends with
         * a brace.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append(StatusReport.decodeXor("")).append(this.topsUrl).append('\'');
            sb.append(Registry.decodeXor("")).append(this.trId).append('\'');
            sb.append(StatusReport.decodeXor("")).append(this.loadingViewResId);
            sb.append(Registry.decodeXor("")).append(this.responseCallback);
            sb.append(StatusReport.decodeXor("")).append(this.enableCustomView);
            sb.append(Registry.decodeXor("")).append(this.verifyType).append('\'');
            sb.append(StatusReport.decodeXor("")).append(Arrays.toString(this.localAaidAllowedList));
            sb.append(Registry.decodeXor("")).append(this.asmListUIListener);
            sb.append('}');
            return sb.toString();
        }
    }
}
