/*
 * Response object whose every constructor sets the DATA_REPEAT code 20002. The constructors differ
 * only in using the enum's default message or the caller's text, and in whether data is attached.
 */
package com.dalsavio.common.core.model;

import com.dalsavio.common.core.enums.ResultEnum;

/**
 * 返回对象 ResultVoRepeat
 */
public class ResultVoRepeat extends ResultVo {

  private static final long serialVersionUID = 5519830221310451414L;

  public ResultVoRepeat() {
    super(ResultEnum.DATA_REPEAT.getCode(), ResultEnum.DATA_REPEAT.getMsg());
  }

  public ResultVoRepeat(final String msg) {
    super(ResultEnum.DATA_REPEAT.getCode(), msg);
  }

  public ResultVoRepeat(final Object data) {
    super(ResultEnum.DATA_REPEAT.getCode(), ResultEnum.DATA_REPEAT.getMsg(), data);
  }

  public ResultVoRepeat(final String msg, final Object data) {
    super(ResultEnum.DATA_REPEAT.getCode(), msg, data);
  }
}
