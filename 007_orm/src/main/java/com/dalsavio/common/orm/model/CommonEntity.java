/*
 * Base class for the table entities, giving each a primary key, creation and update times and an
 * effect flag, and making them Serializable. The id is marked IdType.AUTO, so MyBatis-Plus leaves
 * its value to the database on insert. It is typed as String here, so subclasses and callers
 * handle keys as text.
 */
package com.dalsavio.common.orm.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体基类，持有公共字段 id、createtime、updatetime、effect
 */
public class CommonEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 主键，自增
     */
    @TableId(type = IdType.AUTO)
    private String id;

    /**
     * 创建时间
     */
    private Date createtime;

    /**
     * 更新时间
     */
    private Date updatetime;

    /**
     * 是否有效
     */
    private String effect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    public String getEffect() {
        return effect;
    }

    /**
     * Stored as a string; its allowed values are not defined in this class.
     */
    public void setEffect(String effect) {
        this.effect = effect;
    }
}
