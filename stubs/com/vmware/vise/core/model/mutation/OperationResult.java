// Stand-in for the host client's operation result.
package com.vmware.vise.core.model.mutation;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class OperationResult {
   public ManagedObjectReference entity;
   public Object result;
}
