// Stand-in for the host client's constraint builder.
package com.vmware.vise.data.query.util;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.query.Conjoiner;

public class QuerySpecBuilder {
   /**
    * Objects of the given type that the relation of ref reaches.
    */
   public Constraint createConstraintForRelationship(ManagedObjectReference ref,
         String relation, String targetType) {
      return QueryUtil.createRelationalConstraint(relation,
            QueryUtil.createObjectIdentityConstraint(ref), true, targetType);
   }

   public Constraint createObjectIdentityConstraint(ManagedObjectReference ref) {
      return QueryUtil.createObjectIdentityConstraint(ref);
   }

   public Constraint createRelationalConstraint(String relation,
         Constraint constraintOnRelatedObject, Boolean hasInverseRelation, String targetType) {
      return QueryUtil.createRelationalConstraint(relation, constraintOnRelatedObject,
            hasInverseRelation, targetType);
   }

   public Constraint combineIntoSingleConstraint(Constraint[] constraints, Conjoiner conjoiner) {
      return QueryUtil.createCompositeConstraint(constraints, conjoiner);
   }
}
