/*
 * Business callback: takes the client address and decoded message and returns reply bytes, or null
 * for no reply.
 */
package com.dalsavio.common.netty.handler;

public interface INettyChannelHandler {
    byte[] channelRead(String address, Object obj);
}
