package com.vmware.vsphere.client.h5.rp;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.core.model.mutation.ValidationResult;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.data.mutation.MutationService;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.Response;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vsphere.client.h5.rp.spec.MoveResourcePoolSpec;
import com.vmware.vsphere.client.mixed.ManagedEntityMoveSpec;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Validates that the drag and drop operation is allowed and invokes the
 * mutation service in order to perform the move operation.
 *
 */
public class MoveResourcePoolMutationProvider implements MutationProvider
{
   private final DataService _dataService;
   private final MutationService _mutationService;

   public MoveResourcePoolMutationProvider(
         final DataService dataService,
         final MutationService mutationService)
   {
      _dataService = dataService;
      _mutationService = mutationService;
   }

   /**
    * Invokes the mutation service with the appropriate entity move spec in
    * order to perform the move operation.
    *
    * @param targetResourcePool    the destination for the move operation
    * @param sourceResourcePoolSpec the objects that should be moved
    * @return the result of the mutation service
    */
   public OperationResult apply(ManagedObjectReference targetResourcePool,
         MoveResourcePoolSpec sourceResourcePoolSpec)
   {
      ManagedEntityMoveSpec managedEntityMoveSpec = new ManagedEntityMoveSpec();
      // The entities go through as given. This method does not call validate, so the move rules
      // apply only if the caller validated first.
      managedEntityMoveSpec.entities = sourceResourcePoolSpec.entities;

      return _mutationService.apply(targetResourcePool,
            managedEntityMoveSpec);
   }

   /**
    * Performs a filter query in order to check whether the drag and drop
    * operation is allowed. The check verifies that none of the sources is an
    * ancestor resource pool of the target. The validation result holds
    * true if the move is allowed.
    *
    * @param targetResourcePool    the destination for the move operation
    * @param sourceResourcePoolSpec the objects that should be moved
    * @return the validation result
    */
   public ValidationResult validate(final ManagedObjectReference
         targetResourcePool, final MoveResourcePoolSpec sourceResourcePoolSpec)
   {
      // A null spec or entities array throws IllegalArgumentException. targetResourcePool is
      // dereferenced below and must not be null.
      Validate.notNull(sourceResourcePoolSpec);
      Validate.notNull(sourceResourcePoolSpec.entities);

      ValidationResult validationResult = new ValidationResult();
      ObjectIdentityConstraint targetConstraint =
            QueryUtil.createObjectIdentityConstraint(targetResourcePool);

      Constraint[] sourceEntityConstraints =
            new Constraint[sourceResourcePoolSpec.entities.length];
      for (int i = 0; i < sourceResourcePoolSpec.entities.length; i++) {
         sourceEntityConstraints[i] = QueryUtil.createObjectIdentityConstraint(
               sourceResourcePoolSpec.entities[i]);
      }
      // ORed so that any single source being an ancestor of the target is enough to produce a
      // match.
      Constraint sourceEntitiesConstraint = QueryUtil.createCompositeConstraint(
            sourceEntityConstraints, Conjoiner.OR);

      // Matches the target only if one of the selected objects is an
      // ancestor RP of it; such a match means the move is not allowed.
      // Both constraints are ANDed.
      Constraint combinedConstraint = QueryUtil.createCompositeConstraint(
            new Constraint[] {targetConstraint,
                  QueryUtil.createRelationalConstraint("ancestorRp",
                        sourceEntitiesConstraint,
                        false, targetResourcePool.getType()) },
            Conjoiner.AND);

      QuerySpec querySpec = new QuerySpec();
      // No properties are requested, because only the matched count is read.
      querySpec.resourceSpec = QueryUtil.createEmptyResourceSpec();
      querySpec.resourceSpec.constraint = combinedConstraint;
      RequestSpec requestSpec = new RequestSpec();
      requestSpec.querySpec = new QuerySpec[] { querySpec };

      Response response = _dataService.getData(requestSpec);

      // Example: moving pool A into B, a descendant of A, matches B once and gives false. No
      // result set, or a count of 0, gives true.
      validationResult.result = ArrayUtils.isEmpty(response.resultSet)
            || response.resultSet[0].totalMatchedObjectCount.intValue() == 0;
      return validationResult;
   }
}
