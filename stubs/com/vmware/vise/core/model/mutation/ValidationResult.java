// Stand-in for the host client's validation result.
package com.vmware.vise.core.model.mutation;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ValidationResult {
   public ManagedObjectReference entity;
   public Object result;
}
