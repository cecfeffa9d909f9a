/*
 * Builds the inbound pipeline for every accepted socket: idle detection, delimiter framing,
 * byte-to-object decoding, connection state tracking and then the business handler. The order
 * matters because each handler gets what the one before it emits. Frames are split before
 * decoding, and idle events raised by the first handler travel down to the state handler, which
 * disconnects the client. An idle time of 0 turns that check off.
 */
package com.dalsavio.common.netty.channel;

import com.dalsavio.common.netty.decode.impl.NettyByteToMessageDecoder;
import com.dalsavio.common.netty.handler.impl.NettyChannelHandler;
import com.dalsavio.common.netty.handler.impl.NettyStateHandler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class NettyServerChannelInitializer extends ChannelInitializer<SocketChannel> {

    /** 读包的时候，每包读取的最大长度 */
    @Value("${netty.message.fragment-size:1048576}")
    private int messageFragmentSize;
    /** 分隔符号 */
    @Value("${netty.message.delimiter:\n}")
    private String messageDelimiter;
    /** 服务端多久没有读数据就自动关闭，单位：秒 */
    @Value("${netty.server.reader-idle:0}")
    private long serverReaderIdle;
    /** 服务端多久没写数据就自动关闭，单位：秒 */
    @Value("${netty.server.writer-idle:0}")
    private long serverWriterIdle;
    /** 服务端多久没通信就自动关闭，单位：秒 */
    @Value("${netty.server.all-idle:0}")
    private long serverAllIdle;
    
    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        ChannelPipeline pipeline = socketChannel.pipeline();
        // The delimiter string is turned into bytes with the platform default charset; with the
        // default "\n", clients must end every message with a newline byte.
        ByteBuf delimiter = Unpooled.copiedBuffer(messageDelimiter.getBytes());
        
        // 添加客户端空闲事件
        pipeline.addLast(new IdleStateHandler(serverReaderIdle, serverWriterIdle, serverAllIdle, TimeUnit.SECONDS));
        
        // 基于消息分隔符解码器
        pipeline.addLast(new DelimiterBasedFrameDecoder(messageFragmentSize, delimiter));

        // 基于字节缓存转对象解码器
        pipeline.addLast(new NettyByteToMessageDecoder());

        // 自定义通道状态处理器
        pipeline.addLast(new NettyStateHandler());

        // 自定义客户端通道处理器
        pipeline.addLast(new NettyChannelHandler());
    }
}
