// Stand-in for the host client's query API type.
package com.vmware.cis.data.api;

public class PropertyPredicate {
   public enum ComparisonOperator {
      EQUAL, IN
   }

   public final String property;
   public final ComparisonOperator operator;
   public final Object comparableValue;

   public PropertyPredicate(String property, ComparisonOperator operator,
         Object comparableValue) {
      this.property = property;
      this.operator = operator;
      this.comparableValue = comparableValue;
   }
}
