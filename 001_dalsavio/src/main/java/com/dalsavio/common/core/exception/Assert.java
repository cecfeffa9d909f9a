package com.dalsavio.common.core.exception;

public final class Assert {

  /**
   * 抛出异常
   * @param message
   * @throws ApplicationException
   */
  public static final void error( String message ) throws ApplicationException {
    throw new ApplicationException( message );
  }

  /**
   * 根据执行结果来判断抛出异常
   * @param result
   * @param message
   * @throws ApplicationException
   */
  public static final void error( boolean result, String message ) throws ApplicationException {
    // Throws when result is true, so pass the failure condition, e.g. error(count == 0, msg).
    if ( result ) {
      throw new ApplicationException( message );
    }

  }

}
