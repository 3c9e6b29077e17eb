package com.alvaza.container;

/**
 * 접근 권한 설정
 */
public final class Manifest {
  /**
   * C2D 메시지
   */
  public static final class permission {
    /**
     * Full permission name; the package prefix keeps it distinct from other apps' permissions.
     */
    public static final String C2D_MESSAGE = "com.alvaza.container.permission.C2D_MESSAGE";
  }
}
