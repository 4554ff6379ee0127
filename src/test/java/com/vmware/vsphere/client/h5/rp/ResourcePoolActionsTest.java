/*
 * Tests the plug-in's resource pool actions against an in-memory Inventory. Before each test,
 * startPlugin fills a fresh inventory and starts the plug-in's Spring context over it through
 * PluginHost. The helpers fetch provider beans from that context and call them, so each test is a
 * set of inputs and the outputs expected from one provider: name validation on create, move
 * validation and apply, Move To availability, and whether a new pool may be created on a target.
 * The inventory holds two clusters, a standalone compute resource and an orphan pool, and only
 * some pools are granted the create privilege.
 */
package com.vmware.vsphere.client.h5.rp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vim.binding.vim.HostSystem.ConnectionState;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.ValidationResult;
import com.vmware.vsphere.client.h5.rp.spec.MoveResourcePoolSpec;
import com.vmware.vsphere.client.rp.impl.CreateRpPropertyProvider;

import host.Inventory;
import host.PluginHost;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

class ResourcePoolActionsTest {
   private static final String CREATE_POOL = "Resource.CreatePool";

   /**
    * Built once per test instance. JUnit Jupiter creates a new instance for each test by default,
    * so a move applied by one test never reaches another.
    */
   private final Inventory inventory = new Inventory();
   private ApplicationContext plugin;
   private ManagedObjectReference cluster, root, poolA, poolB, cluster2, poolC, orphan,
         computeResource;

   @BeforeEach
   void startPlugin() {
      // The cluster ref is made before its object so that root-1 can name it as parent and owner.
      // The cluster object is added next, with root-1 as its resourcePool.
      cluster = ref("ClusterComputeResource", "cluster-1");
      root = inventory.add("ResourcePool", "root-1", "parent", cluster, "owner", cluster);
      inventory.add("ClusterComputeResource", "cluster-1", "resourcePool", root);
      poolA = inventory.add("ResourcePool", "pool-a", "name", "A", "parent", root,
            "owner", cluster);
      poolB = inventory.add("ResourcePool", "pool-b", "name", "B", "parent", poolA,
            "owner", cluster);
      cluster2 = ref("ClusterComputeResource", "cluster-2");
      ManagedObjectReference root2 =
            inventory.add("ResourcePool", "root-2", "parent", cluster2, "owner", cluster2);
      inventory.add("ClusterComputeResource", "cluster-2", "resourcePool", root2);
      // poolC has the same name as poolA but lies under the other cluster, and it lists
      // CreateResourcePool as a disabled operation, which the creation check reads.
      poolC = inventory.add("ResourcePool", "pool-c", "name", "A", "parent", root2,
            "owner", cluster2, "disabledOperations", new String[] { "CreateResourcePool" });
      // The orphan has no parent and no owner, so reading its owner yields null.
      orphan = inventory.add("ResourcePool", "pool-orphan", "name", "O");
      computeResource = ref("ComputeResource", "cr-1");
      ManagedObjectReference root3 = inventory.add("ResourcePool", "root-3",
            "parent", computeResource, "owner", computeResource);
      inventory.add("ComputeResource", "cr-1", "resourcePool", root3);
      // root-2 gets no grant while poolC does; the creation tests rely on that split.
      inventory.grant(root, CREATE_POOL);
      inventory.grant(root3, CREATE_POOL);
      inventory.grant(poolC, CREATE_POOL);
      // The plug-in is handed this same Inventory object, so objects added after start, as in the
      // host test, are still visible to it.
      plugin = PluginHost.start(inventory);
   }

   private static ManagedObjectReference ref(String type, String id) {
      return new ManagedObjectReference(type, id);
   }

   private ValidationResult validateName(ManagedObjectReference parent, String name) {
      CreateResourcePoolNameSpec spec = new CreateResourcePoolNameSpec();
      spec.name = name;
      return plugin.getBean(CreateResourcePoolMutationProvider.class).validate(parent, spec);
   }

   private static MoveResourcePoolSpec moveSpec(ManagedObjectReference... entities) {
      MoveResourcePoolSpec spec = new MoveResourcePoolSpec();
      spec.entities = entities;
      return spec;
   }

   /**
    * The answer holds one Boolean per pool, in the order the pools are given.
    */
   private List<Boolean> moveToAvailable(ManagedObjectReference... pools) {
      return plugin.getBean(ResourcePoolMoveToPropertyProvider.class)
            .getIsMoveToAvailable(List.of(pools));
   }

