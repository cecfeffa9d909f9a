/*
 * Serves POST endpoints under sys/redis that store a string value with an expiry, read a value
 * back, and take and release a distributed lock obtained from IRedisLockService. Each handler
 * catches exceptions from the Redis work, logs them and returns a failure ResultVo instead of
 * letting them propagate. Parameters are checked as not-null through @Validated before the handler
 * body runs.
 */
package com.dalsavio.common.redis.controller;

import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.util.ResultVoBuilder;
import com.dalsavio.common.core.mvc.controller.BaseController;
import com.dalsavio.common.redis.lock.IRedisLockService;

import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

import org.redisson.api.RLock;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("sys/redis")
public class SysRedisController extends BaseController {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private IRedisLockService redisLockService;

    private static final Logger logger = LoggerFactory.getLogger(SysRedisController.class);

    /**
     * 通用缓存保存数据方法
     */
    @RequestMapping(value = "set",method = RequestMethod.POST)
    public ResultVo set(@NotNull(message = "键不能为空") String key,
                        @NotNull(message = "值不能为空") String value,
                        @NotNull(message = "保存时间(分钟)不能为空") String time){
        ResultVo resultVo = null;
        try {
            // The time string is read as minutes, so "30" makes the key expire after 30 minutes; a
            // non-numeric time throws NumberFormatException, which the catch turns into a failure
            // result.
            redisTemplate.opsForValue().set(key,value,Long.parseLong(time),TimeUnit.MINUTES);
            resultVo = ResultVoBuilder.success("保存数据到Redis成功");
        }catch (Exception ex){
            String msg = "保存数据到Redis失败";
            logger.error(msg, ex);
            resultVo = ResultVoBuilder.failure(msg);
        }
        return resultVo;
    }

    /**
     * 通用缓存获取数据方法
     */
    @RequestMapping(value = "get",method = RequestMethod.POST)
    public ResultVo get(@NotNull(message = "键不能为空") String key){
        ResultVo resultVo = null;
        try {
            Object result = redisTemplate.opsForValue().get(key);
            // A key that is absent gives null here, which is still returned as a success with null
            // data.
            resultVo = ResultVoBuilder.success("从Redis获取数据成功",result);
        }catch (Exception ex){
            String msg = "从Redis获取数据失败";
            logger.error(msg, ex);
            resultVo = ResultVoBuilder.failure(msg);
        }
        return resultVo;
    }

    /**
     * 测试分布式锁
     */
    @RequestMapping(value = "lock/test",method = RequestMethod.POST)
    public ResultVo lockTest(@NotNull(message = "锁标记不能为空") String... tags){
        String lockStateMsg = "";
        ResultVo resultVo = null;
        // The lock is fetched outside the try, so an error from getLock (such as empty tags)
        // leaves the handler instead of becoming a failure result.
        RLock lock = redisLockService.getLock(tags);
        try {
            // Blocks until the lock is acquired.
            lock.lock();
            lockStateMsg += "开始：锁状态[" + lock.isLocked()+"]";
        }catch (Exception ex){
            String msg = "测试分布式锁失败";
            logger.error(msg, ex);
            resultVo = ResultVoBuilder.failure(msg);
        }finally {
            // Releasing in finally means the lock is not left held after the request, and this
            // runs even when lock() threw.
            lock.unlock();
            lockStateMsg += "，结束：锁状态[" + lock.isLocked()+"]";
        }
        // Success is built only when the catch did not set a failure, and its data carries the
        // lock state recorded before and after unlocking.
        if (resultVo == null) {
            resultVo = ResultVoBuilder.success("测试分布式锁完成", lockStateMsg);
        }
        return resultVo;
    }
}
