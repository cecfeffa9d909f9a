package com.dalsavio.common.netty.decode;

/**
 * 字节缓存区转对象解码器，实现类注册为Spring bean后由 NettyByteToMessageDecoder 调用
 *
 */
public interface INettyByteToMessageDecoder {
    /**
     * 字节缓存区转String/Object
     * @param data 字节缓存区数据
     * @return String/Object
     */
    Object decode(byte[] data);
}
