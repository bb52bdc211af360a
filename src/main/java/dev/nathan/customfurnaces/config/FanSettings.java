/*
 * Holds a fan priority and two catalyst name lists as an immutable value. Each list is copied into
 * an unmodifiable list, and hasAnyCatalyst tells whether either list has entries.
 */
package dev.nathan.customfurnaces.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FanSettings {
   private final int priority;
   private final List<String> blockCatalysts;
   private final List<String> fluidCatalysts;

   public FanSettings(int priority, List<String> blockCatalysts, List<String> fluidCatalysts) {
      // Priority is stored without any range check.
      this.priority = priority;
      // A null list becomes an empty list, so the accessors never return null; the copy keeps
      // later changes to the caller's list from showing here.
      this.blockCatalysts = blockCatalysts == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(blockCatalysts));
      this.fluidCatalysts = fluidCatalysts == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(fluidCatalysts));
   }

   public int priority() {
      return this.priority;
   }

   public List<String> blockCatalysts() {
      return this.blockCatalysts;
   }

   public List<String> fluidCatalysts() {
      return this.fluidCatalysts;
   }

   public boolean hasAnyCatalyst() {
      return !this.blockCatalysts.isEmpty() || !this.fluidCatalysts.isEmpty();
   }
}
