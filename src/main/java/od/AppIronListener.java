package od;

/**
 * 앱 위변조 검증(AppIron) 진행 상황을 받는 리스너.
 */
public interface AppIronListener {

    /** 검증 시작 */
    void onStartAuth();

    /**
     * 검증 완료
     * @param errorMessage 성공이면 빈 문자열, 실패면 사용자에게 보여줄 오류 메시지
     */
    void onCompletedAuth(String errorMessage);
}
