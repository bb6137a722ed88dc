/*
 * Turns certificate policy OIDs and numeric or string error codes into display text, with a Korean
 * and an English implementation of the same three lookups exposed as the shared constants KOREAN
 * and ENGLISH. A caller picks the provider for its language and asks it for a message. Neither
 * provider declares fields, so one instance of each can serve every caller. Policy lookup compares
 * the raw OID bytes with AsnOids constants through DerCodec.findMismatch in a fixed order and
 * returns the label of the first comparison that gives 0, with a generic label as fallback. Error
 * lookup uses a switch for int codes and a chain of equals tests for string codes, and each ends
 * in a default message.
 */
package app.asn1;

/**
 * Contract for the three lookups. In both nested implementations every method returns a non-null
 * String for every input, using a fallback text instead of null when a code or OID is not
 * recognised. The nested classes are implicitly public and static because they are declared inside
 * an interface.
 */
public interface CertMessageProvider {

    /** Shared Korean-language provider (stateless). */
    CertMessageProvider KOREAN = new KoreanMessageProvider();

    /** Shared English-language provider (stateless). */
    CertMessageProvider ENGLISH = new EnglishMessageProvider();

    /**
     * Numeric codes are the negative values listed in each implementation's switch. Any other int,
     * including 0, positive values and the -8841 to -8844 range, gets the implementation's
     * undefined-error text.
     */
    String getErrorMessage(int errCode);

    /**
     * String codes are matched exactly and case-sensitively. They are either prefixed codes such
     * as NL100 or PT200, or the decimal text of four negative numbers such as "-8841", which the
     * int overload does not handle.
     */
    String getErrorMessage(String szErrCode);

    /**
     * Takes the encoded policy OID bytes in the form DerCodec.findMismatch compares against
     * AsnOids constants. Null is accepted and yields a no-policy label instead of a comparison.
     */
    String getPolicyOIDToString(byte[] policyOID);

    // ---------- Korean implementation ----------
    class KoreanMessageProvider implements CertMessageProvider {

