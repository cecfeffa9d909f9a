/*
 * Turns exceptions thrown from controllers into ResultVo bodies and logs each one. Spring picks
 * the most specific matching handler: ApplicationException, ConstraintViolationException from
 * method validation and BindException from form binding each have their own. Anything else falls
 * through to processingException, which maps a few known types to specific result codes.
 */
package com.dalsavio.common.core.mvc.handler;

import com.dalsavio.common.core.enums.ResultEnum;
import com.dalsavio.common.core.exception.ApplicationException;
import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.ResultVoFailure;
import com.dalsavio.common.core.model.util.ResultVoBuilder;
import com.dalsavio.common.util.StringUtils;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.tomcat.util.http.fileupload.impl.FileSizeLimitExceededException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.multipart.MaxUploadSizeExceededException;

@RestControllerAdvice
public class ApplicationExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationExceptionHandler.class);

    @ExceptionHandler({IllegalStateException.class, Exception.class})
    public ResultVo processingException(HttpServletRequest request, Exception exception) {
        // The default is SYS_FAILURE. An unknown bean name, for example from getBean in
        // LocalServiceCache, maps to SYS_NO_SUCH_SERVICE. NoSuchMethodException maps to
        // SYS_NO_SUCH_METHOD, and both upload size limits map to STORAGE_FILE_MAX_SIZE_LIMIT.
        ResultEnum resultEnum = ResultEnum.SYS_FAILURE;

        if (exception instanceof NoSuchBeanDefinitionException){
            resultEnum = ResultEnum.SYS_NO_SUCH_SERVICE;
        } else if (exception instanceof NoSuchMethodException) {
            resultEnum = ResultEnum.SYS_NO_SUCH_METHOD;
        } else if (exception instanceof MaxUploadSizeExceededException) {
            resultEnum = ResultEnum.STORAGE_FILE_MAX_SIZE_LIMIT;
        } else if (exception instanceof FileSizeLimitExceededException) {
            resultEnum = ResultEnum.STORAGE_FILE_MAX_SIZE_LIMIT;
        }

        logger.error(resultEnum.getMsg(), exception);

        return ResultVoBuilder.result(resultEnum);
    }

    @ExceptionHandler({ApplicationException.class})
    public ResultVo processingApplicationException(HttpServletRequest request, ApplicationException exception) {
        // The exception's own message becomes the failure text the client sees, so it should be
        // written for users.
        logger.error(exception.getMessage(), exception);

        return new ResultVoFailure(exception.getMessage());
    }

    @ExceptionHandler({ConstraintViolationException.class})
    public ResultVo processingConstraintViolationException(HttpServletRequest request, ConstraintViolationException exception) {
        // Violation messages are joined with an ASCII comma, and the trailing comma is cut off
        // afterwards. For example, the messages "name empty" and "age invalid" give "name
        // empty,age invalid," and then "name empty,age invalid". Their order follows the iteration
        // order of the violation Set.
        String errorMessage = "";
        Set<ConstraintViolation<?>> violations = exception.getConstraintViolations();
        for (ConstraintViolation<?> violation : violations) {
            errorMessage += violation.getMessage() + ",";
        }
        errorMessage = StringUtils.substringBeforeLast(errorMessage, ",");

        logger.error(errorMessage, exception);

        // The result uses the DATA_PARAM_VERIFY_FAILURE code with the joined messages in place of
        // that enum's own text.
        return new ResultVo<>(ResultEnum.DATA_PARAM_VERIFY_FAILURE.getCode(), errorMessage);
    }

    @ExceptionHandler({BindException.class})
    public ResultVo processingBindException(HttpServletRequest request, BindException exception) {
        // Only field errors are collected, so global object errors add nothing to the message.
        // Here the separator is the full-width comma "，", not the ASCII comma used for constraint
        // violations.
        String errorMessage = "";
        BindingResult bindingResult = exception.getBindingResult();
        if (bindingResult.hasErrors()) {
            for (FieldError error : bindingResult.getFieldErrors()) {
                errorMessage += error.getDefaultMessage() + "，";
            }
        }
        errorMessage = StringUtils.substringBeforeLast(errorMessage, "，");

        logger.error(errorMessage, exception);

        return new ResultVo<>(ResultEnum.DATA_PARAM_VERIFY_FAILURE.getCode(), errorMessage);
    }

}
