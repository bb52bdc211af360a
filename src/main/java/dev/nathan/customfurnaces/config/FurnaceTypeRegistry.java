/*
 * Holds a static, insertion-ordered map of furnace types keyed by lower-cased id, shared by every
 * caller. put adds or replaces a type, and get looks one up ignoring case. enabled and
 * registerable filter all types in steps, and registerable also drops and logs types whose
 * external recipe type CookingRecipeTypes reports as unavailable.
 */
package dev.nathan.customfurnaces.config;

import dev.nathan.customfurnaces.CustomFurnacesMod;
import dev.nathan.customfurnaces.recipe.CookingRecipeTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class FurnaceTypeRegistry {
   private static final Map<String, FurnaceTypeDefinition> TYPES = new LinkedHashMap<>();

   private FurnaceTypeRegistry() {
   }

   public static void put(FurnaceTypeDefinition definition) {
      // A null definition or a blank id throws, so no definition can sit under an empty key.
      if (definition != null && definition.id() != null && !definition.id().isBlank()) {
         // Re-putting an id replaces its value but keeps its original position in the order.
         TYPES.put(definition.id().toLowerCase(), definition);
      } else {
         throw new IllegalArgumentException("Furnace type id required");
      }
   }

   public static Optional<FurnaceTypeDefinition> get(String id) {
      if (id == null) {
         return Optional.empty();
      } else {
         return Optional.ofNullable(TYPES.get(id.toLowerCase()));
      }
   }

   public static Collection<FurnaceTypeDefinition> all() {
      // A read-only live view, so later puts or a clear show through it.
      return Collections.unmodifiableCollection(TYPES.values());
   }

   public static Collection<FurnaceTypeDefinition> enabled() {
      // Returns a snapshot list, unlike all().
      return all().stream().filter(FurnaceTypeDefinition::enabled).toList();
   }

   public static Collection<FurnaceTypeDefinition> registerable() {
      List<FurnaceTypeDefinition> out = new ArrayList<>();
      for (FurnaceTypeDefinition definition : enabled()) {
         // This check runs again on every call, so a skipped type is logged each time registerable
         // is called.
         if (CookingRecipeTypes.isUnavailable(definition)) {
            CustomFurnacesMod.LOGGER.warn("Skipping furnace type '{}': external recipe type {} unavailable (mod not loaded)", definition.id(), definition.externalRecipeType());
         } else {
            out.add(definition);
         }
      }

      return out;
   }

   public static boolean isEmpty() {
      return TYPES.isEmpty();
   }

   public static void clear() {
      TYPES.clear();
   }
}
