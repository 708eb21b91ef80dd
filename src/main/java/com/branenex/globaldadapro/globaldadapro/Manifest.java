/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.branenex.globaldadapro.globaldadapro;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.branenex.globaldadapro.globaldadapro.permission.JPUSH_MESSAGE";
  }
}
