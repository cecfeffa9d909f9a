/*
 * Serializable response envelope holding a string code, a message, an optional payload of any type
 * and optional paging details. The ResultEnum constructor copies that enum's code and message, and
 * the three-argument form adds the payload. The page is set only through its setter.
 */
package com.dalsavio.common.core.model;

import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.orm.mybatis.pagination.Page;

import java.io.Serializable;

/**
 * 返回对象 ResultVo
 */
public class ResultVo<T> implements Serializable {

    private static final long serialVersionUID = 5519830221310451414L;

    private String code;
    private String msg;
    private T data;
    /**
     * Stays null unless setPage is called; no constructor fills it.
     */
    private Page page;

    public ResultVo() {
    }

    public ResultVo(ResultEnum resultEnum) {
        this(resultEnum.getCode(), resultEnum.getMsg());
    }

    public ResultVo(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ResultVo(String code, String msg, T data) {
        // Delegates to the two-argument constructor so code and message are assigned in one place.
        this(code, msg);
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
