package com.vmware.vsphere.client.h5.rp;

import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.QueryService;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.model.PropertyProvider;
import com.vmware.cis.data.query.util.QueryServiceFactory;
import com.vmware.vim.binding.vim.ResourcePool;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Provides move to functionality availability information
 * for the passed resource pools
 *
 */
public class ResourcePoolMoveToPropertyProvider {
   private static final String OWNER_PROPERTY = "owner";

   private final QueryService _queryService;

   public ResourcePoolMoveToPropertyProvider(
         QueryServiceFactory queryServiceFactory) {
      // The query service is fetched once here and reused for every request.
      _queryService = queryServiceFactory.getQueryService();
   }

   /**
    * Provides single data provider for property:
    * 'isMoveToAvailable' of ResourcePool managed type
    *
    * @param rpRefs collection of requested resource pools
    * @return a list of boolean values indicating whether the "Move To..."
    * action and drag'n'drop for the corresponding resource pool should be
    * available.
    */
   @PropertyProvider("ResourcePool/isMoveToAvailable")
   public List<Boolean> getIsMoveToAvailable(Collection<ManagedObjectReference>
         rpRefs) {
      // A single selected RP is always reported as movable.
      if (rpRefs.size() == 1) {
         // The returned list is immutable.
         return Collections.singletonList(true);
      }

      // For multiple RPs selection fetch their owners.
      List<PropertyPredicate> filter =
            Collections.singletonList(
                  new PropertyPredicate(
                        "@modelKey",
                        PropertyPredicate.ComparisonOperator.IN,
                        rpRefs));

      // Items may come back in any order or without some refs. Order does not matter, because one
      // shared answer is applied to all.
      ResultSet resultSet = _queryService
            .select("@modelKey", OWNER_PROPERTY)
            .from(ResourcePool.class.getSimpleName())
            .where(LogicalOperator.AND, filter)
            .fetch();

      // Do all resource pools have the same owner? If true, action is allowed
      boolean areResourcePoolsMoveable = areResourcePoolsMoveable(
            resultSet.getItems());

      // Apply to all RPs
      return new ArrayList<Boolean>(Collections.nCopies(rpRefs.size(),
            areResourcePoolsMoveable));
   }

   /**
    * If all the provided resource pools have the same non-null owner, or no
    * resource pools are provided, true will be returned.
    */
   private boolean areResourcePoolsMoveable(final List<ResourceItem>
         resourceItems) {
      // When no items come back, the pools are reported as movable.
      if (CollectionUtils.isNotEmpty(resourceItems)) {
         ManagedObjectReference firstElementOwner = (ManagedObjectReference)
               resourceItems.get(0).get(OWNER_PROPERTY);

         // A null owner on the first item blocks the move for the whole selection.
         if (firstElementOwner == null) {
            return false;
         }
         for (int i = 1; i < resourceItems.size(); i++) {
            ResourceItem current = resourceItems.get(i);
            // Example: owners C1, C1, C2 give false. A null owner on a later item also fails,
            // because equals is called on the first owner.
            if (!firstElementOwner.equals(current.get(OWNER_PROPERTY))) {
               return false;
            }
         }
      }
      return true;
   }
}
