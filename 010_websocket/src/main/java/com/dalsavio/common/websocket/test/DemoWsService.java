/*
 * Sample endpoint mounted at /ws/{id} that supplies static shared state to WsService and acts as
 * its own event handler. The pool and list are static because the WebSocket container by default
 * creates a new endpoint instance for each connection, and every instance must see the same map.
 * Its callbacks only log, except receiveMessage, which forwards client messages to their target.
 */
package com.dalsavio.common.websocket.test;

import com.dalsavio.common.websocket.WsMessage;
import com.dalsavio.common.websocket.WsService;
import com.dalsavio.common.websocket.handler.WsEventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.CloseReason;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description WebSocket示例
 */
@Service
@ServerEndpoint(value = "/ws/{id}")
public class DemoWsService extends WsService implements WsEventHandler {

    /**
     * 在线用户列表
     */
    private static List<Object> onlineList = new ArrayList<>();

    /**
     * 连接池
     */
    private static Map<String, WsService> webSocketPoolMap = new ConcurrentHashMap<>();

    private static final Logger logger = LoggerFactory.getLogger(DemoWsService.class);

    @Override
    public Map<String, WsService> getWebSocketPool() {
        return webSocketPoolMap;
    }

    @Override
    public WsEventHandler getWsEventHandler() {
        // Returning this makes each callback run on the instance that owns the connection, so
        // getId in receiveMessage gives the sender's id.
        return this;
    }

    @Override
    protected List<Object> getOnlineList() {
        return onlineList;
    }

    @Override
    public void sessionOpen(Session session, String id) {
        logger.info("sessionOpen {}, {}", session.getRequestURI(), id);
    }

    @Override
    public void sessionClose(Session session, CloseReason closeReason) {
        logger.info("sessionClose {}, {}", session.getRequestURI(), closeReason.getReasonPhrase());
    }

    @Override
    public void sessionError(Session session, Throwable throwable) {
        logger.info("sessionError {}, {}", session.getRequestURI(), throwable.getMessage());
    }

    @Override
    public void receiveMessage(Session session, WsMessage wsMessage) {
        // 仅转发指定了目标且类型为文本、图片、语音、视频或其它的消息
        if (!wsMessage.getToId().equals("") && "3 4 5 6 99".indexOf(wsMessage.getType()) != -1) {
            // The sender's id replaces any fromId the client put in its JSON. For example,
            // {"toId":"b","type":"3","message":"hi"} sent by client a reaches b with fromId a, or
            // goes nowhere if b is not connected.
            wsMessage.setFromId(this.getId());
            this.sendMessage(wsMessage);
        }
        logger.info("sessionError {}, {}", session.getRequestURI(), wsMessage.getMessage());
    }
}
