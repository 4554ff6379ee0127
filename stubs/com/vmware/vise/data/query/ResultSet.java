// Stand-in for the host client's data query type.
package com.vmware.vise.data.query;

public class ResultSet {
   public ResultItem[] items;
   public Integer totalMatchedObjectCount;
}
