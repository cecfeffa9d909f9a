/*
 * Unchecked exception for business errors; it carries only a message, so callers need no throws
 * clause.
 */
package com.dalsavio.common.core.exception;

/**
 * 业务异常
 */
public class ApplicationException extends RuntimeException {

    private static final long serialVersionUID = -3076155429591327125L;

    public ApplicationException(String message) {
        super(message);
    }
}
