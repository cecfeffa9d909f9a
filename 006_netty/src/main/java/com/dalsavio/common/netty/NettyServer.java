/*
 * Runs a TCP server for the life of the Spring bean. It starts once the bean is built and stops
 * when the bean is destroyed, with port, accept backlog, keep-alive and receive buffer size read
 * from properties. start() builds a ServerBootstrap with a one-thread accept group and a worker
 * group, gives each accepted connection the injected channel initializer, and blocks until the
 * bind completes. The bound channel and both groups live in fields, so destroy() can close the
 * channel, then shut down the worker group and then the accept group. A null channel tells both
 * methods that the server is not running.
 */
package com.dalsavio.common.netty;

import com.dalsavio.common.netty.channel.NettyServerChannelInitializer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.FixedRecvByteBufAllocator;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class NettyServer {
    
    /** netty服务端监听端口 */
    @Value("${netty.server.port}")
    private int serverPort;
    /** netty服务端队列大小，即等待接受的连接队列大小 */
    @Value("${netty.server.queue:1024}")
    private int serverQueue;
    /** netty服务端是否保持长连接 */
    @Value("${netty.server.keep-alive:false}")
    private boolean serverKeepAlive;
    /** netty服务端接收缓存区大小，单位：字节 */
    @Value("${netty.server.buffer-size:2048}")
    private int serverBufferSize;

    private Channel channel = null;
    private EventLoopGroup bossGroup = null;
    private EventLoopGroup workerGroup = null;

    private static final Logger logger = LoggerFactory.getLogger(NettyServer.class);
    
    @Autowired
    private NettyServerChannelInitializer nettyServerChannelInitializer;

    /**
     * 启动Netty服务端
     */
    @PostConstruct
    public synchronized void start() {
        // A non-null channel means an earlier call bound successfully; without this check a second
        // call would build new groups and bind the same port again.
        if (channel != null) {
            logger.error("Netty服务已启动，不能重复启动");
            return;
        }
        
        // The accept group only accepts connections, so one thread is enough; the worker group
        // uses Netty's default thread count.
        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();

        ServerBootstrap bootstrap = new ServerBootstrap().group(bossGroup, workerGroup);
        bootstrap.channel(NioServerSocketChannel.class);
        bootstrap.option(ChannelOption.SO_BACKLOG, serverQueue);
        bootstrap.childOption(ChannelOption.SO_KEEPALIVE, serverKeepAlive);
        // Each read gets a buffer of exactly serverBufferSize bytes (2048 by default), so a longer
        // burst arrives as several reads that the frame decoder joins back together.
        bootstrap.childOption(ChannelOption.RCVBUF_ALLOCATOR, new FixedRecvByteBufAllocator(serverBufferSize));
        bootstrap.childHandler(nettyServerChannelInitializer);
        // Blocks the caller until the bind finishes. If the bind fails, both groups are shut down,
        // its exception leaves start() and channel stays null.
        ChannelFuture future = null;
        try {
            future = bootstrap.bind(serverPort).syncUninterruptibly();
        } catch (Exception ex) {
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
            throw ex;
        }
        
        if (future != null && future.isSuccess()) {
            channel = future.channel();
            logger.info("Netty服务启动成功[监听端口：{}]", serverPort);
        } else {
            logger.error("Netty服务启动失败");
        }
    }

    /**
     * 关闭Netty服务端
     */
    @PreDestroy
    public void destroy() {
        try {
            if (channel == null) {
                logger.warn("Netty服务已关闭，不能重复关闭");
                return;
            }
            
            // Setting channel to null right after close makes a second destroy() call return at
            // the check above instead of shutting the groups down again.
            channel.close();
            channel = null;
            
            // 关闭child group
            Future<?> future = workerGroup.shutdownGracefully().await();
            if (!future.isSuccess()) {
                logger.warn("Netty服务[child group]关闭失败", future.cause());
            }
            
            // 关闭parent group
            future = bossGroup.shutdownGracefully().await();
            if (!future.isSuccess()) {
                logger.warn("Netty服务[parent group]关闭失败", future.cause());
            }
        } catch (InterruptedException ex) {
            logger.error("Netty服务启动失败", ex);
        }

        logger.info("Netty服务关闭成功");
    }
}
