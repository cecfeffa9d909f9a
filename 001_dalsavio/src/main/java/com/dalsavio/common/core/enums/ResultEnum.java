/*
 * Holds the code and message pairs used in responses, grouped by code prefix: 0 and 9 for general
 * outcomes, 1 for account and login checks, 2 for data lookups and validation, and 3 for file
 * storage. The ResultVo subclasses and ResultVoBuilder read a constant's code and default message
 * through getCode and getMsg.
 */
package com.dalsavio.common.core.enums;

/**
 * 返回值枚举类
 */
public enum ResultEnum {

    //系统相关
    SYS_SUCCESS( "00000", "操作成功" ),
    SYS_FAILURE( "90001", "操作失败" ),
    SYS_NO_SUCH_SERVICE( "90002", "未找到调用的服务" ),
    SYS_NO_SUCH_METHOD( "90003", "未找到调用的方法" ),
    SYS_EXCEPTION( "99999", "系统异常，请稍后重试" ),
    
    //账户相关
    AUTH_NOT_LOGIN( "10001", "账户未登录" ),
    AUTH_ACCOUNT_DENIED( "10002", "账户已禁用" ),
    AUTH_NOT_PERMISSION( "10003", "账户未分配权限" ),
    AUTH_NOT_ROLE( "10004", "账户未分配角色" ),
    AUTH_ACCOUNT_NOT_EXISTS( "10005", "账户不存在" ),
    AUTH_LOGIN_INCORRECT( "10006", "账户未正确登录" ),
    AUTH_REPEAT_LOGIN( "10007", "此账户在其它地方登录，请重新登录。如不是本人操作，请注意账号安全！" ),
    AUTH_CAPTCHA_INVALID( "10008", "图像验证码无效" ),
    AUTH_CAPTCHA_WRONG( "10009", "图像验证码不正确" ),

    //数据相关
    DATA_NOT_FOUND( "20001", "数据未找到" ),
    DATA_REPEAT( "20002", "数据重复" ),
    DATA_PARAM_VERIFY_FAILURE( "20003", "参数验证不通过" ),

    //文件存储
    STORAGE_MUST_SPECIFY_PATH( "30001", "使用磁盘作为存储介质时，必须指定保存路径" ),
    STORAGE_CAN_NOT_SURE_TYPE( "30002", "不能确定所使用的存储方式" ),
    STORAGE_FILE_IS_NULL( "30003", "文件为空" ),
    STORAGE_FILE_MAX_SIZE_LIMIT( "30004", "文件超过大小限制" ),
    STORAGE_FILE_NUMBER_LIMIT( "30005", "文件超过个数限制" ),
    ;

    /**
     * Codes are strings, so leading zeros, as in 00000, are kept.
     */
    private String code;
    private String msg;

    ResultEnum ( String code, String msg ) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

}
