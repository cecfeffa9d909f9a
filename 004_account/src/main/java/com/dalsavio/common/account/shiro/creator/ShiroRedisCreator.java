/*
 * Builds the Redis-backed Shiro session store and cache manager for a Redis database index chosen
 * by the caller. redisSessionDAO and cacheManager each call redisManager. That method creates a
 * new JedisPool from the Spring Redis host, port and password and from the pool limits. So every
 * returned object owns its own connection pool, even when two of them use the same database. Cache
 * expiry is taken from the Shiro properties.
 */
package com.dalsavio.common.account.shiro.creator;

import com.dalsavio.common.account.shiro.config.ShiroProperties;
import com.dalsavio.common.util.StringUtils;

import org.crazycake.shiro.RedisCacheManager;
import org.crazycake.shiro.RedisManager;
import org.crazycake.shiro.RedisSessionDAO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.stereotype.Component;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

@Component
public class ShiroRedisCreator {

    @Autowired
    private RedisProperties redisProperties;

    @Autowired
    private ShiroProperties shiroProperties;
    
    /**
     * 配置RedisSessionDAO
     * @param database 数据库
     */
    public RedisSessionDAO redisSessionDAO(int database){
        RedisSessionDAO redisSessionDAO = new RedisSessionDAO();
        // The database index is passed straight through, so giving the DAO and the cache manager
        // the same index puts sessions and cache entries in one database.
        redisSessionDAO.setRedisManager(redisManager(database));
        return redisSessionDAO;
    }

    /**
     * Shiro缓存管理器;
     * 需要注入对应的其它的实体类中：
     * 1、安全管理器：securityManager；
     * 可见securityManager是整个shiro的核心；
     * @param database 数据库
     */
    public RedisCacheManager cacheManager(int database) {
        RedisCacheManager redisCacheManager = new RedisCacheManager();
        // The expiry is the configured Shiro cacheTimeout, passed unchanged to the cache manager.
        redisCacheManager.setExpire(shiroProperties.getCacheTimeout());
        redisCacheManager.setRedisManager(redisManager(database));
        return redisCacheManager;
    }

    /**
     * 配置RedisManager
     * @param database 数据库
     */
    public RedisManager redisManager(int database) {
        // 配置redisManager
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        // 获取连接时检查连接是否有效
        jedisPoolConfig.setTestOnBorrow(true);
        // test while idle
        jedisPoolConfig.setTestWhileIdle(true);
        // 最大连接数(空闲+活动的总连接数)
        jedisPoolConfig.setMaxTotal(redisProperties.getLettuce().getPool().getMaxActive());
        // 最小空闲连接数
        jedisPoolConfig.setMinIdle(redisProperties.getLettuce().getPool().getMinIdle());
        // 最大空闲连接数, 真正允许存在的空闲对象个数  最大空闲数
        jedisPoolConfig.setMaxIdle(redisProperties.getLettuce().getPool().getMaxIdle());
        // 只有在 连接池最大连接数 还未达到时，获取新连接的 等待时长（milliseconds），默认-1表示永不超时
        jedisPoolConfig.setMaxWaitMillis(redisProperties.getLettuce().getPool().getMaxWait().toMillis());

        // The pool limits above are read from the Lettuce pool section of RedisProperties, though
        // the pool built here is a Jedis pool.
        JedisPool jedisPool = null;
        // A password that fails the isNotEmpty check is replaced by null, so the pool connects
        // without a password. Both branches use Jedis's default timeout and the given database
        // index.
        if (StringUtils.isNotEmpty(redisProperties.getPassword())) {
            jedisPool = new JedisPool(jedisPoolConfig, redisProperties.getHost(), redisProperties.getPort(), Protocol.DEFAULT_TIMEOUT, redisProperties.getPassword(), database);
        } else {
            jedisPool = new JedisPool(jedisPoolConfig, redisProperties.getHost(), redisProperties.getPort(), Protocol.DEFAULT_TIMEOUT, null, database);
        }

        RedisManager redisManager = new RedisManager();
        // The RedisManager only wraps the pool; each call to this method opens a separate pool.
        redisManager.setJedisPool(jedisPool);
        return redisManager;
    }

}
