/*
 * Response object whose every constructor sets the SYS_SUCCESS code 00000. The constructors differ
 * only in using the enum's default message or the caller's text, and in whether data is attached.
 */
package com.dalsavio.common.core.model;

import com.dalsavio.common.core.enums.ResultEnum;

/**
 * 返回对象 ResultVoSuccess
 */
public class ResultVoSuccess extends ResultVo {

  private static final long serialVersionUID = 5519830221310451414L;

  public ResultVoSuccess() {
    super(ResultEnum.SYS_SUCCESS.getCode(), ResultEnum.SYS_SUCCESS.getMsg());
  }

  public ResultVoSuccess(final String msg) {
    super(ResultEnum.SYS_SUCCESS.getCode(), msg);
  }

  public ResultVoSuccess(final Object data) {
    super(ResultEnum.SYS_SUCCESS.getCode(), ResultEnum.SYS_SUCCESS.getMsg(), data);
  }

  public ResultVoSuccess(final String msg, final Object data) {
    super(ResultEnum.SYS_SUCCESS.getCode(), msg, data);
  }
}
