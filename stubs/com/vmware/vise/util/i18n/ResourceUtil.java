// Stand-in for the host client's localized string helper.
package com.vmware.vise.util.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceUtil {
   public static String getString(String bundleName, String key, ClassLoader loader) {
      return ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader).getString(key);
   }

   public static String getString(String bundleName, String key, Object[] params,
         ClassLoader loader) {
      return MessageFormat.format(getString(bundleName, key, loader), params);
   }
}
