package com.priretec.onepass.common.crypto.ks;

/**
 * 결과 코드 정의
 */
public interface KSResult {
	public static final int SUCCESS = 0;
	public static final int FAIL = -1;
	/** 성공 */
	public static final int SUCCESS_TOCKEN = 0;

	public static final int FAIL_IO = -100;
	public static final int FAIL_NETWORK = -101;
	public static final int FAIL_INVALID_SN = -103;
	/** invalid Certificate password from User. */
	public static final int FAIL_INVALID_PASSWORD = -102;
	/** target data integrity check error */
	public static final int FAIL_DATA_MODIFIED = -105;
	public static final int FAIL_VERIFY = -104;
	public static final int FAIL_MAKE_SIGNATURE = -110;

	public static final int FAIL_ETC = -199;

	public static final int FAIL_START_FIRST_PC = -200;
	public static final int FAIL_INTERNAL = -201;

	/** 복합 인증 과정 중 승인자가 취소 버튼을 누른 경우 */
	public static final int FAIL_APPROBAL = -202;
	public static final int FAIL_SESSION_END = -203;
	public static final int FAIL_SESSION_END_AND_START = -204;
	public static final int FAIL_RELAY_CERTIFICATE = -205;
	public static final int FAIL_RELAY_DATA_MODIFIED = -206;
	
	/**
	 * 전자서명에 사용한 인증서가 없는 경우 
	 */
	public static final int FAIL_CERTFILE_DELETE = -300;
	public static final int FAIL_CERTDIR_DELETE = -301;
	public static final int FAIL_RELAY_NETWORK = -207;
	public static final int FAIL_RELAY_FILE_IO = -208;
	public static final int FAIL_RELAY_CANCEL = -209;
	public static final int FAIL_RELAY_ETC = -210;

	// result code for password security rules
	public static final int FAIL_PASSWORD_CHECK_UNI = -401; 	// 모든 문자가 같은 경우
	public static final int FAIL_PASSWORD_CHECK_SEQ = -402; 	// 연속된 순서의 문자인 경우
	public static final int FAIL_PASSWORD_CHECK_TWOPAIR = -403; 		// 같은 문자가 두 개씩 반복되는 경우
	public static final int FAIL_PASSWORD_CHECK_COMB = -404; 		// 숫자와 영문자 조합이 아닌 경우
	public static final int FAIL_PASSWORD_CHECK_DUP = -405; 		// 같은 숫자의 반복이 많은 경우

	public static final int FAIL_TOCKEN_CHECK = -501; 		// 서버에서 토큰 검증 요청 시 에러발생
	public static final int FAIL_APP_CHECK = -504;
	public static final int FAIL_ILLEGALITY_TOCKEN = -502; 		// 올바른형식의 토큰이 아닐시
	public static final int SKIP_TOCKEN_CHECK = -503; 		// 전자서명API 수행중에 토큰검증 생략 수행
	public static final int FAIL_TOKEN_EXPIRED = -505; 		// 토큰만료
	public static final int FAIL_TOKEN_ALREADY_USED = -506; 		// 이미 사용된 토큰 사용시
	public static final int FAIL_TOKEN_UNKNOWN = -507; 		// 알 수 없는 토큰 오류
    }
