// Stand-in for the host client's data query type.
package com.vmware.vise.data.query;

public class PropertyValue {
   public String propertyName;
   public Object value;
}
