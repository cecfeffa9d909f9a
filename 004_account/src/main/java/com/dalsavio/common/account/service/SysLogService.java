/*
 * Reads, writes and purges operation-log rows through SysLogMapper and the generic BaseService
 * helpers. The query methods wrap their results with ResultVoBuilder. add stamps each entry with
 * the current time and, when a session user exists, that user's real name before it maps the entry
 * onto a SysLog and saves it. remove deletes every entry up to the end of a given day.
 */
package com.dalsavio.common.account.service;

import com.dalsavio.common.account.mapper.SysLogMapper;
import com.dalsavio.common.account.model.dto.SysLogDto;
import com.dalsavio.common.account.model.po.SysLog;
import com.dalsavio.common.account.model.vo.SysUserVo;
import com.dalsavio.common.account.shiro.util.SessionUtils;
import com.dalsavio.common.core.exception.Assert;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.util.ResultVoBuilder;
import com.dalsavio.common.orm.mybatis.pagination.annotation.Pagination;
import com.dalsavio.common.orm.service.BaseService;
import com.dalsavio.common.util.DateUtils;
import com.dalsavio.common.util.StringUtils;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 操作日志表 业务层处理
 *
 */
@Service
public class SysLogService extends BaseService<SysLogMapper, SysLog> {

    @Autowired
    private SysLogMapper sysLogMapper;

    private static final Logger logger = LoggerFactory.getLogger(SysLogService.class);

    /**
     * 通过查询查询操作日志列表
     *
     * @param sysLog 查询实体
     * @return {@link ResultVo}
     */
    @Pagination
    public ResultVo queryByPage(SysLogDto sysLog) {
        // Each row comes back as a column-to-value map rather than a SysLog entity.
        List<Map<String, String>> resultList = sysLogMapper.queryByPage(sysLog);
        return ResultVoBuilder.complete(resultList);
    }

    public ResultVo queryById(String id) {
        return ResultVoBuilder.complete(getById(id));
    }

    /**
     * The empty QueryWrapper adds no conditions, so every log row is paged: page is the page
     * number and rows is the page size.
     */
    public ResultVo selectByPage(long page, long rows) {
        QueryWrapper<SysLog> wrapper = new QueryWrapper<>();
        Page<SysLog> dataPage = new Page<>(page, rows);
        return doPage(dataPage, wrapper);
    }

    /**
     * 通过新增新增操作日志列表
     *
     * @param data 数据实体
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED) // 不支持当前事务
    public void add(Map<String, Object> data) {
        // NOT_SUPPORTED runs this method outside any caller's transaction, so a log entry is not
        // undone when the surrounding business transaction rolls back.
        try {
            SysUserVo sysUserVo = (SysUserVo) SessionUtils.getSessionUserQuiet();
            // The caller's map is changed in place: operateTime is always overwritten, and
            // operator is set only when a session user is found.
            data.put("operateTime", DateUtils.nowDate());
            if(ObjectUtils.isNotEmpty(sysUserVo)) {
                data.put("operator", sysUserVo.getRealName());
            }
            logger.info("新增操作日志：{}", StringUtils.toJson(data));
            SysLog sysLog = new SysLog();
            // Copies each map entry onto the SysLog property with the same name.
            BeanUtils.populate(sysLog, data);
            save(sysLog);
        } catch (Exception ex) {
            String errorMessage = "记录日志信息失败";
            logger.error(errorMessage, ex);
            // Every failure, whether from the session lookup, the property copy or the save, is
            // logged and reported once through Assert.error.
            Assert.error(errorMessage);
        }
    }

    /**
     * 根据日期删除操作日志列表
     *
     * @param date 操作日期(yyyy-MM-dd)
     * @return {@link ResultVo}
     */
    public ResultVo remove(String date) {
        UpdateWrapper<SysLog> wrapper = new UpdateWrapper<>();
        // Appending " 23:59:59" to a yyyy-MM-dd date makes the cutoff the end of that day, so the
        // whole day and everything before it is deleted.
        wrapper.le("operate_time", date + " 23:59:59");
        boolean effect = remove(wrapper);
        // remove returns false when no row matched, and this is reported as a failure rather than
        // an error.
        return (effect ? ResultVoBuilder.success("日志数据删除成功") : ResultVoBuilder.failure("未删除任何日志数据"));
    }

}
