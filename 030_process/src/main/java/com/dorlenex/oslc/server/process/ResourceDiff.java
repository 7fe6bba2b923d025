package com.dorlenex.oslc.server.process;

import com.dorlenex.oslc.app.jazz.model.ProjectAreaAssociation;
import com.dorlenex.oslc.client.oauth.FriendProvider;
import com.dorlenex.oslc.core.internal.model.shape.JavaResourceShape;
import com.dorlenex.oslc.core.model.OslcError;
import com.dorlenex.oslc.server.OslcErrors;
import com.dorlenex.oslc.server.OslcResponses;
import com.dorlenex.oslc.server.process.internal.LinksValidator;
import com.dorlenex.oslc.server.process.internal.OslcPropertiesValidator;
import com.dorlenex.oslc.server.process.internal.ResourceShapeValidator;
import com.dorlenex.oslc.server.process.internal.nls.Errors;
import com.dorlenex.oslc.server.process.internal.scheme.ProcessSchemePolicies;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicy;
import com.dorlenex.oslc.server.process.scheme.model.ProcessSchemePolicySet;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.exception.OslcCoreApplicationException;
import org.eclipse.lyo.oslc4j.core.model.IExtendedResource;
import org.eclipse.lyo.oslc4j.core.model.ResourceShape;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class identifies the differences between two versions of a resource.
 * @param <T> the type of resource
 */
public class ResourceDiff<T extends IExtendedResource> {

   /**
    * Create a resource difference between the original values and updated values of a resource.
    * @param <T> the type of resource
    * @param original the original values of the resource
    * @param updated the updated values of the resource
    * @return a resource difference
    */
   public static <T extends IExtendedResource> ResourceDiffBuilder<T> of(T original, T updated) {
      // Both sides must be non-null: build() reads the properties of each and takes the resource
      // class from the original.
      Objects.requireNonNull(original, "Original resource cannot be null");
      Objects.requireNonNull(updated, "Updated resource cannot be null");
      return new ResourceDiffBuilder<>(original, updated);
   }

   /**
    * Collects validators in call order. build() applies them in that order, and each one narrows
    * the values kept by the previous ones.
    */
   public static class ResourceDiffBuilder<T extends IExtendedResource> {

      private final T original;
      private final T updated;
      private final Class<T> clazz;
      private final List<PropertyValidator> validators;

      @SuppressWarnings("unchecked")
      private ResourceDiffBuilder(T original, T updated) {
         this.original = original;
         this.updated = updated;
         // The runtime class, not the bound of T, is instantiated for the additions and removals
         // resources. It needs a usable no-argument constructor, otherwise build() fails with a
         // RuntimeException.
         this.clazz = (Class<T>) original.getClass();
         this.validators = new ArrayList<>();
      }

      /**
       * Automatically validate the differences found from the updated resource according to the given OSLC properties.
       * @param properties the OSLC properties used for validation
       * @return this builder
       * @see #validators(PropertyValidator...)
       */
      public ResourceDiffBuilder<T> oslcProperties(OslcProperties properties) {
         validators.add(new OslcPropertiesValidator(properties));
         return this;
      }

      /**
       * Automatically validate the differences found from the updated resource according to the given resource shape definition.
       * @param shape the resource shape definition used for validation
       * @return this builder
       * @see #validators(PropertyValidator...)
       */
      public ResourceDiffBuilder<T> resourceShape(ResourceShape shape) {
         validators.add(new ResourceShapeValidator(shape));
         return this;
      }

