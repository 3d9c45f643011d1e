/*
 * Stand-in for the Umeng SDK (called members only). Analytics, update and feedback do nothing here;
 * the online configuration, a remote service, is read from online_config.properties beside this
 * class, as the operator would set it in the console.
 */
package com.umeng.common;

public class Log {
    public static boolean LOG = false;
}
