/*
 * Builds Redisson lock names from an environment-specific prefix plus caller tags and returns the
 * matching lock from the RedissonClient. init must run before getLock, otherwise the prefix still
 * contains the {0} placeholder instead of the active profile name.
 */
package com.dalsavio.common.redis.lock.impl;

import com.dalsavio.common.core.exception.Assert;
import com.dalsavio.common.redis.lock.IRedisLockService;
import com.dalsavio.common.util.StringUtils;

import java.text.MessageFormat;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.ArrayUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RedisLockService implements IRedisLockService {

    @Autowired
    private RedissonClient redissonClient;

    /**
     * Static, so the formatted prefix is shared by every instance; with profile "dev", init turns
     * it into "redisson:lock:dev:".
     */
    public static String BASE_LOCK_PATH = "redisson:lock:{0}:";

    @Value("${spring.profiles.active}")
    private String profilesActive;

    private static final Logger logger = LoggerFactory.getLogger(RedisLockService.class);

    @PostConstruct
    public void init(){
        // 将当前环境名称填入锁路径前缀
        BASE_LOCK_PATH = MessageFormat.format(BASE_LOCK_PATH,profilesActive);
    }

    @Override
    public RLock getLock(String... tags) {
        return redissonClient.getLock(getLockTag(tags));
    }

    private String getLockTag(String...tags){
        // ArrayUtils.isEmpty is true for both a null array and a zero-length array, so either case
        // goes to Assert.error.
        if(ArrayUtils.isEmpty(tags)){
            Assert.error("锁标记不能为空");
        }
        String tag = BASE_LOCK_PATH.concat(StringUtils.join(tags,":"));
        logger.info("分布式锁标记：[{}]",tag);
        return tag;
    }
}
