// Stand-in for the host client's query API type.
package com.vmware.cis.data.api;

import java.util.List;

/**
 * One object of a query's answer: the selected values, in select order.
 */
public class ResourceItem {
   private final List<String> _properties;
   private final List<Object> _values;

   public ResourceItem(List<String> properties, List<Object> values) {
      _properties = properties;
      _values = values;
   }

   public List<Object> getPropertyValues() {
      return _values;
   }

   public Object get(String property) {
      int index = _properties.indexOf(property);
      return index < 0 ? null : _values.get(index);
   }
}
