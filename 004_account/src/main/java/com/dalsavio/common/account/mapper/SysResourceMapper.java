package com.dalsavio.common.account.mapper;

import com.dalsavio.common.account.model.po.SysResource;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 资源表 继承基类
 *
 */
@Repository
public interface SysResourceMapper extends BaseMapper<SysResource> {

    /**
     * 根据角色ID查询已分配给该角色的资源列表
     *
     * @param roleId 角色ID
     * @return {@link List} {@link SysResource}
     */
    List<SysResource> queryByRoleId(@Param("roleId") String roleId);

}