   private boolean rpCreationAllowed(ManagedObjectReference target) {
      return plugin.getBean(CreateRpPropertyProvider.class).getIsRpCreationAllowed(target);
   }

   @Test
   void newPoolNameUnderClusterIsCheckedAgainstItsRootPool() {
      // poolA, named A, is a child of root-1, the resource pool of cluster-1, so the name is
      // taken. poolC is also named A but lies under cluster-2 and does not count.
      ValidationResult taken = validateName(cluster, "A");
      assertEquals("A resource pool with this name already exists.", taken.result);
      assertEquals(cluster, taken.entity);
      assertNull(validateName(cluster, "New").result);
   }

   @Test
   void newPoolNameUnderPoolIsCheckedAgainstThatPoolOnly() {
      // poolB is a child of poolA, so B is taken. The name A is free here because only poolA's
      // children are checked, not poolA itself or its siblings.
      ValidationResult taken = validateName(poolA, "B");
      assertEquals(poolA, taken.entity);
      assertNotNull(taken.result);
      assertNull(validateName(poolA, "A").result);
   }

   @Test
   void newPoolNameRejectsEmptyNameWrongParentAndUnknownCluster() {
      // An empty name and a Folder parent are rejected as bad arguments, while a cluster the
      // inventory lacks fails as a bad state.
      assertThrows(IllegalArgumentException.class, () -> validateName(cluster, ""));
      assertThrows(IllegalArgumentException.class,
            () -> validateName(ref("Folder", "group-1"), "New"));
      assertThrows(IllegalStateException.class,
            () -> validateName(ref("ClusterComputeResource", "missing"), "New"));
   }

   @Test
   void moveIsRefusedUnderOwnDescendantOnly() {
      MoveResourcePoolMutationProvider move =
            plugin.getBean(MoveResourcePoolMutationProvider.class);
      // poolB is poolA's child, so putting poolA under it is refused. poolC in cluster-2 is not a
      // descendant of poolA, so that move is allowed.
      assertEquals(false, move.validate(poolB, moveSpec(poolA)).result);
      assertEquals(true, move.validate(poolC, moveSpec(poolA)).result);
      assertThrows(IllegalArgumentException.class, () -> move.validate(poolC, moveSpec(null)));
   }

   @Test
   void moveIsApplied() {
      // The owner moves along with the parent: Inventory.apply copies poolC's owner, cluster-2,
      // onto poolA.
      plugin.getBean(MoveResourcePoolMutationProvider.class).apply(poolC, moveSpec(poolA));
      assertEquals(poolC, inventory.get(poolA, "parent"));
      assertEquals(cluster2, inventory.get(poolA, "owner"));
   }

   @Test
   void moveToIsAvailableForPoolsOfOneOwner() {
      // All pools in one call must share an owner. The orphan's null owner matches only itself, so
      // the orphan alone passes but fails when paired with poolA. In each case shown, every entry
      // of one answer has the same value.
      assertEquals(List.of(true), moveToAvailable(orphan));
      assertEquals(List.of(true, true), moveToAvailable(poolA, poolB));
      assertEquals(List.of(false, false), moveToAvailable(poolA, poolC));
      assertEquals(List.of(false, false), moveToAvailable(orphan, poolA));
   }

   @Test
   void rpCreationOnClusterOrPoolNeedsPrivilegeAndEnabledOperation() {
      // cluster-1 passes through the privilege on its root pool, and cluster-2 fails because its
      // root pool has none. poolC has the privilege but fails because its CreateResourcePool
      // operation is disabled. A pool missing from the inventory is expected to pass.
      assertTrue(rpCreationAllowed(cluster));
      assertFalse(rpCreationAllowed(cluster2));
      assertFalse(rpCreationAllowed(poolC));
      assertTrue(rpCreationAllowed(ref("ResourcePool", "missing")));
   }

   @Test
   void rpCreationOnHostNeedsConnectedStandaloneHost() {
      // Each host is added inside the call, since add returns its ref. Only the connected host
      // under the standalone compute resource passes; a disconnected host and a connected host in
      // a cluster both fail.
      assertTrue(rpCreationAllowed(inventory.add("HostSystem", "host-1",
            "parent", computeResource, "runtime.connectionState", ConnectionState.connected)));
      assertFalse(rpCreationAllowed(inventory.add("HostSystem", "host-2",
            "parent", computeResource, "runtime.connectionState", ConnectionState.disconnected)));
      assertFalse(rpCreationAllowed(inventory.add("HostSystem", "host-3",
            "parent", cluster, "runtime.connectionState", ConnectionState.connected)));
   }
}
