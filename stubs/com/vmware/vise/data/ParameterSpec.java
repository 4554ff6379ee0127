// Stand-in for the host client's data query type.
package com.vmware.vise.data;

public class ParameterSpec {
   public String propertyName;
   public Object parameter;
}
