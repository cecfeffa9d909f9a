package com.dalsavio.common.account.mapper;

import com.dalsavio.common.account.model.dto.SysLogDto;
import com.dalsavio.common.account.model.po.SysLog;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 操作日志表 持久层接口
 *
 */
@Repository
public interface SysLogMapper extends BaseMapper<SysLog> {

    /**
     * 分页查询操作日志列表
     *
     * @param sysLog 查询参数
     * @return List<Map<String, String>>
     */
    List<Map<String, String>> queryByPage(SysLogDto sysLog);

}
