// Stand-in for the host client's query executor.
package com.vmware.vise.data.query.util;

import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.ResultSet;

public class QueryExecutor {
   private final DataService _dataService;

   public QueryExecutor(DataService dataService) {
      _dataService = dataService;
   }

   /**
    * Sends the one query and returns its one result set.
    */
   public ResultSet getData(QuerySpec querySpec) {
      RequestSpec requestSpec = new RequestSpec();
      requestSpec.querySpec = new QuerySpec[] { querySpec };
      return _dataService.getData(requestSpec).resultSet[0];
   }
}
