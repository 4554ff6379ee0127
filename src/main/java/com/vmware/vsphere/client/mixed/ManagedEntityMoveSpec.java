package com.vmware.vsphere.client.mixed;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * The entities that the mutation service moves to the target.
 *
 */
public class ManagedEntityMoveSpec {
   public ManagedObjectReference[] entities;
}
