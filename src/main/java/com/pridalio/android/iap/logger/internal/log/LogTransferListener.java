package com.pridalio.android.iap.logger.internal.log;

import java.util.Collection;

/**
 * 로그 정보 전송 결과 설정 리스너
 */
public interface LogTransferListener {
    /**
     * 로그 정보 전송 성공 시 콜백 처리
     * @param bulkLog 전송한 로그 리스트
     * @param results 서버의 전송 결과
     */
    void onSuccess(BulkLog bulkLog, Collection<LogTransfer.LogTransferThread.Result> results);
    /**
     * 서버 응답 정보를 허용하지 않는 경우 콜백 처리
     * @param bulkLog 전송한 로그 리스트
     * @param responseCode 응답 코드
     * @param responseMessage 응답 메시지
     */
    void onResponseError(BulkLog bulkLog, int responseCode, String responseMessage);
    /**
     * 네트워크 연결 에러가 발생한 경우 콜백 처리
     * @param bulkLog 전송한 로그 리스트
     * @param e 연결 에러 정보.
     */
    void onConnectionError(BulkLog bulkLog, Exception e);
}
