/*
 * Response object whose every constructor sets the SYS_FAILURE code 90001. The constructors differ
 * only in using the enum's default message or the caller's text, and in whether data is attached.
 */
package com.dalsavio.common.core.model;

import com.dalsavio.common.core.enums.ResultEnum;

/**
 * 返回对象 ResultVoFailure
 */
public class ResultVoFailure extends ResultVo {

  private static final long serialVersionUID = 5519830221310451414L;

  public ResultVoFailure() {
    super(ResultEnum.SYS_FAILURE.getCode(), ResultEnum.SYS_FAILURE.getMsg());
  }

  public ResultVoFailure(final String msg) {
    super(ResultEnum.SYS_FAILURE.getCode(), msg);
  }

  public ResultVoFailure(final Object data) {
    super(ResultEnum.SYS_FAILURE.getCode(), ResultEnum.SYS_FAILURE.getMsg(), data);
  }

  public ResultVoFailure(final String msg, final Object data) {
    super(ResultEnum.SYS_FAILURE.getCode(), msg, data);
  }
}
