package com.dalsavio.common.account.mapper;

import com.dalsavio.common.account.model.po.SysRoleResource;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.springframework.stereotype.Repository;

/**
 * 角色权限表 数据接口
 *
 */
@Repository
public interface SysRoleResourceMapper extends BaseMapper<SysRoleResource> {
}
