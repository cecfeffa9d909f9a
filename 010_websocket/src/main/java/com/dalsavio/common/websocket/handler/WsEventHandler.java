package com.dalsavio.common.websocket.handler;

import com.dalsavio.common.websocket.WsMessage;

import javax.websocket.CloseReason;
import javax.websocket.Session;

/**
 * @Description WebSocket事件处理类 - 用于子类中实现
 */
public interface WsEventHandler {

    /**
     * 建立连接后执行
     *
     * @param session
     * @param id
     */
    void sessionOpen(Session session, String id);

    /**
     * 断开连接后执行
     *
     * @param session
     * @param closeReason
     */
    void sessionClose(Session session, CloseReason closeReason);


    /**
     * 连接出现异常时执行
     *
     * @param session
     * @param throwable
     */
    void sessionError(Session session, Throwable throwable);

    /**
     * 在收到信息时执行
     *
     * @param session
     * @param wsMessage
     */
    void receiveMessage(Session session, WsMessage wsMessage);

}
