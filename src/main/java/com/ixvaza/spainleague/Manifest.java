/*
 * Exposes the app's own permission name as a compile-time string constant.
 */
package com.ixvaza.spainleague;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.ixvaza.spainleague.permission.C2D_MESSAGE";
  }
}
