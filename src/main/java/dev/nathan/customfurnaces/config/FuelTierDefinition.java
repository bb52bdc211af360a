/*
 * Holds one fuel tier as an immutable value. The constructor lower-cases the id, fills in a
 * missing name and colour, and resets speed and fuel efficiency to 1.0 when they are not positive.
 * blockId derives a furnace block name from the tier id.
 */
package dev.nathan.customfurnaces.config;

public final class FuelTierDefinition {
   private final String id;
   private final String displayName;
   private final String color;
   private final double speed;
   private final double fuelEfficiency;
   private final String previous;
   private final String upgradeMaterial;

   public FuelTierDefinition(String id, String displayName, String color, double speed, double fuelEfficiency, String previous, String upgradeMaterial) {
      // A null id becomes the empty string, so blockId and capitalize never see null.
      this.id = id == null ? "" : id.toLowerCase();
      this.displayName = displayName != null && !displayName.isBlank() ? displayName : capitalize(this.id);
      this.color = color != null && !color.isBlank() ? color : "#FFFFFF";
      // Non-positive values are reset, not clamped: speed -2 or 0 becomes 1.0, while 0.5 stays
      // 0.5.
      this.speed = speed <= 0.0 ? 1.0 : speed;
      this.fuelEfficiency = fuelEfficiency <= 0.0 ? 1.0 : fuelEfficiency;
      // previous and upgradeMaterial are stored as given, including null and their original case.
      this.previous = previous;
      this.upgradeMaterial = upgradeMaterial;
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

   public double speed() {
      return this.speed;
   }

   public double fuelEfficiency() {
      return this.fuelEfficiency;
   }

   public String previous() {
      return this.previous;
   }

   public String upgradeMaterial() {
      return this.upgradeMaterial;
   }

   public String blockId(String typeId) {
      // For tier "stone" and type "smelting" this gives "stone_smelting_furnace".
      return this.id + "_" + typeId + "_furnace";
   }

   private static String capitalize(String s) {
      return s != null && !s.isEmpty() ? Character.toUpperCase(s.charAt(0)) + s.substring(1) : "";
   }
}