      /**
       * Automatically validate links in the updated resource, according to the scheme binding settings of the given project, as well as the
       * project associations.<p>
       * Warning: make sure to use the super class of an adapted resource, otherwise resource shape validations will not be performed.
       * @param friendProvider the friend provider used to send requests
       * @param projectId the project id where the updated resource comes from
       * @return this builder
       * @see #validators(PropertyValidator...)
       */
      public ResourceDiffBuilder<T> oslcLinks(FriendProvider friendProvider, String projectId) {

         // The annotation is read from the runtime class of original, which must carry it. Its
         // describes values become the resource types given to the links validator.
         OslcResourceShape annotation = original.getClass().getAnnotation(OslcResourceShape.class);
         List<URI> describes = Arrays.stream(annotation.describes()).map(URI::create).toList();

         try {
            ProcessSchemePolicySet policies = ProcessSchemePolicies.getSchemePolicies(projectId);
            Optional<ProcessSchemePolicy> schemePolicy = policies.getSchemePolicy();
            boolean strictLinking = ProcessSchemePolicies.isStrictLinking(schemePolicy);
            boolean privateLinking = ProcessSchemePolicies.isPrivateLinking(schemePolicy);

            // Associations are loaded only under strict linking; otherwise the validator receives
            // an empty collection.
            Collection<ProjectAreaAssociation> associations = new ArrayList<>();
            if (strictLinking) {
               associations = ProjectAreaAssociationStore.getInstance().getAssociations(projectId);
            }

            validators.add(new LinksValidator(friendProvider, strictLinking, privateLinking, policies, associations, describes));
            return this;
         } catch (ProjectAreaAssociationStoreException e) {
            // A failure to load associations is reported as an OSLC server error, logged and
            // carrying the store exception as its cause.
            String message = "An error occurred while loading the project associations from storage";
            OslcError error = OslcErrors.serverError(Errors.ResourceDiffBuilder_ASSOCIATION_STORE_ERROR, message).cause(e).build();
            throw OslcResponses.of(error, LOGGER).buildException();
         }
      }

      /**
       * Add custom resource difference validators that will be used when calling {@link #build()}.
       * @param validators some resource difference validators
       * @return this builder
       */
      public ResourceDiffBuilder<T> validators(PropertyValidator... validators) {
         this.validators.addAll(Arrays.asList(validators));
         return this;
      }

      /**
       * Build a resource difference object between the original values and updated values of the given resource, applying the given validators.
       * @return a resource difference
       */
      public ResourceDiff<T> build() {

         // The diff wraps the original instance itself: every addition and removal below is also
         // applied to it. After build(), the object passed as original holds the validated updated
         // state.
         ResourceDiff<T> resourceDiff = new ResourceDiff<>(original, clazz);

         Map<URI, Object> originalProperties = resourceDiff.javaResourceShape.getAllValues(original);
         Map<URI, Object> updatedProperties = resourceDiff.javaResourceShape.getAllValues(updated);

         // iterate over all property types that were present in original resource or updated resource
         Set<URI> allPropertyDefinitions = new HashSet<>(originalProperties.keySet());
         allPropertyDefinitions.addAll(updatedProperties.keySet());
         for (URI propertyDefinition : allPropertyDefinitions) {
            // get original and updated values of this property type
            Object originalValue = originalProperties.get(propertyDefinition);
            Object updatedValue = updatedProperties.get(propertyDefinition);

            // perform validations to filter original and updated values
            List<PropertyValidator> validatorsForOriginalValue = new ArrayList<>(validators);
            // Validators that opt out of original values leave the original side untouched, so
            // they never drop values already stored.
            validatorsForOriginalValue.removeIf(PropertyValidator::ignoreOriginalValues);
            // Nothing is protected on the original side. If a validator rejects the definition
            // here, the original set becomes empty. The updated set is then emptied too, so the
            // property yields no change.
            originalValue = validateProperty(propertyDefinition, originalValue, validatorsForOriginalValue, Collections.emptyList());
            // The filtered original values are passed as protected values. An updated value
            // already present there survives value validation, so validators only decide on new
            // values.
            updatedValue = validateProperty(propertyDefinition, updatedValue, validators, toCollection(originalValue));

            // add removed values to corresponding resource
            for (Object removal : getRemovals(originalValue, updatedValue)) {
               resourceDiff.removal(propertyDefinition, removal);
            }

            // add added values to corresponding resource
            for (Object addition : getAdditions(originalValue, updatedValue)) {
               resourceDiff.addition(propertyDefinition, addition);
            }
         }

         return resourceDiff;
      }