        /**
         * Tests the OID against each AsnOids constant in turn and returns the Korean label of the
         * first one for which DerCodec.findMismatch returns 0. If more than one constant could
         * give 0, the order of these tests decides the result. Several constants share a label:
         * kisaOidA, kisaOidJ, kisaOidP, kisaOidT and kisaOidAltB all yield 범용개인. Each label is
         * returned as a new String, so callers must compare results with equals rather than ==.
         */
        @Override
        public String getPolicyOIDToString(byte[] policyOID) {
            // Null is checked first, so a missing policy never reaches DerCodec.findMismatch. It
            // also gets its own label, distinct from the fallback used for an unmatched OID.
            if (policyOID == null) return "정책 없음";
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidA) == 0) return new String("범용개인");
            // This chain tests kisaOidB before kisaOidD and kisaOidC, while the English chain
            // tests D, C, then B. Each constant keeps the same meaning in both languages (B is the
            // bank corporate label, C the bank personal one).
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidB) == 0) return new String("은행법인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidD) == 0) return new String("조합번호");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidC) == 0) return new String("은행개인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidE) == 0) return new String("범용기업");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidH) == 0) return new String("신용카드");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidG) == 0) return new String("용도제한/전자세금");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidF) == 0) return new String("용도제한용");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidI) == 0) return new String("스페셜 개인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidJ) == 0) return new String("범용개인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidK) == 0) return new String("범용기업");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidL) == 0) return new String("증권/보험용");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidM) == 0) return new String("신용카드");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidN) == 0) return new String("실버 개인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidO) == 0) return new String("범용기업");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidP) == 0) return new String("범용개인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidQ) == 0) return new String("은행개인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidR) == 0) return new String("은행법인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidS) == 0) return new String("신용카드");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidT) == 0) return new String("범용개인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidU) == 0) return new String("범용법인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidV) == 0) return new String("범용서버");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidW) == 0) return new String("용도제한/은행");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidX) == 0) return new String("용도제한/증권");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidY) == 0) return new String("용도제한/전자민원");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidZ) == 0) return new String("용도제한/개인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAlt0) == 0) return new String("용도제한/법인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltB) == 0) return new String("범용개인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltC) == 0) return new String("범용법인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltD) == 0) return new String("범용서버");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltE) == 0) return new String("용도제한/은행");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltF) == 0) return new String("용도제한/증권");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltG) == 0) return new String("용도제한/신용카드");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltH) == 0) return new String("용도제한/전자무역개인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltI) == 0) return new String("용도제한/전자무역법인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltJ) == 0) return new String("용도제한/전자무역서버");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltK) == 0) return new String("특수목적/개인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltL) == 0) return new String("특수목적/법인");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltM) == 0) return new String("특수목적/서버");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltF2) == 0) return new String("공무원 전자서명");
            // The five tests from kisaOidAltJ2 to kisaOidAltN2 exist only in this Korean chain. An
            // OID matching one of them gets a specific label here but the General Certificate
            // fallback from the English provider.
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltJ2) == 0) return new String("범용(개인)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltK2) == 0) return new String("범용(기업)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltL2) == 0) return new String("제휴기관용(개인)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltM2) == 0) return new String("제휴기관용(기업)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltN2) == 0) return new String("전자세금융(기업)");

            // Any non-null OID for which no constant above gave 0 gets this generic-certificate
            // label.
            return new String("일반 인증서");
        }

        /**
         * Resolves a numeric code with a switch, so the order of the case labels has no effect;
         * each case value appears once. Passing -8841 as an int returns the undefined text here,
         * while passing "-8841" to the String overload returns a specific message.
         */
        @Override
        public String getErrorMessage(int errCode) {
            switch (errCode) {
                case -8506: return "랜덤 가져오기 실패";
                case -8505: return "CRL검증 실패";
                case -8504: return "인증서 본인확인 실패";
                case -8503: return "VID랜덤 가져오기 실패";
                case -8502: return "비밀번호 변경에 실패했습니다.";
                case -8501: return "인증서 비밀번호가 일치하지 않습니다.";
                case -8915: return "사용할 수 없는 문자가 포함되어 있습니다.";
                case -8914: return "비밀번호에 특수문자가 포함되어야 합니다.";
                case -8913: return "비밀번호에 숫자가 포함되어야 합니다.";
                case -8912: return "비밀번호에 영문이 포함되어야 합니다.";
                case -8911: return "비밀번호는 10자리 이상이어야 합니다.";
                case -8351: return "서명 실패";
                case -8352: return "전자봉투 가져오기 실패";
                case -8141: return "지원되지 않는 알고리즘 ID";
                case -8053: return "개인키 삭제에 실패했습니다.";
                case -8052: return "인증서의 삭제에 실패했습니다.";
                case -8009: return "IO 실패";
                case -8008: return "버퍼 오버플로";
                case -8000: return "PKCS 기타 오류";
                case -8714: return "서버접속 실패";
            }
            // Reached for every int without a case, for example 0, 1 or -8841.
            return "정의되지 않은 에러입니다.";
        }

        /**
         * Runs a chain of equals tests with the literal on the left. A null code therefore matches
         * nothing and falls through to the last line, where string concatenation renders it as the
         * text null.
         */
        @Override
        public String getErrorMessage(String szErrCode) {
            if ("NL100".equals(szErrCode)) return "CertPlusKey가 없습니다.";
            if ("NL101".equals(szErrCode)) return "데이터가 없습니다.";
            if ("NL102".equals(szErrCode)) return "인증서가 없습니다.";
            if ("NL103".equals(szErrCode)) return "IV가 없습니다.";
            if ("NL104".equals(szErrCode)) return "키가 없습니다.";
            if ("NL105".equals(szErrCode)) return "랜덤값이 없습니다.";
            if ("NL106".equals(szErrCode)) return "개인키가 없습니다.";
            if ("NL107".equals(szErrCode)) return "UserRandomInput이 없습니다.";
            // The NL1xx messages describe missing or badly formed inputs. NL108 is the only one
            // that tells the user to complete another step first.
            if ("NL108".equals(szErrCode)) return "인증번호생성에 문제가 있어, 생성되지 않았습니다. 인증서 가져오기 요청성공을 먼저 수행 하세요.";
            if ("NL109".equals(szErrCode)) return "서명용 인증서 형태가 잘못되었습니다.";
            if ("NL110".equals(szErrCode)) return "서명용 개인키 형태가 잘못되었습니다.";
            if ("NL111".equals(szErrCode)) return "키관리용 인증서 형태가 잘못되었습니다.";
            if ("NL112".equals(szErrCode)) return "키관리용 개인키 형태가 잘못되었습니다.";
            if ("PT200".equals(szErrCode)) return "데이터 암호화에 실패했습니다.";
            if ("PT201".equals(szErrCode)) return "데이터 복호화에 실패했습니다.";
            if ("PT202".equals(szErrCode)) return "잘못된 타입입니다.";
            if ("PT203".equals(szErrCode)) return "잘못된 길이입니다.";
            if ("PT204".equals(szErrCode)) return "인덱스 생성에 실패했습니다.";
            if ("PT205".equals(szErrCode)) return "길이 추출에 실패했습니다.";
            if ("PT206".equals(szErrCode)) return "CertPlusKey 추출에 실패했습니다.";
            if ("NT110".equals(szErrCode)) return "서버 연결에 실패했습니다.";
            if ("NT301".equals(szErrCode)) return "데이터 수신에 실패했습니다.";
            if ("NT302".equals(szErrCode)) return "데이터 송신에 실패했습니다.";
            if ("CL400".equals(szErrCode)) return "인증서 저장에 실패했습니다.";
            if ("CL401".equals(szErrCode)) return "비밀번호 시도 횟수를 초과했습니다.";
            // SC401 and SC403 share one message, so the returned text cannot tell the two codes
            // apart.
            if ("SC401".equals(szErrCode) || "SC403".equals(szErrCode)) return "인증서 복사가 성공하였습니다.";
            // Integer.toString(-8841) yields exactly "-8841", so these four tests match only that
            // plain decimal form. Inputs such as "-08841", "+8841" or the code with surrounding
            // spaces fall through to the unknown-code message.
            if (Integer.toString(-8841).equals(szErrCode)) return "인증서 데이터 형식이 잘못되었습니다.";
            if (Integer.toString(-8842).equals(szErrCode)) return "인증서 개인키 데이터 형식이 잘못되었습니다.";
            if (Integer.toString(-8843).equals(szErrCode)) return "키관리 인증서 데이터 형식이 잘못되었습니다.";
            if (Integer.toString(-8844).equals(szErrCode)) return "키관리 인증서 개인키 데이터 형식이 잘못되었습니다.";
            // The fallback echoes the given code after the prefix. For example, "XY999" gives "알 수
            // 없는 에러코드 : XY999" and null gives the prefix followed by null.
            return "알 수 없는 에러코드 : " + szErrCode;
        }
    }

    // ---------- English implementation ----------
    class EnglishMessageProvider implements CertMessageProvider {

        /**
         * Uses the same first-match rule as the Korean chain but covers fewer constants and ends
         * after kisaOidAltF2. Constants kisaOidAltJ2 through kisaOidAltN2 therefore reach the
         * General Certificate fallback in English, although the Korean provider labels them
         * individually.
         */
        @Override
        public String getPolicyOIDToString(byte[] policyOID) {
            // As in the Korean chain, null is answered before any byte comparison, with a label
            // different from the unmatched-OID fallback.
            if (policyOID == null) return "No Policy";
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidA) == 0) return new String("General Purpose (Personal)");
            // kisaOidD is tested before kisaOidC and kisaOidB here, the reverse of the Korean
            // order for these three constants.
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidD) == 0) return new String("Combination Number");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidC) == 0) return new String("Bank (Personal)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidB) == 0) return new String("Bank (Corporation)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidH) == 0) return new String("Credit Card");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidG) == 0) return new String("Use Restrictions (E-Tax)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidF) == 0) return new String("Use Restrictions");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidI) == 0) return new String("Special (Personal)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidJ) == 0) return new String("General Purpose (Personal)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidK) == 0) return new String("General Purpose (Corporation)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidL) == 0) return new String("Stock / Insurance");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidM) == 0) return new String("Credit Card");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidN) == 0) return new String("Silver (Personal)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidO) == 0) return new String("General Purpose (Corporation)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidP) == 0) return new String("General Purpose (Personal)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidQ) == 0) return new String("Bank (Personal)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidR) == 0) return new String("Bank (Corporation)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidS) == 0) return new String("Credit Card");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidT) == 0) return new String("General Purpose (Personal)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidU) == 0) return new String("General Purpose (Corporation)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidV) == 0) return new String("General Purpose (Server)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidW) == 0) return new String("Use Restrictions (Bank)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidX) == 0) return new String("Use Restrictions (Stock)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidY) == 0) return new String("Use Restrictions (Online Applications)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidZ) == 0) return new String("Use Restrictions (Personal)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAlt0) == 0) return new String("Use Restrictions (Corporation)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltB) == 0) return new String("General Purpose (Personal)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltC) == 0) return new String("General Purpose (Corporation)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltD) == 0) return new String("General Purpose (Server)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltE) == 0) return new String("Use Restrictions (Bank)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltF) == 0) return new String("Use Restrictions (Stock)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltG) == 0) return new String("Use Restrictions (Credit Card)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltH) == 0) return new String("Use Restrictions (E-Trade / Personal)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltI) == 0) return new String("Use Restrictions (E-Trade / Corporation)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltJ) == 0) return new String("Use Restrictions (E-Trade / Server)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltK) == 0) return new String("Special Purpose (Personal)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltL) == 0) return new String("Special Purpose (Corporation)");
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltM) == 0) return new String("Special Purpose (Server)");
            // kisaOidAltF2 is the last constant this chain tests; anything after it in the Korean
            // chain has no English label.
            if (DerCodec.findMismatch(policyOID, AsnOids.kisaOidAltF2) == 0) return new String("Public servant (Personal)");
            // Reached by any non-null OID that gave 0 with none of the constants above, including
            // those the Korean provider still names. Like the other labels, it is a fresh String
            // on each call.
            return new String("General Certificate");
        }

        /**
         * Handles the same twenty codes as the Korean switch, case for case, so both languages
         * agree on which int codes are known. A code added to only one switch would be known in
         * that language only.
         */
        @Override
        public String getErrorMessage(int errCode) {
            // As in the Korean version, the codes are grouped only by convention. A switch on an
            // int matches exact values, so no range or prefix of codes is handled together.
            switch (errCode) {
                case -8506: return "Fail to get random";
                case -8505: return "Fail to CRL verification";
                case -8504: return "Fail to PKCS verification";
                case -8503: return "Fail to get VID random";
                case -8502: return "Fail to change password";
                case -8501: return "Invalid password";
                case -8915: return "Contains characters that are not allowed in passwords";
                case -8914: return "The Password must contain special characters";
                case -8913: return "The Password must contain numbers";
                case -8912: return "The Password must contain characters";
                case -8911: return "The Password must be at least 10 digits";
                case -8351: return "Fail to sign";
                case -8352: return "Fail to get envelope";
                case -8141: return "Not supported algorithm ID";
                case -8053: return "Fail to delete private key";
                case -8052: return "Fail to delete certificate";
                case -8009: return "IO Failure";
                case -8008: return "Buffer overflow";
                case -8000: return "Other error for PKCS";
                case -8714: return "Fail to connect server";
            }
            // Unlike the String overload's fallback, this text does not include the code value, so
            // a caller that needs the number must keep errCode itself.
            return "Undefined error code";
        }

        /**
         * Checks the same codes in the same order as the Korean version, including the shared
         * SC401/SC403 message and the four negative-number strings, so only the language of the
         * returned text differs.
         */
        @Override
        public String getErrorMessage(String szErrCode) {
            if ("NL100".equals(szErrCode)) return "CertPlusKey is null.";
            if ("NL101".equals(szErrCode)) return "Data is null.";
            if ("NL102".equals(szErrCode)) return "Cert is null.";
            if ("NL103".equals(szErrCode)) return "IV is null.";
            if ("NL104".equals(szErrCode)) return "Key is null.";
            if ("NL105".equals(szErrCode)) return "RandomValue is null.";
            if ("NL106".equals(szErrCode)) return "PriKey is null.";
            if ("NL107".equals(szErrCode)) return "UserRandomInput is null.";
            if ("NL108".equals(szErrCode)) return "There was a problem to generate authentication number. perform the request success bringing first.";
            if ("NL109".equals(szErrCode)) return "The format of certificate for signing is wrong";
            if ("NL110".equals(szErrCode)) return "The format of key for signing is wrong";
            if ("NL111".equals(szErrCode)) return "The format of certificate for key distributing is wrong";
            if ("NL112".equals(szErrCode)) return "The format of key for key distributing is wrong";
            if ("PT200".equals(szErrCode)) return "Encryption fail.";
            if ("PT201".equals(szErrCode)) return "Decryption fail.";
            if ("PT202".equals(szErrCode)) return "Invalid type.";
            if ("PT203".equals(szErrCode)) return "Invalid length.";
            if ("PT204".equals(szErrCode)) return "Making index fail.";
            if ("PT205".equals(szErrCode)) return "Picking length fail.";
            if ("PT206".equals(szErrCode)) return "Picking CertPlusKey fail.";
            if ("NT110".equals(szErrCode)) return "Server Connection Fail.";
            if ("NT301".equals(szErrCode)) return "Data receiving is fail.";
            if ("NT302".equals(szErrCode)) return "Data sending is fail.";
            if ("CL400".equals(szErrCode)) return "Saving cert and key is fail.";
            if ("CL401".equals(szErrCode)) return "Password attempt count exceed.";
            // Both success codes map to one message, the only non-error text this lookup returns.
            if ("SC401".equals(szErrCode) || "SC403".equals(szErrCode)) return "Cert copy success.";
            // Matches only the exact text "-8841"; the int -8841 passed to the other overload
            // gives the undefined-error text instead.
            if (Integer.toString(-8841).equals(szErrCode)) return "Invalid Cert data format.";
            if (Integer.toString(-8842).equals(szErrCode)) return "Invalid Cert Key data format.";
            if (Integer.toString(-8843).equals(szErrCode)) return "Invalid KmCert data format.";
            if (Integer.toString(-8844).equals(szErrCode)) return "Invalid KmCert Key data format.";
            // The fallback appends the code after the prefix. For example, "PT999" gives "Unknown
            // Error : PT999" and a null code gives "Unknown Error : null".
            return "Unknown Error : " + szErrCode;
        }
    }
}
