package com.dalsavio.common.websocket;

/**
 * @Description WebSocket消息类型
 */
public interface WsMessageType {

    /**
     * 上线
     */
    String ONLINE = "1";

    /**
     * 离线
     */
    String OFFLINE = "2";

    /**
     * 文本
     */
    String TEXT = "3";

    /**
     * 图片
     */
    String IMAGE = "4";

    /**
     * 语音
     */
    String SOUND = "5";

    /**
     * 视频
     */
    String VIDEO = "6";

    /**
     * 其它
     */
    String OTHER = "99";
}
