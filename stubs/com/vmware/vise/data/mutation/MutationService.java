// Stand-in for the host client's mutation service.
package com.vmware.vise.data.mutation;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;

public interface MutationService {
   OperationResult apply(ManagedObjectReference target, Object spec);
}
