// Stand-in for the host client's query service factory.
package com.vmware.cis.data.query.util;

import com.vmware.cis.data.api.QueryService;

public interface QueryServiceFactory {
   QueryService getQueryService();
}
