// Stand-in for the host client's array helper.
package com.vmware.vise.util;

public class ArrayUtil {
   public static boolean isNullOrEmpty(Object[] array) {
      return array == null || array.length == 0;
   }
}
