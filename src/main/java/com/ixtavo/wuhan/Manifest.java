/*
 * Holds the app's push-info provider permission name as a constant.
 */
package com.ixtavo.wuhan;

public final class Manifest {
  public static final class permission {
    public static final String wuhan = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.ixtavo.wuhan";
  }
}
