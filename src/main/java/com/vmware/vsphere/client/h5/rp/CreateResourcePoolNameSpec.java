package com.vmware.vsphere.client.h5.rp;

/**
 * The spec of a new resource pool: the name that is validated.
 *
 */
public class CreateResourcePoolNameSpec {
   /**
    * Name of the new resource pool. It is not allowed to be empty.
    */
   public String name;
}
