package com.dalsavio.common.netty.handler.impl;

import com.dalsavio.common.netty.handler.INettyChannelHandler;
import com.dalsavio.common.util.SpringContextUtils;
import com.dalsavio.common.util.StringUtils;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class NettyChannelHandler extends ChannelInboundHandlerAdapter {

    private static Map<String, INettyChannelHandler> handlerMap = null;

    private static final Logger logger = LoggerFactory.getLogger(NettyChannelHandler.class);
    
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        Channel channel = ctx.channel();
        // msg is a byte[] whenever no decoder bean returned a non-empty result, else the decoder's object.
        logger.info("接收客户端[{}]数据[{}]", getRemoteAddress(ctx), msg instanceof byte[] ? new String((byte[]) msg) : msg);
        // 客户端数据处理协议
        byte[] returnData = invokeHandler(getRemoteAddress(ctx), msg);
        if (returnData != null) {
            // Runs on the channel's own event loop, which must not wait for the write, so a failed
            // write is passed down the pipeline instead. No delimiter is appended to the reply.
            channel.writeAndFlush(Unpooled.copiedBuffer(returnData)).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
            logger.info("发送客户端[{}]数据[{}]", getRemoteAddress(ctx), new String(returnData));
        }
    }

    private String getRemoteAddress(ChannelHandlerContext ctx) {
        return StringUtils.substringAfter(ctx.channel().remoteAddress().toString(), "/");
    }

    /**
     * 调用数据处理器，从Spring容器读取所有INettyChannelHandler的bean，执行channelRead()
     *
     * @param address 客户端地址
     * @param data 解码后的数据
     * @return 最后一个处理器返回的数据，可能为null
     */
    private byte[] invokeHandler(String address, Object data) {
        byte[] result = null;

        // Static cache filled on the first message. While it stays empty, the lookup is repeated
        // every time.
        if (ObjectUtils.isEmpty(handlerMap)) {
            handlerMap = SpringContextUtils.getBeansOfType(INettyChannelHandler.class);
        }

        // All handlers see the same data, and only the last return value is sent. If the last
        // handler returns null, no reply goes out, even when earlier handlers returned data.
        for (Map.Entry<String, INettyChannelHandler> handler : handlerMap.entrySet()) {
            result = handler.getValue().channelRead(address, data);
        }

        return result;
    }
}
