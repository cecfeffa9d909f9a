/*
 * Base WebSocket endpoint that keeps a shared map from client id to live connection and delivers
 * WsMessage objects as JSON text. Subclasses must override getWebSocketPool with a shared map,
 * because the base version returns null and opening, sending and removal all use it. On open, a
 * connection registers under its path id and announces ONLINE to everyone, itself included.
 * Incoming text is parsed and passed to the handler. On error or close, the handler runs first,
 * then the connection leaves the map and the others get OFFLINE.
 */
package com.dalsavio.common.websocket;

import com.dalsavio.common.util.StringUtils;
import com.dalsavio.common.websocket.handler.WsEventHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description WebSocket服务通用类
 */
public class WsService implements WsMessageType {

    /**
     * Client id from the {id} path parameter; it is the key under which this instance sits in the
     * pool.
     */
    private String id;

    private Session session;

    private static final Logger logger = LoggerFactory.getLogger(WsService.class);

    /**
     * 连接池
     *
     * @return
     */
    protected Map<String, WsService> getWebSocketPool() {
        // 子类中创建 private static Map<String, WsService> webSocketPoolMap = new ConcurrentHashMap<>();
        return null;
    }

    /**
     * WebSocket事件处理类 - 新开始、关闭并处理错误及接收消息回调事件
     *
     * @return
     */
    protected WsEventHandler getWsEventHandler() {
        // 子类中实现 WsEventHandler 接口
        return null;
    }

    /**
     * 在线用户列表
     *
     * @return
     */
    protected List<Object> getOnlineList() {
        // 子类中创建 private static List<Object> onlineList = new ArrayList<>();
        // 返回非null时，上下线通知中会附带在线用户列表
        return null;
    }

