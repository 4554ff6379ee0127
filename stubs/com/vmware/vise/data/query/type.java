// Stand-in for the host client's annotation of the types a property provider serves.
package com.vmware.vise.data.query;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface type {
   String value();
}
