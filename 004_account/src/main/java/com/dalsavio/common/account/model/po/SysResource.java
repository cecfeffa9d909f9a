/*
 * MyBatis-Plus entity for the sys_resource table: a permission resource with a parent id, name,
 * permission code and sort order. Rows form a tree through pid. Children is marked exist = false,
 * so it is never read from or written to the table and stays null until a caller assembles the
 * tree and sets it.
 */
package com.dalsavio.common.account.model.po;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.dalsavio.common.orm.model.CommonEntity;

import java.util.List;

/**
 * 系统资源表
 *
 */
@TableName("sys_resource")
public class SysResource extends CommonEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 上级资源ID
     */
    private Long pid;

    /**
     * 资源名称
     */
    private String name;

    /**
     * 资源编码(权限标识)
     */
    private String code;

    /**
     * 排序
     */
    private Integer sortOrder;

    /**
     * 子资源，非表字段
     */
    @TableField(exist = false)
    private List<SysResource> children;

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public List<SysResource> getChildren() {
        return children;
    }

    /**
     * Stores the list as given; nothing in this class orders it by sortOrder.
     */
    public void setChildren(List<SysResource> children) {
        this.children = children;
    }
}
