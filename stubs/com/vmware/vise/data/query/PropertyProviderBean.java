// Stand-in for the host client's marker of a property provider.
package com.vmware.vise.data.query;

public interface PropertyProviderBean {
}
