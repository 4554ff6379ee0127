package com.vmware.vsphere.client.h5.rp;

import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.QueryService;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.query.util.QueryServiceFactory;
import com.vmware.vim.binding.vim.ClusterComputeResource;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.ResourcePool;
import com.vmware.vim.binding.vim.VirtualApp;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.ValidationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vsphere.client.h5.rp.util.ResourcePoolStringUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides a basic validation mutation for the "Create a resource
 * pool" action. A validation check is performed to see if the resource pool
 * name is unique among the children of the parent. If the name already
 * exists, the validation result holds a localized message about it.
 *
 */
public class CreateResourcePoolMutationProvider implements MutationProvider {

   private static final String NAME_PROPERTY = "name";
   private static final String ROOT_RP_PROPERTY = "resourcePool";
   private static final String PARENT_RP_PROPERTY = "parent";
   private static final String DUPLICATE_RP_NAME_ERROR_KEY =
         "error.resourcePoolNameExists";

   private final QueryServiceFactory _queryServiceFactory;

   public CreateResourcePoolMutationProvider(
         final QueryServiceFactory queryServiceFactory) {
      _queryServiceFactory = queryServiceFactory;
   }

   /**
    * Checks if resource pool name is already used for existing child. If so,
    * put a message in the validation result.
    *
    * @param parentRef Resource pool parent
    * @param spec      Resource pool new name. It is not allowed to be empty.
    */
   public ValidationResult validate(ManagedObjectReference parentRef,
         CreateResourcePoolNameSpec spec) {
      // Both checks throw instead of filling the result, so an empty name or a parent that is not
      // a cluster, host, resource pool or vApp reaches the caller as an exception, not as a
      // localized message.
      if (StringUtils.isEmpty(spec.name)) {
         throw new IllegalArgumentException("spec.name can't be null or empty");
      } else if (!ManagedObjectUtil.isOfType(parentRef,
            ClusterComputeResource.class)
            && !ManagedObjectUtil.isOfType(parentRef, HostSystem.class)
            && !ManagedObjectUtil.isOfType(parentRef, ResourcePool.class)
            && !ManagedObjectUtil.isOfType(parentRef, VirtualApp.class)) {
         throw new IllegalArgumentException("Invalid resource pool parent type");
      }

      ValidationResult result = new ValidationResult();
      // The entity is always the parent, whatever the outcome. The result stays unset when the
      // name is free, so a non-null result means a duplicate.
      result.entity = parentRef;

      if (hasChildRpWithName(parentRef, spec.name)) {
         result.result =
               ResourcePoolStringUtil.getString(DUPLICATE_RP_NAME_ERROR_KEY);
      }

      return result;
   }

   /**
    * Gets whether out of the direct children of parentRp there is a resource
    * pool with that name
    *
    * @param parentRef   - parent of the resource pool; for a cluster or host
    *                    its root resource pool is used
    * @param childRpName - name of child resource pool
    * @return - whether out of the direct children of parentRp there is a
    *         resource pool with that name
    */
   private boolean hasChildRpWithName(ManagedObjectReference parentRef,
         String childRpName) {
      QueryService queryService = _queryServiceFactory.getQueryService();

      ManagedObjectReference parentRpRef;
      // Clusters and hosts hold their pools under a root resource pool, so the lookup must compare
      // against that root's children, not the cluster or host itself.
      if (ManagedObjectUtil.isOfType(parentRef, ClusterComputeResource.class)
            || ManagedObjectUtil.isOfType(parentRef, HostSystem.class)) {
         ResultSet rootRpResultSet =
               queryService.select(ROOT_RP_PROPERTY)
                     .from(parentRef.getType())
                     .where("@modelKey",
                           PropertyPredicate.ComparisonOperator.EQUAL,
                           parentRef).fetch();

         // An empty answer means the parent or its root pool could not be found. Returning false
         // here would let the name pass unchecked.
         if (rootRpResultSet.getItems().isEmpty()) {
            throw new IllegalStateException(
                  "Could not find root resource pool");
         }

         // Only one property was selected, so the first value of the first item is the root pool.
         // Adding properties to the select before it would break this cast.
         parentRpRef =
               (ManagedObjectReference) rootRpResultSet.getItems().get(0)
                     .getPropertyValues().get(0);
      } else {
         // A resource pool or vApp is itself the direct parent of its child pools.
         parentRpRef = parentRef;
      }

      // Both predicates are ANDed, so only direct children of that parent with exactly that name
      // match. Any match at all counts as a duplicate.
      ResultSet childRpWithNameResultSet =
            queryService.select(NAME_PROPERTY)
                  .from("AnyResourcePool")
                  .where(LogicalOperator.AND,
                        new PropertyPredicate[] {
                              new PropertyPredicate(
                                    PARENT_RP_PROPERTY,
                                    PropertyPredicate.ComparisonOperator.EQUAL,
                                    parentRpRef),
                              new PropertyPredicate(NAME_PROPERTY,
                                    PropertyPredicate.ComparisonOperator.EQUAL,
                                    childRpName) })
                  .fetch();

      return !childRpWithNameResultSet.getItems().isEmpty();
   }
}
