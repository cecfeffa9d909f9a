/*
 * Response object whose every constructor sets the DATA_NOT_FOUND code 20001. The constructors
 * differ only in using the enum's default message or the caller's text, and in whether data is
 * attached.
 */
package com.dalsavio.common.core.model;

import com.dalsavio.common.core.enums.ResultEnum;

/**
 * 返回对象 ResultVoNotFound
 */
public class ResultVoNotFound extends ResultVo {

  private static final long serialVersionUID = 5519830221310451414L;

  public ResultVoNotFound() {
    super(ResultEnum.DATA_NOT_FOUND.getCode(), ResultEnum.DATA_NOT_FOUND.getMsg());
  }

  public ResultVoNotFound(final String msg) {
    super(ResultEnum.DATA_NOT_FOUND.getCode(), msg);
  }

  public ResultVoNotFound(final Object data) {
    super(ResultEnum.DATA_NOT_FOUND.getCode(), ResultEnum.DATA_NOT_FOUND.getMsg(), data);
  }

  public ResultVoNotFound(final String msg, final Object data) {
    super(ResultEnum.DATA_NOT_FOUND.getCode(), msg, data);
  }
}
