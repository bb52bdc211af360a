/*
 * Holds one factory tier as an immutable value. The constructor cleans its inputs once: it
 * lower-cases the id, fills in a missing name and colour, and raises the numeric limits to their
 * minimums. The accessors then return those stored values unchanged, and blockId derives a block
 * name from the tier id and a furnace type id.
 */
package dev.nathan.customfurnaces.config;

public final class FactoryTierDefinition {
   private final String id;
   private final String displayName;
   private final String color;
   private final int processes;
   private final int energyCapacity;
   private final int energyUsage;
   private final String previous;

   public FactoryTierDefinition(String id, String displayName, String color, int processes, int energyCapacity, int energyUsage, String previous) {
      // A null id becomes the empty string, and ids are lower-cased, so "Basic" and "basic" give
      // the same id and the same block name.
      this.id = id == null ? "" : id.toLowerCase();
      this.displayName = displayName != null && !displayName.isBlank() ? displayName : capitalize(this.id);
      this.color = color != null && !color.isBlank() ? color : "#FFFFFF";
      // Values are raised to a floor: processes 0 becomes 1, and an energy capacity of 500 becomes
      // 1000.
      this.processes = Math.max(1, processes);
      this.energyCapacity = Math.max(1000, energyCapacity);
      this.energyUsage = Math.max(1, energyUsage);
      // Unlike the id, previous is kept as given, so it may be null or mixed-case.
      this.previous = previous;
   }

   public String id() {
      return this.id;
   }

   public String displayName() {
      return this.displayName;
   }

   public String color() {
      return this.color;
   }

   public int processes() {
      return this.processes;
   }

   public int energyCapacity() {
      return this.energyCapacity;
   }

   public int energyUsage() {
      return this.energyUsage;
   }

   public String previous() {
      return this.previous;
   }

   public String blockId(String typeId) {
      // For tier "basic" and type "smelting" this gives "basic_smelting_factory".
      return this.id + "_" + typeId + "_factory";
   }

   private static String capitalize(String s) {
      return s != null && !s.isEmpty() ? Character.toUpperCase(s.charAt(0)) + s.substring(1) : "";
   }
}
