// Stand-in for the host client's managed type.
package com.vmware.vim.binding.vim;

public interface VirtualApp extends ResourcePool {
}
