package com.pridalio.gamebase.communicator.message;

/**
 * @ingroup NetworkMessage
 * @brief Unity 요청 메세지 형식
 * @details
 * Unity가 보내는 요청 메세지의 형식 객체이다. Gson이 JSON에서 만들며, JSON에 없는 값은 기본값으로 남는다.
 */
public class UnityMessage {
    public String scheme = "";
    /**
     * -1 stays when the JSON carries no handle, as the synchronous calls send.
     */
    public int handle = -1;
    public String jsonData = "";
    public String extraData = "";
    public String gameObjectName = "";
    public String requestMethodName = "";

    public UnityMessage() {
    }
}
