/*
 * Declares two fixed negative int constants in a final class.
 */
package org.checkerframework.checker.signedness.qual.hmJL.ftgnneofkficenhzoihdtdk;

public final class Constants {

    public static final int FIRST_VALUE = -691495104;
    public static final int SECOND_VALUE = -1575097840;
}
