// Stand-in for the host client's data query type.
package com.vmware.vise.data;

public class PropertySpec {
   public String type;
   public String[] propertyNames;
   public ParameterSpec[] parameters;
}
