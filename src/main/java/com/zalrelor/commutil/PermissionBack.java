/*
 * Callback that receives the outcome of a permission request.
 */
package com.zalrelor.commutil;

import java.util.List;

public interface PermissionBack {
  void success();
  void fail(List<String> fail);
}
