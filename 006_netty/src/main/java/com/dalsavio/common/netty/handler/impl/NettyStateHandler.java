/*
 * Counts open client connections in a static counter shared by all instances, and disconnects
 * clients that go idle or hit an error. channelActive and channelInactive change the count under a
 * static lock. Idle events from the IdleStateHandler earlier in the pipeline and any exception
 * reaching this handler both end in a disconnect. That disconnect later raises channelInactive,
 * which lowers the count.
 */
package com.dalsavio.common.netty.handler.impl;

import com.dalsavio.common.util.StringUtils;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class NettyStateHandler extends ChannelInboundHandlerAdapter {
    // 静态锁，保护所有实例共享的连接计数
    private static final Object lock = new Object();
    /**
     * volatile lets getCount() read the latest value without the lock; the lock is still needed
     * because ++ and -- read and then write.
     */
    private static volatile int count = 0;

    private static final Logger logger = LoggerFactory.getLogger(NettyStateHandler.class);

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        synchronized (lock) {
            ++count;
        }
        // Passing the event on lets later handlers see the activation as well.
        super.channelActive(ctx);
        logger.info("客户端[{}]连接成功, 总共[{}]", getRemoteAddress(ctx), getCount());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        synchronized (lock) {
            --count;
        }
        logger.info("客户端[{}]断开连接[{}], 总共[{}]", getRemoteAddress(ctx), ctx.channel(), getCount());
        // Unlike channelActive, this event is not passed on with super, so later handlers never
        // receive it.
        ctx.close();
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Other user events are dropped here and not forwarded; all three idle states end in the
        // same disconnect and differ only in the log line.
        if (evt instanceof IdleStateEvent){
            logger.error("服务端关闭客户端连接");
            IdleStateEvent event = (IdleStateEvent) evt;
            if (event.state() == IdleState.READER_IDLE) {
                logger.error("客户端[{}]READER_IDLE", getRemoteAddress(ctx));
                ctx.disconnect();
            } else if (event.state() == IdleState.WRITER_IDLE) {
                logger.error("客户端[{}]WRITER_IDLE", getRemoteAddress(ctx));
                ctx.disconnect();
            } else if (event.state() == IdleState.ALL_IDLE) {
                logger.error("客户端[{}]ALL_IDLE", getRemoteAddress(ctx));
                ctx.disconnect();
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        logger.error("客户端[{}]通道异常，连接将断开！原因[{}]", getRemoteAddress(ctx), cause);
        // For a TCP socket channel, disconnect() closes the connection, which then fires
        // channelInactive.
        ctx.disconnect();
    }

    private String getRemoteAddress(ChannelHandlerContext ctx) {
        return StringUtils.substringAfter(ctx.channel().remoteAddress().toString(), "/");
    }

    /**
     * Readable from any thread without the lock, thanks to the volatile field.
     */
    public static int getCount() {
        return count;
    }
}
