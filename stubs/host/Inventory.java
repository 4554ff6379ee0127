// Stand-in for the host's inventory server: an in-memory inventory that answers the providers'
// queries and applies their moves.
package host;

import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.QueryService;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.query.util.QueryServiceFactory;
import com.vmware.vim.binding.vim.ResourcePool;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.ParameterSpec;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.mutation.MutationService;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.Response;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vsphere.client.mixed.ManagedEntityMoveSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/**
 * This one object acts as query service factory, query service, data service and mutation service
 * at once, all reading and writing the same in-memory maps, unlike the host client, which provides
 * these as separate services.
 */
public class Inventory implements QueryServiceFactory, QueryService, DataService,
      MutationService {
   /** Properties that every object has, computed rather than added. */
   private static final Set<String> COMPUTED = Set.of("@modelKey", "ancestorRp", "hasPrivileges");

   private final Map<ManagedObjectReference, Map<String, Object>> _objects = new LinkedHashMap<>();
   private final Map<ManagedObjectReference, Set<String>> _privileges = new HashMap<>();

   /**
    * Adds an object with its properties, given as name, value, name, value...
    */
   public ManagedObjectReference add(String type, String id, Object... properties) {
      ManagedObjectReference ref = new ManagedObjectReference(type, id);
      Map<String, Object> values = new HashMap<>();
      for (int i = 0; i < properties.length; i += 2) {
         values.put((String) properties[i], properties[i + 1]);
      }
      _objects.put(ref, values);
      return ref;
   }

   public void grant(ManagedObjectReference ref, String... privilegeIds) {
      _privileges.computeIfAbsent(ref, r -> new HashSet<>()).addAll(Arrays.asList(privilegeIds));
   }

   public Object get(ManagedObjectReference ref, String property) {
      return get(ref, property, null);
   }

   private Object get(ManagedObjectReference ref, String property, Object parameter) {
      switch (property) {
         case "@modelKey":
            return ref;
         case "ancestorRp":
            List<ManagedObjectReference> ancestors = new ArrayList<>();
            for (Object parent = get(ref, "parent"); parent != null
                  && isOfType((ManagedObjectReference) parent, "ResourcePool");
                  parent = get((ManagedObjectReference) parent, "parent")) {
               ancestors.add((ManagedObjectReference) parent);
            }
            return ancestors;
         case "hasPrivileges":
            // Privileges count only on the exact object they were granted on; vCenter permissions
            // can propagate from a parent to its children, which this stub does not model.
            return _privileges.getOrDefault(ref, Set.of())
                  .containsAll(Arrays.asList((String[]) parameter));
         default:
            return _objects.getOrDefault(ref, Map.of()).get(property);
      }
   }

   /**
    * A type name matches its own type and the managed types that extend it.
    */
   private static boolean isOfType(ManagedObjectReference ref, String type) {
      try {
         return ManagedObjectUtil.isOfType(ref, Class.forName(
               ResourcePool.class.getPackageName() + "." + type.replaceFirst("^Any", "")));
      } catch (ClassNotFoundException e) {
         return type.equals(ref.getType());
      }
   }

   @Override
   public QueryService getQueryService() {
      return this;
   }

   @Override
   public com.vmware.cis.data.api.ResultSet fetch(Query query) {
      List<String> selected = Arrays.asList(query.properties);
      List<ResourceItem> items = new ArrayList<>();
      for (ManagedObjectReference ref : _objects.keySet()) {
         Predicate<PropertyPredicate> holds = p -> p.operator
               == PropertyPredicate.ComparisonOperator.EQUAL
               ? Objects.equals(get(ref, p.property), p.comparableValue)
               : ((Collection<?>) p.comparableValue).contains(get(ref, p.property));
         if (isOfType(ref, query.type) && (query.operator == LogicalOperator.AND
               ? query.predicates.stream().allMatch(holds)
               : query.predicates.stream().anyMatch(holds))) {
            items.add(new ResourceItem(selected, selected.stream().map(p -> get(ref, p)).toList()));
         }
      }
      return new com.vmware.cis.data.api.ResultSet(items);
   }

   @Override
   public Response getData(RequestSpec requestSpec) {
      Response response = new Response();
      response.resultSet = Arrays.stream(requestSpec.querySpec).map(this::resultSet)
            .toArray(ResultSet[]::new);
      return response;
   }

   private ResultSet resultSet(QuerySpec querySpec) {
      Set<ManagedObjectReference> matches = matching(querySpec.resourceSpec.constraint);
      ResultSet resultSet = new ResultSet();
      resultSet.totalMatchedObjectCount = matches.size();
      resultSet.items = matches.stream()
            .map(ref -> item(ref, querySpec.resourceSpec.propertySpecs))
            .toArray(ResultItem[]::new);
      return resultSet;
   }

   /**
    * The object's values of the properties that the specs of its type ask for and it has.
    */
   private ResultItem item(ManagedObjectReference ref, PropertySpec[] propertySpecs) {
      List<PropertyValue> values = new ArrayList<>();
      for (PropertySpec propertySpec : propertySpecs) {
         if (!isOfType(ref, propertySpec.type)) {
            continue;
         }
         for (String name : propertySpec.propertyNames) {
            if (COMPUTED.contains(name) || _objects.get(ref).containsKey(name)) {
               PropertyValue value = new PropertyValue();
               value.propertyName = name;
               value.value = get(ref, name, parameter(propertySpec, name));
               values.add(value);
            }
         }
      }
      ResultItem item = new ResultItem();
      item.resourceObject = ref;
      item.properties = values.toArray(new PropertyValue[0]);
      return item;
   }

   private static Object parameter(PropertySpec propertySpec, String name) {
      for (ParameterSpec parameterSpec : propertySpec.parameters == null
            ? new ParameterSpec[0] : propertySpec.parameters) {
         if (name.equals(parameterSpec.propertyName)) {
            return parameterSpec.parameter;
         }
      }
      return null;
   }

   private Set<ManagedObjectReference> matching(Constraint constraint) {
      Set<ManagedObjectReference> result = new LinkedHashSet<>();
      if (constraint instanceof ObjectIdentityConstraint identity) {
         if (_objects.containsKey(identity.target)) {
            result.add((ManagedObjectReference) identity.target);
         }
      } else if (constraint instanceof CompositeConstraint composite) {
         for (int i = 0; i < composite.nestedConstraints.length; i++) {
            Set<ManagedObjectReference> nested = matching(composite.nestedConstraints[i]);
            if (i == 0 || composite.conjoiner == Conjoiner.OR) {
               result.addAll(nested);
            } else {
               result.retainAll(nested);
            }
         }
      } else if (constraint instanceof RelationalConstraint relational) {
         // Objects of the target type whose relation reaches a related object or, inverse, that
         // a related object's relation reaches.
         Set<ManagedObjectReference> related = matching(relational.constraintOnRelatedObject);
         for (ManagedObjectReference ref : _objects.keySet()) {
            if (isOfType(ref, relational.targetType) && (relational.hasInverseRelation
                  ? related.stream().anyMatch(r -> reached(r, relational.relation).contains(ref))
                  : reached(ref, relational.relation).stream().anyMatch(related::contains))) {
               result.add(ref);
            }
         }
      }
      // Any other kind of constraint, such as the data service's property constraints, falls
      // through all three branches and matches nothing in this stub.
      return result;
   }

   private Collection<?> reached(ManagedObjectReference ref, String relation) {
      Object value = get(ref, relation);
      return value instanceof Collection<?> refs ? refs : Collections.singleton(value);
   }

   /**
    * Moves each entity under the target, into the target's owner.
    */
   @Override
   public OperationResult apply(ManagedObjectReference target, Object spec) {
      // The stub moves the entities with no checks and reports them as the result; vSphere's own
      // move into a resource pool rejects invalid moves, such as a pool into its own descendant,
      // so such a move succeeds here.
      ManagedEntityMoveSpec moveSpec = (ManagedEntityMoveSpec) spec;
      for (ManagedObjectReference entity : moveSpec.entities) {
         _objects.get(entity).put("parent", target);
         _objects.get(entity).put("owner", get(target, "owner"));
      }
      OperationResult result = new OperationResult();
      result.entity = target;
      result.result = moveSpec.entities;
      return result;
   }
}
