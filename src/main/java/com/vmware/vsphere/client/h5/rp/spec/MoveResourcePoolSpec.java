package com.vmware.vsphere.client.h5.rp.spec;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * The entities should be the resource pools that are moved to
 * the destination of the drop operation.
 *
 */
public class MoveResourcePoolSpec {
   /**
    * Must not be null for validation. Each element becomes one ORed identity constraint on the
    * target's ancestors.
    */
   public ManagedObjectReference[] entities;
}
