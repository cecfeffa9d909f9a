/*
 * MyBatis-Plus entity mapped to the sys_log table, recording one operation. It stores who ran it,
 * which module, class and method ran, the arguments, whether it succeeded, the return value or
 * error text, the caller's IP address and when it happened. The id and timestamps come from
 * CommonEntity. Every field here except operateTime is a String, so arguments and return values
 * must be turned into text before they are set.
 */
package com.dalsavio.common.account.model.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.dalsavio.common.orm.model.CommonEntity;

import java.util.Date;

/**
 * 操作日志表
 *
 */
@TableName("sys_log")
public class SysLog extends CommonEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 操作人
     */
    private String operator;

    /**
     * 功能模块
     */
    private String moduleName;

    /**
     * 类名
     */
    private String className;

    /**
     * 方法名
     */
    private String methodName;

    /**
     * 请求参数
     */
    private String arguments;

    /**
     * 操作结果，1成功，0失败
     */
    private String operateResult;

    /**
     * 返回值
     */
    private String returnValue;

    /**
     * 异常信息
     */
    private String errorInfo;

    /**
     * IP地址
     */
    private String ipaddress;

    /**
     * 操作时间
     */
    private Date operateTime;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        // Holds all arguments as one string, so the caller must flatten them, for example to JSON,
        // before setting.
        this.arguments = arguments;
    }

    public String getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(String operateResult) {
        // Stored as text; the field comment gives "1" for success and "0" for failure, so set the
        // strings, not numbers.
        this.operateResult = operateResult;
    }

    public String getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        // java.util.Date keeps both date and time; TextUtils.dateFormat can render it as
        // yyyy-MM-dd HH:mm:ss.
        this.operateTime = operateTime;
    }
}
