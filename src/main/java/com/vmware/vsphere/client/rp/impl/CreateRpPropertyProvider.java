package com.vmware.vsphere.client.rp.impl;

import com.vmware.vim.binding.vim.ClusterComputeResource;
import com.vmware.vim.binding.vim.ComputeResource;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.ResourcePool;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.ParameterSpec;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.ResourceSpec;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.PropertyProviderBean;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.type;
import com.vmware.vise.data.query.util.QueryExecutor;
import com.vmware.vise.data.query.util.QuerySpecBuilder;
import com.vmware.vise.util.ArrayUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Property provider for the CreateRp action.
 *
 */
public class CreateRpPropertyProvider implements PropertyProviderBean {
   private final QuerySpecBuilder _querySpecBuilder;
   private final QueryExecutor _queryExecutor;

   private static final String PARENT_RELATION = "parent";
   private static final String RP_RELATION = "resourcePool";
   private static final String HAS_PRIVILEGES_PROP = "hasPrivileges";
   private static final String DISABLED_OPERATIONS_PROP = "disabledOperations";
   private static final String HOST_CONN_STATE_PROP = "runtime.connectionState";
   private static final String CREATE_RP_PRIVILEGE = "Resource.CreatePool";
   private static final String CREATE_RP_METHOD_NAME = "CreateResourcePool";

   /**
    * Simple class names such as "HostSystem" match the type strings of managed object references,
    * so target and result types are compared against these.
    */
   private static final String CLUSTER_TYPE = ClusterComputeResource.class.getSimpleName();
   private static final String COMPUTE_RESOURCE_TYPE = ComputeResource.class.getSimpleName();
   private static final String HOST_TYPE = HostSystem.class.getSimpleName();
   private static final String RP_TYPE = ResourcePool.class.getSimpleName();

   /**
    * Logger instance for this class.
    */
   private static final Log LOGGER = LogFactory.getLog(CreateRpPropertyProvider.class);

   /**
    * Constructs new instance with given query spec builder and query executor.
    *
    * @param querySpecBuilder Query spec builder to create the query
    * @param queryExecutor Query executor to retrieve the data
    */
   public CreateRpPropertyProvider(QuerySpecBuilder querySpecBuilder,
         QueryExecutor queryExecutor) {
      _querySpecBuilder = querySpecBuilder;
      _queryExecutor = queryExecutor;
   }

   /**
    * Calculates whether a create RP action  is allowed on the object with the given id.
    * When the target is a host,
    * there are several conditions for the action to be allowed on that target:
    * (1) it is not within a cluster
    * (2) it is connected
    * (3) a create RP action is allowed in its root RP
    *
    * Only if the above three conditions
    * are true at the same time, the action will be allowed for that host.
    *
    * When the target is a cluster, the check is done on its root RP;
    * otherwise only when a create RP action is allowed in the target,
    * will this action be allowed.
    *
    * If the data cannot be retrieved, the action is allowed.
    *
    * @param target
    *           The target managed object reference (a Host, a Cluster, a Rp or a
    *           vApp) on which the action will be performed.
    * @return true if action is allowed on the target, false otherwise.
    */
   @type("HostSystem,ClusterComputeResource,ResourcePool,VirtualApp")
   public boolean getIsRpCreationAllowed(ManagedObjectReference target) {
      QuerySpec querySpec = getQuerySpecForTarget(target);
      ResultSet result = retrieveData(querySpec);
      // A null result covers both a failed query and an empty result, so
      // isRpCreationAllowedInTarget only ever sees at least one non-null item.
      return result == null ? true : isRpCreationAllowedInTarget(target, result);
   }

   private QuerySpec getQuerySpecForTarget(ManagedObjectReference target) {
      if (HOST_TYPE.equals(target.getType())) {
         // hosts also need their parent compute resource and its root resource pool
         return newQuerySpecForRpCreationInHost(target);
      }
      Constraint rpConstraint = null;
      // A cluster is judged by its root resource pool, reached through the resourcePool relation,
      // not by the cluster itself.
      if (CLUSTER_TYPE.equals(target.getType())) {
         rpConstraint = _querySpecBuilder.createConstraintForRelationship(target, RP_RELATION,
               RP_TYPE);
      } else {
         // Resource pools and vApps are judged directly by their own privileges and disabled
         // operations.
         rpConstraint = _querySpecBuilder.createObjectIdentityConstraint(target);
      }
      return newQuerySpecForRpCreationInRp(rpConstraint);
   }

   private boolean isRpCreationAllowedInTarget(ManagedObjectReference target, ResultSet result) {
      if (HOST_TYPE.equals(target.getType())) {
         return isRpCreationAllowedInHost(result);
      } else {
         // Only the first item is checked; retrieveData guarantees it exists and is non-null.
         return isRpCreationAllowedInRp(result.items[0]);
      }
   }

   private ResultSet retrieveData(QuerySpec querySpec) {
      ResultSet result = null;
      try {
         result = _queryExecutor.getData(querySpec);
      } catch (Exception e) {
         // Exceptions are logged, not rethrown; the null return makes the caller allow the action.
         LOGGER.error("Data retrieval error occurred while calculating isRpCreationAllowed", e);
         return null;
      }
      if (result == null || ArrayUtil.isNullOrEmpty(result.items) ||
         result.items[0] == null) {
         LOGGER.warn("Invalid data retrieved while calculating isRpCreationAllowed");
         return null;
      }
      return result;
   }

