// Stand-in for the host client's marker of a mutation provider.
package com.vmware.vise.data.mutation;

public interface MutationProvider {
}
