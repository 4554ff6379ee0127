// Plays the host client's part: hands the plug-in its services, loads it and calls its providers.
package host;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.util.QueryExecutor;
import com.vmware.vise.data.query.util.QuerySpecBuilder;
import com.vmware.vsphere.client.h5.rp.CreateResourcePoolMutationProvider;
import com.vmware.vsphere.client.h5.rp.CreateResourcePoolNameSpec;
import com.vmware.vsphere.client.h5.rp.MoveResourcePoolMutationProvider;
import com.vmware.vsphere.client.h5.rp.ResourcePoolMoveToPropertyProvider;
import com.vmware.vsphere.client.h5.rp.spec.MoveResourcePoolSpec;
import com.vmware.vsphere.client.rp.impl.CreateRpPropertyProvider;

import java.util.List;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class PluginHost {
   /**
    * Puts the host's services in a parent context and loads the plug-in's beans under it.
    */
   public static ApplicationContext start(Inventory inventory) {
      // The host client offers these services to plug-in bundles as OSGi services; this stub
      // instead registers them as singletons of a parent Spring context, from which the beans in
      // bundle-context.xml resolve them.
      GenericApplicationContext host = new GenericApplicationContext();
      ConfigurableListableBeanFactory services = host.getBeanFactory();
      services.registerSingleton("queryServiceFactory", inventory);
      services.registerSingleton("dataService", inventory);
      services.registerSingleton("mutationService", inventory);
      services.registerSingleton("querySpecBuilder", new QuerySpecBuilder());
      services.registerSingleton("queryExecutor", new QueryExecutor(inventory));
      host.refresh();
      return new ClassPathXmlApplicationContext(
            new String[] { "META-INF/spring/bundle-context.xml" }, host);
   }

   public static void main(String[] args) {
      Inventory inventory = new Inventory();
      ManagedObjectReference cluster = inventory.add("ClusterComputeResource", "cluster-1",
            "name", "Cluster 1", "resourcePool", new ManagedObjectReference("ResourcePool", "root-1"));
      ManagedObjectReference root = inventory.add("ResourcePool", "root-1",
            "name", "Resources", "parent", cluster, "owner", cluster);
      ManagedObjectReference poolA = inventory.add("ResourcePool", "pool-a",
            "name", "Pool A", "parent", root, "owner", cluster);
      ManagedObjectReference poolB = inventory.add("ResourcePool", "pool-b",
            "name", "Pool B", "parent", poolA, "owner", cluster);
      ManagedObjectReference cluster2 = inventory.add("ClusterComputeResource", "cluster-2",
            "name", "Cluster 2", "resourcePool", new ManagedObjectReference("ResourcePool", "root-2"));
      ManagedObjectReference root2 = inventory.add("ResourcePool", "root-2",
            "name", "Resources", "parent", cluster2, "owner", cluster2);
      ManagedObjectReference poolC = inventory.add("ResourcePool", "pool-c",
            "name", "Pool C", "parent", root2, "owner", cluster2);
      ManagedObjectReference computeResource = inventory.add("ComputeResource", "cr-1",
            "name", "Host 1", "resourcePool", new ManagedObjectReference("ResourcePool", "root-3"));
      ManagedObjectReference root3 = inventory.add("ResourcePool", "root-3",
            "name", "Resources", "parent", computeResource, "owner", computeResource);
      ManagedObjectReference host = inventory.add("HostSystem", "host-1", "name", "Host 1",
            "parent", computeResource, "resourcePool", root3,
            "runtime.connectionState", HostSystem.ConnectionState.connected);
      inventory.grant(root, "Resource.CreatePool");
      inventory.grant(root3, "Resource.CreatePool");

      ApplicationContext plugin = start(inventory);

      CreateResourcePoolMutationProvider create =
            plugin.getBean(CreateResourcePoolMutationProvider.class);
      for (String name : List.of("Pool A", "Pool D")) {
         CreateResourcePoolNameSpec spec = new CreateResourcePoolNameSpec();
         spec.name = name;
         System.out.println("New pool '" + name + "' in " + cluster + ": "
               + create.validate(cluster, spec).result);
      }

      MoveResourcePoolMutationProvider move =
            plugin.getBean(MoveResourcePoolMutationProvider.class);
      MoveResourcePoolSpec moveA = new MoveResourcePoolSpec();
      moveA.entities = new ManagedObjectReference[] { poolA };
      System.out.println("Move " + poolA + " to " + poolB + " allowed: "
            + move.validate(poolB, moveA).result);
      System.out.println("Move " + poolA + " to " + poolC + " allowed: "
            + move.validate(poolC, moveA).result);

      ResourcePoolMoveToPropertyProvider moveTo =
            plugin.getBean(ResourcePoolMoveToPropertyProvider.class);
      System.out.println("Move To for " + poolA + ", " + poolB + ": "
            + moveTo.getIsMoveToAvailable(List.of(poolA, poolB)));
      System.out.println("Move To for " + poolA + ", " + poolC + ": "
            + moveTo.getIsMoveToAvailable(List.of(poolA, poolC)));

      move.apply(poolC, moveA);
      System.out.println("Moved " + poolA + ": its parent is now "
            + inventory.get(poolA, "parent"));

      CreateRpPropertyProvider createRp = plugin.getBean(CreateRpPropertyProvider.class);
      System.out.println("New Resource Pool on " + cluster + ": "
            + createRp.getIsRpCreationAllowed(cluster));
      System.out.println("New Resource Pool on " + host + ": "
            + createRp.getIsRpCreationAllowed(host));
   }
}
