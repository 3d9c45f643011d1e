/*
 * Stand-in for the QQ Connect SDK: the app only declares a field of this type.
 */
package com.tencent.tauth;

public class Tencent {
}
