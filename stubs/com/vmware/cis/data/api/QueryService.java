// Stand-in for the host client's query API type.
package com.vmware.cis.data.api;

import java.util.Arrays;
import java.util.List;

/**
 * Builds a query with select(...).from(...).where(...) and runs it with fetch(), which hands the
 * query to the implementation's fetch(Query).
 */
public interface QueryService {
   ResultSet fetch(Query query);

   default Query select(String... properties) {
      return new Query(this, properties);
   }

   final class Query {
      private final QueryService _service;
      public final String[] properties;
      public String type;
      public LogicalOperator operator = LogicalOperator.AND;
      public List<PropertyPredicate> predicates = List.of();

      Query(QueryService service, String[] properties) {
         _service = service;
         this.properties = properties;
      }

      public Query from(String type) {
         this.type = type;
         return this;
      }

      public Query where(String property, PropertyPredicate.ComparisonOperator comparison,
            Object comparableValue) {
         return where(LogicalOperator.AND,
               List.of(new PropertyPredicate(property, comparison, comparableValue)));
      }

      public Query where(LogicalOperator operator, PropertyPredicate[] predicates) {
         return where(operator, Arrays.asList(predicates));
      }

      public Query where(LogicalOperator operator, List<PropertyPredicate> predicates) {
         this.operator = operator;
         this.predicates = predicates;
         return this;
      }

      public ResultSet fetch() {
         return _service.fetch(this);
      }
   }
}
