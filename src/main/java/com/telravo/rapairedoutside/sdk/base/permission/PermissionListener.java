/*
 * Callbacks for the outcomes of a permission request, plus a final finish signal.
 */
package com.telravo.rapairedoutside.sdk.base.permission;

import java.util.List;

public interface PermissionListener {
  void onGranted(List<String> grantPermissions);// 用户接受权限

  void onDenied();// 用户拒绝权限

  void onCancel();

  void onRejected(List<String> deniedPermissions);

  void onFinish();
}
