/*
 * Builds the permission tree for a role-authorization screen: queryAllByRoleId loads every
 * resource row, links the rows into a tree by pid, and returns that tree next to the ids the given
 * role already holds. queryAllResource picks the root rows and hands them to recursiveChildrens,
 * which attaches sorted children level by level. All methods share the injected mapper, and no
 * state is kept between calls.
 */
package com.dalsavio.common.account.service;

import com.dalsavio.common.account.mapper.SysResourceMapper;
import com.dalsavio.common.account.model.po.SysResource;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.util.ResultVoBuilder;
import com.dalsavio.common.orm.service.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统资源表 服务实现类
 * </p>
 */
@Service
public class SysResourceService extends BaseService<SysResourceMapper, SysResource> {

    @Autowired
    private SysResourceMapper sysResourceMapper;

    /**
     * The result map holds "roleOwnedPermissions", a list of resource ids (null when the role has
     * none), and "permissions", the root list of the full tree.
     */
    public ResultVo queryAllByRoleId(String roleId) {
        Map<String, Object> dataMap = new HashMap<>();
        List<SysResource> allResourceList = this.queryAllResource();
        List<SysResource> roleResourceList = sysResourceMapper.queryByRoleId(roleId);
        List<String> roleResourceIdList = null;
        if (ObjectUtils.isNotEmpty(roleResourceList)) {
            roleResourceIdList = roleResourceList.stream().map(e -> e.getId()).collect(Collectors.toList());
        }

        dataMap.put("roleOwnedPermissions", roleResourceIdList);
        dataMap.put("permissions", allResourceList);
        return ResultVoBuilder.success(dataMap);
    }

    /**
     * selectList(null) applies no condition, so every resource is read once and the same list is
     * scanned for each parent. Rows whose pid matches no row id never join the tree.
     */
    private List<SysResource> queryAllResource() {
        List<SysResource> allResourceList = sysResourceMapper.selectList(null);

        List<SysResource> rootResourceList = allResourceList.stream().filter(e -> e.getPid() == null).collect(Collectors.toList());
        // Roots are ordered by ascending sortOrder, and the same order is used for children; a
        // null sortOrder would make compareTo throw, so every row needs one.
        rootResourceList.sort((e1, e2) -> e1.getSortOrder().compareTo(e2.getSortOrder()));
        recursiveChildrens(rootResourceList, allResourceList);

        return rootResourceList;
    }

    public List<SysResource> queryByRoleId(String roleId) {
        return sysResourceMapper.queryByRoleId(roleId);
    }

    private void recursiveChildrens(List<SysResource> rootResourceList, List<SysResource> allResourceList) {
        recursiveChildrens(rootResourceList, allResourceList, null);
    }

    private void recursiveChildrens(List<SysResource> rootResourceList, List<SysResource> allResourceList, List<Long> roleResourceIdList) {
        if (ObjectUtils.isNotEmpty(rootResourceList)) {
            rootResourceList.forEach(
                    o -> {
                        List<SysResource> children = new ArrayList<>();
                        allResourceList.forEach(
                                c -> {
                                    // A row is a child when its pid, turned into a string, equals
                                    // the parent's id; for example, parent id "5" and pid 5 match.
                                    // The walk only goes down from roots whose pid is null and
                                    // stops at rows that have no children.
                                    if (Objects.equals(o.getId(), String.valueOf(c.getPid()))) {
                                        if (ObjectUtils.isNotEmpty(roleResourceIdList) && roleResourceIdList.contains(c.getId())) {
                                            children.add(c);
                                        } else {
                                            children.add(c);
                                        }

                                    }
                                });
                        if (ObjectUtils.isNotEmpty(children)) {

                            children.sort((e1, e2) -> e1.getSortOrder().compareTo(e2.getSortOrder()));

                            o.setChildren(children);
                            recursiveChildrens(children, allResourceList, roleResourceIdList);
                        }
                    });
        }
    }

}
