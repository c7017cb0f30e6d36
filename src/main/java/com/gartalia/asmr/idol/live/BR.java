/*
 * Declares a class whose one constant, _all, holds zero.
 */
package com.gartalia.asmr.idol.live;

public class BR {
  /**
   * Fixed compile-time value zero; final, so no code can change it.
   */
  public static final int _all = 0;
}