      /**
       * @param propertyDefinition definition of the property to validate
       * @param value value of the property to validate. This object can be a single instance (String, Integer, URI...), an array of instances, or a
       *        collection of instances
       * @param validators the validators to use
       * @param originalValues the original values of the property, as a collection.<p>
       *        Values contained in it are not filtered out by value validation, and they are the only values kept for a property whose definition
       *        is not valid.
       * @return the new value to apply
       */
      private Object validateProperty(URI propertyDefinition, Object value, List<PropertyValidator> validators, Collection<?> originalValues) {

         // Each validator works on the output of the previous one. With no validators the value is
         // returned unchanged. A null value becomes an empty collection and ends as null at the
         // first validator whose definition is valid.
         for (PropertyValidator validator : validators) {

            // ensure that value is a collection to iterate over
            Collection<?> allValues = toCollection(value);

            // first aspect of validation is to actually detect whether a property is modifiable
            if (!validator.isValidDefinition(propertyDefinition)) {
               // prevent updating values for this property
               // the difference in this case is that the new value set is exactly the same as the original one (ignoring validation done with other validators)
               allValues.retainAll(originalValues);
               // Only updated values also found in originalValues survive, so no addition is
               // reported for this property. The container kind is not restored here; callers read
               // the result only through toCollection.
               return allValues;
            }

            // then restrict the set of values based on which values can be changed
            allValues.removeIf(aValue -> !originalValues.contains(aValue) && !validator.isValidValue(propertyDefinition, aValue));

            // as soon as the set of modifiable values is empty, there is no more value to set
            if (allValues.isEmpty()) {
               // Returning early skips the remaining validators; toCollection reads null as no
               // value.
               return null;
            }

            // restore the validated values with the same kind of container as the current value (array, collection or single instance)
            if (value.getClass().isArray()) {
               // toArray yields an Object[] whatever the original component type was; later
               // validators and toCollection still treat it as an array.
               value = allValues.toArray();
            } else if (Collection.class.isAssignableFrom(value.getClass())) {
               value = allValues;
            } else {
               // A single instance that is still non-empty after filtering holds exactly that one
               // element.
               value = allValues.iterator().next();
            }
         }

         // return the validated value
         return value;
      }

      /**
       * Values in updated but not in original. Example: original [a, b] and updated [b, c] give
       * additions [c]. removeAll drops every equal element, not just one.
       */
      private Collection<?> getAdditions(Object originalValue, Object updatedValue) {
         Collection<?> originalValues = toCollection(originalValue);
         Collection<?> updatedValues = toCollection(updatedValue);
         updatedValues.removeAll(originalValues);
         return updatedValues;
      }

      /**
       * Values in original but not in updated; with the same example, the removals are [a].
       */
      private Collection<?> getRemovals(Object originalValue, Object updatedValue) {
         Collection<?> originalValues = toCollection(originalValue);
         Collection<?> updatedValues = toCollection(updatedValue);
         originalValues.removeAll(updatedValues);
         return originalValues;
      }

      /**
       * Always returns a new mutable collection, so retainAll, removeIf and removeAll never touch
       * the resource's own values. Arrays and collections keep order and duplicates. Arrays are
       * cast to Object[], so they must hold references, not primitives.
       */
      private Collection<?> toCollection(Object value) {
         Collection<Object> collection;
         if (value == null) {
            collection = new HashSet<>();
         } else if (value.getClass().isArray()) {
            collection = new ArrayList<>(Arrays.asList((Object[]) value));
         } else if (Collection.class.isAssignableFrom(value.getClass())) {
            collection = new ArrayList<>((Collection<?>) value);
         } else {
            collection = new HashSet<>(Collections.singleton(value));
         }
         return collection;
      }

      private static final Logger LOGGER = LoggerFactory.getLogger(ResourceDiffBuilder.class);

      
   }
   
   /**
    * A validator for resource difference, used to remove invalid value for a given property.<p>
    * Validators will be applied in the order of the list of validators of the resource difference, and it is possible to have many validators on the
    * same property (typically, each validator will remove values from the set of valid values).
    */
   public interface PropertyValidator {

