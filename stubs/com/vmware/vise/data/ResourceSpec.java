// Stand-in for the host client's data query type.
package com.vmware.vise.data;

public class ResourceSpec {
   public Constraint constraint;
   public PropertySpec[] propertySpecs;
}
