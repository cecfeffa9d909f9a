/*
 * Stores which resources a role may use as one role/resource row per pair. add turns a
 * comma-separated id string into rows and saves them one at a time, and remove deletes every row
 * of a role. SysRoleService calls remove and then add to replace a role's set.
 */
package com.dalsavio.common.account.service;

import com.dalsavio.common.account.mapper.SysRoleResourceMapper;
import com.dalsavio.common.account.model.po.SysRoleResource;
import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.exception.Assert;
import com.dalsavio.common.orm.service.BaseService;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 角色-资源对应 服务实现类
 * </p>
 */
@Service
public class SysRoleResourceService extends BaseService<SysRoleResourceMapper, SysRoleResource> {

    @Autowired
    private SysRoleResourceMapper sysRoleResourceMapper;

    public boolean add(String roleId, String resourceIds) {
        if (ObjectUtils.isNotEmpty(resourceIds)){
            // Splitting "1,2," gives ["1","2"] because trailing empty parts are dropped, but
            // "1,,2" yields an empty part and Long.valueOf throws NumberFormatException. roleId
            // must parse as a long as well.
            String[] resourceArray = resourceIds.split("[,]");
            List<SysRoleResource> roleResourceList = Arrays.asList(resourceArray).stream()
                    .map(e -> new SysRoleResource(Long.valueOf(roleId), Long.valueOf(e))).collect(Collectors.toList());
            if (ObjectUtils.isNotEmpty(roleResourceList)){
                for (SysRoleResource sysRoleResource : roleResourceList) {
                    // Each save is checked on its own, and no transaction is opened here, so rows
                    // saved before a failing one are not undone by this method.
                    if(!this.save(sysRoleResource)){
                        Assert.error(ResultEnum.SYS_FAILURE.getMsg());
                    }
                }
            }
        }
        return true;
    }

    public boolean remove(String roleId){
        UpdateWrapper<SysRoleResource> wrapper = new UpdateWrapper<>();
        wrapper.eq("role_id", roleId);
        return this.remove(wrapper);
    }
}
