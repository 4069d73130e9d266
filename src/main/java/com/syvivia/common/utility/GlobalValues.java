/*
 * One app-wide static flag, false at start, that any code can read or set.
 */
package com.syvivia.common.utility;

public class GlobalValues {
    public static boolean AccessMenu_Check = false;
}
