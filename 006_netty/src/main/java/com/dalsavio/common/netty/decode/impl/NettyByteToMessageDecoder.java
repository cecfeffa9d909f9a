/*
 * Turns each delimiter-stripped frame into the message object passed to later handlers. It copies
 * the frame's readable bytes and hands them to every INettyByteToMessageDecoder bean found in the
 * Spring context. The bean map is looked up on first use and cached in a static field that all
 * channels share.
 */
package com.dalsavio.common.netty.decode.impl;

import com.dalsavio.common.netty.decode.INettyByteToMessageDecoder;
import com.dalsavio.common.util.SpringContextUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyByteToMessageDecoder extends ByteToMessageDecoder {


    private static Map<String, INettyByteToMessageDecoder> decoderMap = null;

    private static final Logger logger = LoggerFactory.getLogger(NettyByteToMessageDecoder.class);

    @Override
    protected void decode(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf, List<Object> list) throws Exception {
        try {
            // The frame decoder in front of this one means each call gets one whole frame and
            // reads all of it, so nothing is left over for the next call.
            if (byteBuf.isReadable()) {
                byte[] data = new byte[byteBuf.readableBytes()];
                byteBuf.readBytes(data);
                // 需要根据实际业务协议解析特殊情况
                list.add(invokeDecoder(data));
            }
        } catch (Exception ex) {
            logger.error("解码消息失败", ex);
        }
    }

    /**
     * 调用解码器，从Spring容器读取所有INettyByteToMessageDecoder的bean，执行decode()
     *
     * @param data 字节缓存区数据
     * @return 最后一个解码器的结果，为空时返回原始字节
     */
    private Object invokeDecoder(byte[] data) {
        Object result = null;

        // The lookup is repeated while the map is empty, so with no decoder beans registered the
        // context is queried for every frame.
        if (ObjectUtils.isEmpty(decoderMap)) {
            decoderMap = SpringContextUtils.getBeansOfType(INettyByteToMessageDecoder.class);
        }

        for (Map.Entry<String, INettyByteToMessageDecoder> decoder : decoderMap.entrySet()) {
            result = decoder.getValue().decode(data);
        }

        // Only the last bean's result counts. If it returns null or an empty string, the raw byte
        // array goes downstream even when an earlier bean returned an object.
        return ObjectUtils.isEmpty(result) ? data : result;
    }
}
