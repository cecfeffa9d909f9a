/*
 * Contract for obtaining a Redisson lock named from one or more tags.
 */
package com.dalsavio.common.redis.lock;

import org.redisson.api.RLock;

public interface IRedisLockService {

    /**
     * 根据锁名称，获取对应的锁对象
     */
    RLock getLock(String...tags);
}