      /**
       * Indicates whether a resource property is valid and should be modified. A property should be removed from the resource differences if this
       * method returns <code>false</code>.
       * @param propertyDefinition definition of the property to check
       * @return <code>true</code> if the property is valid
       */
      boolean isValidDefinition(URI propertyDefinition);

      /**
       * Indicates whether a resource property value is valid and should be modified. A property value should be removed from the resource differences
       * if this method returns <code>false</code>. Validators will be applied in the order of the list of validators of the resource difference, and it
       * is possible to have many validators on the same property (typically, each validator will remove values from the set of valid values).
       * @param propertyDefinition definition of the property to check
       * @param value a value to check, of the given property
       * @return <code>true</code> if the property value can be changed
       */
      boolean isValidValue(URI propertyDefinition, Object value);

      /**
       * Indicates whether this validator should be applied on the original values of a resource. Some validators are meant to validate only updated
       * values, but not to remove values that are already defined in original resource.
       * @return <code>true</code> if validations performed by this validator are not made on the original values of a resource
       */
      default boolean ignoreOriginalValues() {
         // By default a validator filters both the original and the updated values.
         return false;
      }
   }

   /**
    * The original instance given to of(); addition and removal change it in place.
    */
   private final T resource;
   private final T additions;
   private final T removals;
   private final JavaResourceShape javaResourceShape;

   private boolean modified;

   private ResourceDiff(T resource, Class<T> clazz) {
      this.resource = resource;
      try {
         // Fresh instances, so additions and removals hold the values recorded by this diff.
         this.additions = clazz.getDeclaredConstructor().newInstance();
         this.removals = clazz.getDeclaredConstructor().newInstance();
         this.javaResourceShape = JavaResourceShape.valueOf(resource.getClass());
      } catch (ReflectiveOperationException | OslcCoreApplicationException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * A resource containing the actual values of the updated resource to keep. This object contains values that were added and preserved from the
    * original resource.
    * @return the actual updated resource
    */
   public T getResource() {
      return resource;
   }

   /**
    * A resource containing all added values in the updated resource.
    * @return a resource containing added values
    */
   public T getAdditions() {
      return additions;
   }

   /**
    * A resource containing all removed values in the updated resource.
    * @return a resource containing removed values
    */
   public T getRemovals() {
      return removals;
   }

   /**
    * Whether the original and updated resources are different (added/removed at least one value).
    * @return whether the original and updated resources are different
    */
   public boolean isModified() {
      return modified;
   }

   /**
    * The value goes into additions and into the resource itself; modified becomes true on the
    * first recorded value.
    */
   private void addition(URI propertyDefinition, Object value) {
      addProperty(additions, propertyDefinition, value);
      addProperty(resource, propertyDefinition, value);
      modified = true;
   }

   /**
    * The value is recorded in removals and taken out of the resource itself.
    */
   private void removal(URI propertyDefinition, Object value) {
      addProperty(removals, propertyDefinition, value);
      removeProperty(resource, propertyDefinition, value);
      modified = true;
   }

   private void addProperty(T resource, URI propertyDefinition, Object value) {
      try {
         // A ClassCastException from getValues is treated as a single-valued property, whose value
         // is then set directly.
         Collection<Object> values = javaResourceShape.getValues(resource, propertyDefinition, (Class<Object>) value.getClass());
         values.add(value);
      } catch (ClassCastException e) {
         javaResourceShape.setValue(resource, propertyDefinition, value);
      }
   }

   private void removeProperty(T resource, URI propertyDefinition, Object value) {
      try {
         Collection<Object> values = javaResourceShape.getValues(resource, propertyDefinition, (Class<Object>) value.getClass());
         values.remove(value);
      } catch (ClassCastException e) {
         // For a single-valued property the value is cleared to null without comparing it with the
         // removed value.
         javaResourceShape.setValue(resource, propertyDefinition, null);
      }
   }

}