   private static QuerySpec newQuerySpecForRpCreationInRp(Constraint rpConstraint) {
      ResourceSpec rSpec = new ResourceSpec();
      rSpec.constraint = rpConstraint;
      rSpec.propertySpecs = new PropertySpec[] {newAuthRpCreationPropSpec()};
      QuerySpec qSpec = new QuerySpec();
      qSpec.resourceSpec = rSpec;
      qSpec.name = "isRpCreationAllowed-rp-data";
      return qSpec;
   }

   private static PropertySpec newAuthRpCreationPropSpec() {
      ParameterSpec paramSpec = new ParameterSpec();
      paramSpec.propertyName = HAS_PRIVILEGES_PROP;
      paramSpec.parameter = new String[] {CREATE_RP_PRIVILEGE};
      PropertySpec propSpec = new PropertySpec();
      // Both properties come from one spec, and the privilege parameter applies only to
      // hasPrivileges. The spec is typed to resource pools, so host and compute resource items
      // never carry these properties.
      propSpec.propertyNames = new String[] {HAS_PRIVILEGES_PROP, DISABLED_OPERATIONS_PROP};
      propSpec.parameters = new ParameterSpec[] {paramSpec};
      propSpec.type = RP_TYPE;
      return propSpec;
   }

   private static boolean isRpCreationAllowedInRp(ResultItem rootRpData) {
      // Any failing property denies at once; an item lacking both properties counts as allowed.
      for (PropertyValue value : rootRpData.properties) {
         if (HAS_PRIVILEGES_PROP.equals(value.propertyName)) {
            // The value is unboxed, so it must be a non-null Boolean.
            boolean hasPrivileges = (Boolean) value.value;
            if (!hasPrivileges) {
               LOGGER.info("Missing privileges for resource pool creation");
               return false;
            }
         } else if (DISABLED_OPERATIONS_PROP.equals(value.propertyName)) {
            String[] array = (String[]) value.value;
            Set<String> disabledOps = new HashSet<>(Arrays.asList(array));
            if (disabledOps.contains(CREATE_RP_METHOD_NAME)) {
               LOGGER.info("Resource pool creation method is disabled");
               return false;
            }
         }
      }
      return true;
   }

   private QuerySpec newQuerySpecForRpCreationInHost(ManagedObjectReference host) {
      ResourceSpec rSpec = new ResourceSpec();
      rSpec.constraint = createHostConstraints(host);
      // One query returns items of several types, and each spec supplies properties only for items
      // of its own type.
      rSpec.propertySpecs = new PropertySpec[] {newAuthRpCreationPropSpec(),
         newHostParentPropSpec(), newHostConnStatePropSpec()};
      QuerySpec qSpec = new QuerySpec();
      qSpec.resourceSpec = rSpec;
      qSpec.name = "isRpCreationAllowed-host-data";
      return qSpec;
   }

   private Constraint createHostConstraints(ManagedObjectReference host) {
      Constraint hostConstraint = _querySpecBuilder.createObjectIdentityConstraint(host);
      Constraint parentConstraint = _querySpecBuilder.createConstraintForRelationship(
            host, PARENT_RELATION, COMPUTE_RESOURCE_TYPE);
      Constraint rootRpConstraint = _querySpecBuilder.createRelationalConstraint(RP_RELATION,
            parentConstraint, true, RP_TYPE);
      // OR joins the three constraints, so the result holds the host, its parent compute resource
      // and that parent's root resource pool as separate items.
      return _querySpecBuilder.combineIntoSingleConstraint(
            new Constraint[] {hostConstraint, parentConstraint, rootRpConstraint},
            Conjoiner.OR);
   }

   private static PropertySpec newHostParentPropSpec() {
      PropertySpec propSpec = new PropertySpec();
      // No properties are needed; the parent only has to appear in the result so that its type
      // shows whether the host is clustered.
      propSpec.propertyNames = new String[0];
      propSpec.type = COMPUTE_RESOURCE_TYPE;
      return propSpec;
   }

   private static PropertySpec newHostConnStatePropSpec() {
      PropertySpec propSpec = new PropertySpec();
      propSpec.propertyNames = new String[] {HOST_CONN_STATE_PROP};
      propSpec.type = HOST_TYPE;
      return propSpec;
   }

   private static boolean isRpCreationAllowedInHost(ResultSet data) {
      // Item order does not matter: every item must pass, and the first failure returns false.
      for (ResultItem item : data.items) {
         ManagedObjectReference resource = (ManagedObjectReference) item.resourceObject;
         // A ClusterComputeResource parent means the host belongs to a cluster, which always
         // denies creation on the host.
         if (CLUSTER_TYPE.equals(resource.getType())) {
            LOGGER.info("Resource pool creation is not allowed in clustered host");
            return false;
         } else if (RP_TYPE.equals(resource.getType())) {
            if (!isRpCreationAllowedInRp(item)) {
               LOGGER.info("Resource pool creation is not authorized");
               return false;
            }
         } else if (HOST_TYPE.equals(resource.getType()) &&
               !ArrayUtil.isNullOrEmpty(item.properties)) {
            // The host spec requests only runtime.connectionState, so it is the sole property of a
            // host item.
            PropertyValue prop = item.properties[0];
            HostSystem.ConnectionState hostState = (HostSystem.ConnectionState) prop.value;
            // Every state except connected, such as disconnected or notResponding, denies
            // creation.
            if (!HostSystem.ConnectionState.connected.equals(hostState)) {
               LOGGER.info("Resource pool creation is only allowed in connected hosts");
               return false;
            }
         }
      }
      return true;
   }
}
