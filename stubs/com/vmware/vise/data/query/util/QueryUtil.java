// Stand-in for the host client's query helpers.
package com.vmware.vise.data.query.util;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.ResourceSpec;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.RelationalConstraint;

public class QueryUtil {
   public static ObjectIdentityConstraint createObjectIdentityConstraint(
         ManagedObjectReference target) {
      ObjectIdentityConstraint constraint = new ObjectIdentityConstraint();
      constraint.target = target;
      return constraint;
   }

   public static CompositeConstraint createCompositeConstraint(Constraint[] nestedConstraints,
         Conjoiner conjoiner) {
      CompositeConstraint constraint = new CompositeConstraint();
      constraint.nestedConstraints = nestedConstraints;
      constraint.conjoiner = conjoiner;
      return constraint;
   }

   public static RelationalConstraint createRelationalConstraint(String relation,
         Constraint constraintOnRelatedObject, Boolean hasInverseRelation, String targetType) {
      RelationalConstraint constraint = new RelationalConstraint();
      constraint.relation = relation;
      constraint.constraintOnRelatedObject = constraintOnRelatedObject;
      constraint.hasInverseRelation = hasInverseRelation;
      constraint.targetType = targetType;
      return constraint;
   }

   public static ResourceSpec createEmptyResourceSpec() {
      ResourceSpec resourceSpec = new ResourceSpec();
      resourceSpec.propertySpecs = new PropertySpec[0];
      return resourceSpec;
   }
}
