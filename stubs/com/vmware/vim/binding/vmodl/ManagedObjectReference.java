// Stand-in for the host client's managed object reference.
package com.vmware.vim.binding.vmodl;

import java.util.Objects;

/**
 * Unlike the vSphere binding's reference, this stub carries no server GUID.
 */
public class ManagedObjectReference {
   private final String _type;
   private final String _value;

   public ManagedObjectReference(String type, String value) {
      _type = type;
      _value = value;
   }

   public String getType() {
      return _type;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof ManagedObjectReference
            && _type.equals(((ManagedObjectReference) other)._type)
            && _value.equals(((ManagedObjectReference) other)._value);
   }

   @Override
   public int hashCode() {
      return Objects.hash(_type, _value);
   }

   @Override
   public String toString() {
      return _type + ":" + _value;
   }
}
