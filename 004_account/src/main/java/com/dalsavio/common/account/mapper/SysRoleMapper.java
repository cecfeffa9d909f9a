/*
 * MyBatis-Plus mapper for role rows: it inherits the generic CRUD methods from BaseMapper and adds
 * one list query that takes SysRoleDto criteria and returns SysRoleVo rows, each carrying an extra
 * effectName.
 */
package com.dalsavio.common.account.mapper;

import com.dalsavio.common.account.model.dto.SysRoleDto;
import com.dalsavio.common.account.model.po.SysRole;
import com.dalsavio.common.account.model.vo.SysRoleVo;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 角色表 数据接口层
 *
 */
@Repository
public interface SysRoleMapper extends BaseMapper<SysRole> {

    List<SysRoleVo> queryByPage(SysRoleDto dto);

}
