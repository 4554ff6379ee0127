// Stand-in for the host client's managed object helper.
package com.vmware.vise.vim.commons;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ManagedObjectUtil {
   /**
    * Whether the ref's type is the given managed type or one that extends it.
    */
   public static boolean isOfType(ManagedObjectReference ref, Class<?> type) {
      try {
         return type.isAssignableFrom(
               Class.forName(type.getPackageName() + "." + ref.getType()));
      } catch (ClassNotFoundException e) {
         return false;
      }
   }
}
