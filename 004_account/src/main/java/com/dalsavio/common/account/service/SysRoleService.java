/*
 * Manages role rows and their resource grants. add rejects a duplicate name before saving, remove
 * clears the role's grants before the role itself, and authorization swaps a role's whole resource
 * set. Grant rows go through SysRoleResourceService, and results are wrapped with ResultVoBuilder.
 */
package com.dalsavio.common.account.service;

import com.dalsavio.common.account.mapper.SysRoleMapper;
import com.dalsavio.common.account.model.dto.SysRoleDto;
import com.dalsavio.common.account.model.po.SysRole;
import com.dalsavio.common.account.model.vo.SysRoleVo;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.util.ResultVoBuilder;
import com.dalsavio.common.orm.mybatis.pagination.annotation.Pagination;
import com.dalsavio.common.orm.service.BaseService;
import com.dalsavio.common.orm.util.ConvertUtils;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统角色表 服务实现类
 * </p>
 */
@Service
public class SysRoleService extends BaseService<SysRoleMapper, SysRole> {

    @Autowired
    private SysRoleMapper sysRoleMapper;

    @Autowired
    private SysRoleResourceService sysRoleResourceService;

    public ResultVo add(SysRoleDto dto) {
        ResultVo resultVo = null;

        SysRole sysRole = new SysRole();
        ConvertUtils.beanCopy(dto, sysRole);
        // Names are matched exactly through exists; on a match nothing is saved and a repeat
        // result is returned.
        if (!exists(sysRole.getName())) {
            resultVo = ResultVoBuilder.assertResultVo(this.save(sysRole));
        }else {

            resultVo = ResultVoBuilder.repeat("角色已存在");
        }

        return resultVo;
    }

    public ResultVo modify(SysRoleDto dto) {
        SysRole sysRole = new SysRole();
        ConvertUtils.beanCopy(dto, sysRole);
        // updateById writes the copied fields to the row whose id the dto carries.
        return ResultVoBuilder.assertResultVo(this.updateById(sysRole));
    }

    public ResultVo remove(String id) {
        // Grant rows are deleted first so that none point at the removed role; the result of the
        // grant delete is not checked.
        sysRoleResourceService.remove(id);

        return ResultVoBuilder.assertResultVo(this.removeById(id));
    }

    public ResultVo authorization(String id, String resourceIds) {
        ResultVo resultVo = null;

        SysRole sysRole = this.getById(id);
        if (ObjectUtils.isNotEmpty(sysRole)){
            // Old grants are removed before the new list is added, so the role ends up with
            // exactly the ids in resourceIds, and an empty string leaves it with none.
            sysRoleResourceService.remove(id);

            sysRoleResourceService.add(id, resourceIds);

            resultVo = ResultVoBuilder.success();
        }else {

            resultVo = ResultVoBuilder.notfound("角色不存在");
        }
        return resultVo;
    }

    @Pagination
    public ResultVo queryByPage(SysRoleDto dto) {
        List<SysRoleVo> resultList = sysRoleMapper.queryByPage(dto);
        return ResultVoBuilder.complete(resultList);
    }

    @Pagination
    public ResultVo selectByPage(SysRoleDto dto) {
        // The wrapper has no conditions, so doList is given every role row.
        QueryWrapper<SysRole> wrapper = new QueryWrapper<>();
        return this.doList(wrapper);
    }

    private boolean exists(String name) {
        QueryWrapper<SysRole> wrapper = new QueryWrapper<>();
        wrapper.eq("name", name);
        return ObjectUtils.isNotEmpty(this.getOne(wrapper));
    }
}
