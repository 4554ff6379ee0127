// Stand-in for the host client's data query type.
package com.vmware.vise.data.query;

import com.vmware.vise.data.Constraint;

public class RelationalConstraint extends Constraint {
   public String relation;
   public Constraint constraintOnRelatedObject;
   public Boolean hasInverseRelation;
   public String targetType;
}
