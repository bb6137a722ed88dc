/*
 * Builds the parameters for a device support check, which need only a result callback and a list
 * of AAIDs. Callers set both on the nested Builder and call build. build logs the builder state,
 * validates it and copies the two values into a new instance. Every other inherited field keeps
 * its Java default, so loadingViewResId is 0, the same value as LoadingViewType.DEFAULT.
 */
package com.priretec.onepass.param;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.common.error.OPInvalidParameterException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;

import java.util.Arrays;

/**
 * 단말 지원 여부 확인에 필요한 파라미터를 전달하는 클래스이다. {@link Builder}를 통해 생성하도록 한다.
 */
public class OPRequestCheckDeviceParams extends OPRequestBaseParams {

    /**
     * {@link OPRequestCheckDeviceParams}를 생성하는 builder.
     *
     */
    public static final class Builder {
        private OnePassManager.ResponseCallback responseCallback;
        private String[] aaids;

        public OPRequestCheckDeviceParams build() throws OPInvalidParameterException {
            // Logging happens before validation, so the builder state is recorded even when build
            // then throws.
            OnePassLogger.i(ReturnUAFRequest.decode(""), MetadataTOCJwt.decode(""), toString());

            // The AAID check runs first, so when both aaids and the callback are missing the
            // exception comes from this branch.
            if (OPByteUtils.isEmpty(this.aaids)) {
                throw new OPInvalidParameterException(ReturnUAFRequest.decode(""));
            }

            if (this.responseCallback == null) {
                throw new OPInvalidParameterException(MetadataTOCJwt.decode(""));
            }

            final OPRequestCheckDeviceParams params = new OPRequestCheckDeviceParams();
            params.responseCallback = this.responseCallback;
            // The caller's array reference is stored directly, so changes the caller makes to that
            // array afterwards are visible through getAaids.
            params.aaids = this.aaids;

            return params;
        }


        public Builder setAaids(String[] aaids) {
            this.aaids = aaids;
            return this;
        }

        /**
         * 결과를 처리할 함수를 설정한다.
         *
         * @param responseCallback
         * @return
         */
        public Builder setResponseCallback(OnePassManager.ResponseCallback responseCallback) {
            this.responseCallback = responseCallback;
            return this;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append(ReturnUAFRequest.decode("")).append(this.responseCallback);
            // Arrays.toString prints a null array as null and otherwise in the form [a, b].
            sb.append(MetadataTOCJwt.decode("")).append(Arrays.toString(this.aaids));
            sb.append('}');
            return sb.toString();
        }
    }
}
