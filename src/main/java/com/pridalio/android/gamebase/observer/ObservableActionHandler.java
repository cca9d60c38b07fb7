package com.pridalio.android.gamebase.observer;

import java.util.HashMap;
import java.util.Map;

/**
 * 서버 메시지를 매개변수로 받아서 실행을 담당한다. &lt;br/&gt;
 * 서버 메시지에 따라 동작이 달라지는데, 예를 들어 네트워크 끊김을 알리는 메시지의 경우 OS 마다 다르게 정의한 네트워크 끊김 화면을
 * 표출 시켜야하고, 푸시 메시지의 경우는 푸시의 종류에 따라 화면을 구성하거나, 부가 기능을 실행시켜야 한다. 이처럼 수신받은 서버 메시지에 대한
 * 처리를 앱 내부에서 분산 시키기 위함이 그 목적이다. &lt;bt/&gt;
 * Handler 클래스는 Observable 로 부터 이벤트 또는 서버 메시지를 받는다. {@link #onReceive(OnObservableActionHandlerFinishedListener)}
 * 함수를 구현하여 각각의 이벤트 또는 서버 메시지에 대한 처리에 대해 구현한다.
 *
 * {@link #onReceive(OnObservableActionHandlerFinishedListener)} 함수에 전달된 onFinishedListener 는 액션을 수행하고 난 이후
 * 최종적으로 수행될 결과값을 전달하기 위한 콜백으로 사용된다. 개발자가 필요에 따라서 별도의 콜백을 생성할 수도 있지만,
 * 그에 따른 처리 구현에 대한 사전 준비가 필요하다.
 */
public abstract class ObservableActionHandler {
    private static final String TAG = ObservableActionHandler.class.getSimpleName();

    public interface OnObservableActionHandlerFinishedListener {
        /**
         * Handler 에서 액션을 실행하고 난 후 그 결과를 이 파라미터로 전달해 줄 수 있다.
         * @param message 처리된 ObservableActionHandler 의 결과값을 전달해 줄 수 있다.
         */
        void onFinished(ObserverMessage message);
    }

    /**
     * Handler 클래스 생성
     * @param data 생성된 Handler 에 전달될 데이터
     */
    public ObservableActionHandler(ObserverData data) {
        mObserverData = data;
    }

    /**
     * 수신받은 Event 에 대한 처리를 구현
     * @param onFinishedListener 액션 수행이 종료된 시점에 대한 콜백 리스너
     */
    public abstract void onReceive(final OnObservableActionHandlerFinishedListener onFinishedListener);

    /**
     * Handler 에서 액션을 처리하고 난 이후 전달해줄 결과값들을 구성
     *
     * Handler{@link #onReceive(OnObservableActionHandlerFinishedListener)} 에서 전달받은 서버 메시지에 대한 처리를 수행하고,
     * 처리를 수행하고 난 이후에 다른 Handler 에게 알려야할 결과값들을 구성
     *
     * @return ObserverMessage
     */
    protected ObserverMessage makeObserverMessage() {
        // The message type is copied from the event, so the result carries the same type as the
        // data that was received.
        String type = mObserverData.type;

        Map<String, Object> dataMap = new HashMap<String, Object>();
        // The code and message keys are always present, even when their values are null.
        dataMap.put("code", mObserverData.code);
        dataMap.put("message", mObserverData.message);
        // The data key is added only when extra data exists, so receivers must allow for its
        // absence.
        if (mObserverData.extraData != null) {
            dataMap.put("data", mObserverData.extraData);
        }

        return new ObserverMessage(type, dataMap);
    }

    /**
     * 수신받은 Event 매개 변수
     */
    protected ObserverData mObserverData;
}