    /**
     * 发送消息
     *
     * @param wsMessage 消息数据
     */
    protected void sendMessage(WsMessage wsMessage) {
        // Point-to-point delivery: a null message or an empty fromId or toId is ignored, a toId
        // with no pool entry is dropped without logging, and a send IOException is logged, not
        // rethrown.
        if (wsMessage != null) {
            String fromId = StringUtils.defaultStr(wsMessage.getFromId());
            String toId = StringUtils.defaultStr(wsMessage.getToId());
            if (!fromId.equals("") && !toId.equals("")) {
                WsService wsService = getWebSocketPool().get(toId);
                if (wsService != null) {
                    try {
                        wsService.sendSessionMessage(wsMessage);
                    } catch (IOException e) {
                        logger.error("消息发送失败：from: {}, to：{}, message：{}", wsMessage.getFromId(), wsMessage.getToId(), wsMessage.getMessage(), e);
                    }
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    @OnOpen
    public void onOpen(Session session, @PathParam(value = "id") String id) {
        // Registration comes before the handler callback, so when sessionOpen runs the connection
        // is already in the pool and the ONLINE broadcast has gone out.
        this.addUnit(session, id);
        if (getWsEventHandler() != null) {
            getWsEventHandler().sessionOpen(session, id);
        }
    }

    @OnMessage
    public void onMessage(Session session, String message) {
        // Without a handler nothing is parsed; text that fails to parse yields null and is
        // dropped.
        if (!message.equals("")) {
            logger.info("客户端[{}]收到消息：{}", id, message);
            if (getWsEventHandler() != null) {
                WsMessage wsMessage = convertWsMessage(message);
                if (wsMessage != null) {
                    getWsEventHandler().receiveMessage(session, wsMessage);
                }
            }
        }
    }

    @OnError
    public void onError(Session session, Throwable throwable) {
        // The handler is called while the connection is still in the pool; removal follows.
        if (getWsEventHandler() != null) {
            getWsEventHandler().sessionError(session, throwable);
        }
        this.removeUnit(session, throwable);
        logger.error("session：[{}]，id：[{}]连接异常", session.getRequestURI(), getId(), throwable);
    }

    @OnClose
    public void onClose(Session session, CloseReason closeReason) {
        if (getWsEventHandler() != null) {
            getWsEventHandler().sessionClose(session, closeReason);
        }
        this.removeUnit(session, closeReason);
    }

    /**
     * 推送在线离线消息
     *
     * @param toSelf 是否再推给自己，true：推给自己，false：不推给自己
     * @param type    消息类型
     */
    private void massSendOnlineOfflineNotice(boolean toSelf, String type) {
        // Pool keys taken when the notice is built: on open they include this id, and on close
        // they no longer do, because removal happens first.
        List<Object> onlineList = getWebSocketPool().entrySet().stream().map(o -> o.getKey()).collect(Collectors.toList());
        WsMessage onlineWs = new WsMessage(this.getId(), type, "");
        // The subclass list only acts as a switch here; the ids sent are the pool keys, not the
        // list's contents.
        if (this.getOnlineList() != null) {
            onlineWs.setOnlineList(onlineList);
        }
        massSendMessage(onlineWs, toSelf);
    }

    private Session getSession() {
        return session;
    }

    private void addUnit(Session session, String id) {
        this.id = id;
        this.session = session;
        getWebSocketPool().put(id, this);
        this.massSendOnlineOfflineNotice(true, WsMessageType.ONLINE);
        logger.info("客户端[{}]连接，合计：{}", id, getWebSocketPool().size());
    }

    private void removeUnit(Session session, Object closeReason) {
        String code = "";
        String phrase = "";
        if (closeReason instanceof CloseReason) {
            CloseReason close = (CloseReason) closeReason;
            code = StringUtils.defaultStr(close.getCloseCode());
            phrase = StringUtils.defaultStr(close.getReasonPhrase());
        } else if (closeReason instanceof Throwable) {
            Throwable error = (Throwable) closeReason;
            // Errors carry no close code, so -999 marks them; code and phrase feed only the log
            // line.
            code = "-999";
            phrase = StringUtils.defaultStr(error.getLocalizedMessage());
        }
        // 只移除本连接：同一id已重新连接时保留新连接，错误后再关闭时不重复通知
        if (getWebSocketPool().remove(this.getId(), this)) {
            this.massSendOnlineOfflineNotice(false, WsMessageType.OFFLINE);
            logger.info("客户端[{}]断开，合计：{}，code：{}，phrase：{}", this.getId(), getWebSocketPool().size(), code, phrase);
        }
    }

    private void sendSessionMessage(WsMessage wsMessage) throws IOException {
        if (this.getSession() != null) {
            // The message is turned into JSON before the lock is taken, so the lock covers only
            // the send.
            String json = StringUtils.toJson(wsMessage);
            // 同一会话同时只能有一个发送，逐个发送完成
            synchronized (this.getSession()) {
                this.getSession().getBasicRemote().sendText(json);
            }
            logger.info("消息发送成功：from: {}, to：{}, message：{}", wsMessage.getFromId(), this.getId(), json);
        }
    }

    /**
     * 群发消息
     *
     * @param wsMessage 消息
     * @param toSelf 是否再推给自己，true：推给自己，false：不推给自己
     */
    private void massSendMessage(WsMessage wsMessage, boolean toSelf) {
        // One WsMessage instance serves every recipient, with fromId and toId rewritten on each
        // pass, so after the loop toId names the last recipient. Any exception while sending
        // removes that recipient's pool entry without an OFFLINE notice.
        if (!getWebSocketPool().isEmpty()) {
            Set<Map.Entry<String, WsService>> set = getWebSocketPool().entrySet();
            for (Map.Entry<String, WsService> entry : set) {
                WsService wsService = entry.getValue();
                try {
                    // true：推给自己，false：不推给自己
                    if (!toSelf && this.getId().equals(wsService.getId())) {
                        continue;
                    }
                    wsMessage.setFromId(this.getId());
                    wsMessage.setToId(wsService.getId());
                    wsService.sendSessionMessage(wsMessage);
                } catch (Exception e) {
                    getWebSocketPool().remove(entry.getKey());
                    logger.error("消息发送失败：from: {}, to：{}, message：{}", wsMessage.getFromId(), wsService.getId(), StringUtils.toJson(wsMessage),e);
                }
            }
        }
    }

    private WsMessage convertWsMessage(String message) {
        WsMessage wsMessage = null;
        try {
            // Any parse failure is caught and logged with its message only, and null is returned.
            wsMessage = (WsMessage) StringUtils.fromJson(message, WsMessage.class);
        } catch (Exception e) {
            logger.error("转换JSON消息至WsMessage异常：{}", e.getMessage());
        }
        return wsMessage;
    }
}
