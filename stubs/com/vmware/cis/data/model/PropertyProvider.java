// Stand-in for the host client's annotation of a property provider method.
package com.vmware.cis.data.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyProvider {
   String value();
}
