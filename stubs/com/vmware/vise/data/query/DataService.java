// Stand-in for the host client's data service.
package com.vmware.vise.data.query;

public interface DataService {
   Response getData(RequestSpec requestSpec);
}
