/*
 * Holds one WebSocket message envelope, which WsService turns into JSON to send and builds from
 * incoming JSON text. Setting the type also derives its display name, and setting string content
 * strips its line breaks, so both values are cleaned when assigned rather than when sent.
 */
package com.dalsavio.common.websocket;

import com.dalsavio.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description WebSocket消息数据实体
 */
public class WsMessage implements Serializable {

    /**
     * 来源ID
     */
    private String fromId = "";

    /**
     * 目标ID
     */
    private String toId = "";

    /**
     * 消息类型
     */
    private String type = WsMessageType.OTHER;

    /**
     * 消息类型名称
     */
    private String typeName = "";

    /**
     * 消息内容
     */
    private Object message = null;

    /**
     * 在线用户列表
     */
    private List<Object> onlineList = new ArrayList<>();

    /**
     * 消息发送时间
     */
    private Date time = new Date();

    /**
     * 消息数据，自定义扩展使用
     */
    private Object data = null;

    /**
     * Leaves type as the OTHER code but typeName empty, because typeName is only derived inside
     * setType; time is the moment the object is built.
     */
    public WsMessage() {
    }

    /**
     * Goes through the setters so typeName is derived and string content is cleaned; toId stays
     * empty, so sendMessage ignores this message unless toId is set later.
     */
    public WsMessage(String fromId, String type, Object message) {
        this.setFromId(fromId);
        this.setType(type);
        this.setMessage(message);
    }

    public WsMessage(String fromId, String toId, String type, Object message) {
        this.setFromId(fromId);
        this.setToId(toId);
        this.setType(type);
        this.setMessage(message);
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getType() {
        return type;
    }

    /**
     * typeName has no setter and is recomputed on every call; a null type throws
     * NullPointerException from the string switch, and any other unknown code, such as "7", gets
     * the default name.
     */
    public void setType(String type) {
        this.type = type;
        switch (this.type) {
            case WsMessageType.ONLINE:
                this.typeName = "上线";
                break;
            case WsMessageType.OFFLINE:
                this.typeName = "离线";
                break;
            case WsMessageType.TEXT:
                this.typeName = "文本";
                break;
            case WsMessageType.IMAGE:
                this.typeName = "图片";
                break;
            case WsMessageType.SOUND:
                this.typeName = "语音";
                break;
            case WsMessageType.VIDEO:
                this.typeName = "视频";
                break;
            default:
                this.typeName = "其它";
                break;
        }
    }

    public String getTypeName() {
        return typeName;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        // Only String content is changed: every CR, LF or CRLF is removed with nothing put in its
        // place, so "a\r\nb" becomes "ab"; other objects are stored as given.
        if (message instanceof String) {
            this.message = StringUtils.defaultStr(message).replaceAll("\r\n|\r|\n", "");
        } else {
            this.message = message;
        }
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public List<Object> getOnlineList() {
        return onlineList;
    }

    public void setOnlineList(List<Object> onlineList) {
        this.onlineList = onlineList;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
