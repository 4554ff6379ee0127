// Stand-in for the host client's query API type.
package com.vmware.cis.data.api;

public enum LogicalOperator {
   AND, OR
}
