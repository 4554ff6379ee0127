/*
 * Looks up localized resource pool strings by key in the "rpservice" bundle, using this class's
 * own class loader.
 */
package com.vmware.vsphere.client.h5.rp.util;

import com.vmware.vise.util.i18n.ResourceUtil;

/**
 * Util for retrieving resource pool localized strings
 *
 */
public class ResourcePoolStringUtil {

   private static final String H5_RP_SERVICE_STRINGS = "rpservice";

   public static String getString(String key) {
      return ResourceUtil.getString(H5_RP_SERVICE_STRINGS,
            key, ResourcePoolStringUtil.class.getClassLoader());
   }

   /**
    * A call with a key alone binds to the one-argument overload, since Java tries varargs methods
    * last.
    */
   public static String getString(String key, String ... params) {
      return ResourceUtil.getString(H5_RP_SERVICE_STRINGS,
            key, params, ResourcePoolStringUtil.class.getClassLoader());
   }
}
