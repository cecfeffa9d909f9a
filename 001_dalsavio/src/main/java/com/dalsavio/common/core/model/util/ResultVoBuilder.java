/*
 * Static factory that picks a ResultVo subclass in one of three ways: from a boolean outcome, from
 * whether data is empty, or from the caller's choice of success, failure, repeat or not found.
 * Each family's overloads funnel into its (String, Object) form. That form keeps the subclass's
 * default message when the message is empty and uses the caller's text otherwise. The result
 * methods instead build a plain ResultVo from an enum constant or from a raw code and message.
 */
package com.dalsavio.common.core.model.util;

import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.ResultVoFailure;
import com.dalsavio.common.core.model.ResultVoNotFound;
import com.dalsavio.common.core.model.ResultVoRepeat;
import com.dalsavio.common.core.model.ResultVoSuccess;
import com.dalsavio.common.util.StringUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 返回对象 ResultVoBuilder
 */
public class ResultVoBuilder {

  /**
   * 执行结果判定
   * @param result
   */
  public static final ResultVo assertResultVo(boolean result) {
    return assertResultVo(result, "");
  }
  /**
   * 执行结果判定
   * @param result
   * @param action
   */
  public static final ResultVo assertResultVo(boolean result, String action) {
    String success = "";
    String failure = "";
    // With action 保存 the messages become 保存成功 and 保存失败; otherwise both stay empty and the
    // subclasses' default messages apply.
    if ( StringUtils.isNotEmpty(action) ) {
      success = action + "成功";
      failure = action + "失败";
    }
    return result ? success(success) : failure(failure);
  }

  /**
   * 一般操作返回结果判定
   * 判定依据data是否为空
   * @param data
   */
  public static final ResultVo complete(Object data) {
    return complete("", data);
  }
  /**
   * 一般操作返回结果判定
   * 判定依据data是否为空
   * @param data
   */
  public static final ResultVo complete(String message, Object data) {
    // Commons Lang counts null, empty strings, and empty collections, maps and arrays as empty, so
    // complete with an empty list yields code 20001 rather than success.
    return ObjectUtils.isNotEmpty(data) ? success(message, data) : notfound(message, data);
  }

  /**
   * 操作成功
   * @return ResultVo
   */
  public static final ResultVo success() {
    return success("", null);
  }
  /**
   * 操作成功
   * @return ResultVo
   */
  public static final ResultVo success(String message) {
    // A literal null argument picks this String overload over the Object one, since String is the
    // more specific type. A String meant as data must go through success(message, data).
    return success(message, null);
  }
  /**
   * 操作成功
   * @return ResultVo
   */
  public static final ResultVo success(Object data) {
    return success("", data);
  }
  /**
   * 操作成功
   * @return ResultVo
   */
  public static final ResultVo success(String message, Object data) {
    // For example, success("", x) becomes ResultVoSuccess(x), giving code 00000 with the message
    // 操作成功.
    return StringUtils.isNotEmpty(message) ? new ResultVoSuccess(message, data) : new ResultVoSuccess(data);
  }

  /**
   * 返回结果
   * @return ResultVo
   */
  public static final ResultVo result(ResultEnum resultEnum) {
    return new ResultVo(resultEnum);
  }
  /**
   * 返回结果
   * @return ResultVo
   */
  public static final ResultVo result(String code, String msg) {
    return new ResultVo(code, msg);
  }

  /**
   * 操作失败
   * @return ResultVo
   */
  public static final ResultVo failure() {
    return failure("", null);
  }
  /**
   * 操作失败
   * @return ResultVo
   */
  public static final ResultVo failure(String message) {
    return failure(message, null);
  }
  /**
   * 操作失败
   * @return ResultVo
   */
  public static final ResultVo failure(Object data) {
    return failure("", data);
  }
  /**
   * 操作失败
   * @return ResultVo
   */
  public static final ResultVo failure(String message, Object data) {
    // An empty message keeps SYS_FAILURE's message 操作失败; the code is 90001 either way.
    return StringUtils.isNotEmpty(message) ? new ResultVoFailure(message, data) : new ResultVoFailure(data);
  }

  /**
   * 数据重复
   * @return ResultVo
   */
  public static final ResultVo repeat() {
    return repeat("", null);
  }
  /**
   * 数据重复
   * @return ResultVo
   */
  public static final ResultVo repeat(String message) {
    return repeat(message, null);
  }
  /**
   * 数据重复
   * @return ResultVo
   */
  public static final ResultVo repeat(Object data) {
    return repeat("", data);
  }
  /**
   * 数据重复
   * @return ResultVo
   */
  public static final ResultVo repeat(String message, Object data) {
    // As with success, an empty message keeps DATA_REPEAT's own message; the code stays 20002.
    return StringUtils.isNotEmpty(message) ? new ResultVoRepeat(message, data) : new ResultVoRepeat(data);
  }

  /**
   * 数据未找到
   * @return ResultVo
   */
  public static final ResultVo notfound() {
    return notfound("", null);
  }
  /**
   * 数据未找到
   * @return ResultVo
   */
  public static final ResultVo notfound(String message) {
    return notfound(message, null);
  }
  /**
   * 数据未找到
   * @return ResultVo
   */
  public static final ResultVo notfound(Object data) {
    return notfound("", data);
  }
  /**
   * 数据未找到
   * @return ResultVo
   */
  public static final ResultVo notfound(String message, Object data) {
    // Reached from complete whenever data is empty, so the data passed on here may be null or an
    // empty container.
    return StringUtils.isNotEmpty(message) ? new ResultVoNotFound(message, data) : new ResultVoNotFound(data);
  }

}
