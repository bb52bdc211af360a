/*
 * Describes one furnace type: its cook time, flags, vanilla kind, optional external recipe type,
 * fan settings, and maps of fuel and factory tiers keyed by tier id in list order. The two shorter
 * constructors pass null for the missing arguments to the full one, which applies every default.
 * The label methods combine vanillaKind, the type's display name and a tier name. For a NONE type,
 * resolvedBaseFuelTier decides which tier's furnace gets the plain type name.
 */
package dev.nathan.customfurnaces.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class FurnaceTypeDefinition {
   private final String id;
   private final String displayName;
   private final String color;
   private final int cookTime;
   private final boolean enabled;
   private final boolean factories;
   private final VanillaKind vanillaKind;
   private final ResourceLocation externalRecipeType;
   private final FanSettings fan;
   private final String baseFuelTier;
   private final Map<String, FuelTierDefinition> fuelTiers;
   private final Map<String, FactoryTierDefinition> factoryTiers;

   public FurnaceTypeDefinition(String id, String displayName, String color, int cookTime, boolean enabled, boolean factories,
         VanillaKind vanillaKind, FanSettings fan, List<FuelTierDefinition> fuelTiers,
         List<FactoryTierDefinition> factoryTiers) {
      // Passes null for externalRecipeType and baseFuelTier, so the base tier later falls back to
      // the first fuel tier.
      this(id, displayName, color, cookTime, enabled, factories, vanillaKind, null, fan, null, fuelTiers, factoryTiers);
   }

   public FurnaceTypeDefinition(String id, String displayName, String color, int cookTime, boolean enabled, boolean factories,
         VanillaKind vanillaKind, FanSettings fan, String baseFuelTier, List<FuelTierDefinition> fuelTiers,
         List<FactoryTierDefinition> factoryTiers) {
      // Passes null for externalRecipeType only.
      this(id, displayName, color, cookTime, enabled, factories, vanillaKind, null, fan, baseFuelTier, fuelTiers, factoryTiers);
   }

   public FurnaceTypeDefinition(String id, String displayName, String color, int cookTime, boolean enabled, boolean factories,
         VanillaKind vanillaKind, ResourceLocation externalRecipeType, FanSettings fan, String baseFuelTier,
         List<FuelTierDefinition> fuelTiers, List<FactoryTierDefinition> factoryTiers) {
      this.id = id == null ? "" : id.toLowerCase();
      // vanillaKind is set before displayName because defaultDisplayName switches on it.
      this.vanillaKind = vanillaKind == null ? VanillaKind.NONE : vanillaKind;
      this.externalRecipeType = externalRecipeType;
      this.displayName = displayName != null && !displayName.isBlank() ? displayName : defaultDisplayName(this.id, this.vanillaKind, externalRecipeType);
      this.color = color != null && !color.isBlank() ? color : "#C6C6C6";
      // A cook time of zero or less falls back to 200.
      this.cookTime = cookTime <= 0 ? 200 : cookTime;
      this.enabled = enabled;
      this.factories = factories;
      this.fan = fan;
      // A blank base tier becomes null, which makes resolvedBaseFuelTier fall back to the first
      // fuel tier.
      this.baseFuelTier = baseFuelTier != null && !baseFuelTier.isBlank() ? baseFuelTier.toLowerCase() : null;
      LinkedHashMap<String, FuelTierDefinition> tiers = new LinkedHashMap<>();
      if (fuelTiers != null) {
         for (FuelTierDefinition tier : fuelTiers) {
            // If two tiers share an id, the later one replaces the earlier value but keeps the
            // earlier one's position in the LinkedHashMap order.
            tiers.put(tier.id(), tier);
         }
      }
      this.fuelTiers = Collections.unmodifiableMap(tiers);
      LinkedHashMap<String, FactoryTierDefinition> fts = new LinkedHashMap<>();
      if (factoryTiers != null) {
         for (FactoryTierDefinition tier : factoryTiers) {
            fts.put(tier.id(), tier);
         }
      }
      this.factoryTiers = Collections.unmodifiableMap(fts);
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

   public int cookTime() {
      return this.cookTime;
   }

   public boolean enabled() {
      return this.enabled;
   }

   public boolean factories() {
      return this.factories;
   }

   public VanillaKind vanillaKind() {
      return this.vanillaKind;
   }

   public boolean isVanilla() {
      return this.vanillaKind != VanillaKind.NONE;
   }

   public ResourceLocation externalRecipeType() {
      return this.externalRecipeType;
   }

   public boolean hasExternalRecipeType() {
      return this.externalRecipeType != null;
   }

   public FanSettings fan() {
      return this.fan;
   }

   public boolean hasFan() {
      // A fan whose catalyst lists are both empty counts as no fan.
      return this.fan != null && this.fan.hasAnyCatalyst();
   }

   public Map<String, FuelTierDefinition> fuelTiers() {
      return this.fuelTiers;
   }

   public List<FuelTierDefinition> fuelTiersList() {
      // Each call returns a new list in insertion order, so callers may change it freely.
      return new ArrayList<>(this.fuelTiers.values());
   }

   public Map<String, FactoryTierDefinition> factoryTiers() {
      return this.factoryTiers;
   }

   public List<FactoryTierDefinition> factoryTiersList() {
      return new ArrayList<>(this.factoryTiers.values());
   }

   public boolean usesCustomRecipeType() {
      // True only for a type that is neither vanilla nor backed by an external recipe type.
      return !this.isVanilla() && !this.hasExternalRecipeType();
   }

   public String baseFuelTier() {
      return this.baseFuelTier;
   }

   public String resolvedBaseFuelTier() {
      if (this.baseFuelTier != null) {
         return this.baseFuelTier;
      } else {
         List<FuelTierDefinition> ts = this.fuelTiersList();
         // Returns null when there are no tiers; getFirst follows the map's insertion order.
         return ts.isEmpty() ? null : ts.getFirst().id();
      }
   }

   public boolean isBaseFuelTier(FuelTierDefinition tier) {
      String base = this.resolvedBaseFuelTier();
      // The match ignores case. A base id that names no existing tier matches no tier.
      return base != null && tier != null && base.equalsIgnoreCase(tier.id());
   }

   /**
    * The tier must not be null. For a NONE type called "Crusher" with base tier "stone", the stone
    * tier gives "Crusher" and a tier named "Iron" gives "Iron Crusher". Vanilla kinds always add
    * the tier name, as in "Iron Smoker".
    */
   public String furnaceLabel(FuelTierDefinition tier) {
      return switch (this.vanillaKind) {
         case SMELTING -> tier.displayName() + " Furnace";
         case SMOKING -> tier.displayName() + " Smoker";
         case BLASTING -> tier.displayName() + " Blast Furnace";
         case NONE -> this.isBaseFuelTier(tier) ? this.displayName : tier.displayName() + " " + this.displayName;
      };
   }

   /**
    * Only NONE types use standalone: a "Haunt Furnace" type gives "Haunt Factory" when standalone
    * and "Basic Haunt Factory" otherwise.
    */
   public String factoryLabel(String tierDisplay, boolean standalone) {
      return switch (this.vanillaKind) {
         case SMELTING -> tierDisplay + " Smelting Factory";
         case SMOKING -> tierDisplay + " Smoker Factory";
         case BLASTING -> tierDisplay + " Blast Factory";
         case NONE -> {
            String family = this.factoryFamilyName();
            yield standalone ? family + " Factory" : tierDisplay + " " + family + " Factory";
         }
      };
   }

   private String factoryFamilyName() {
      String suffix = " Furnace";
      // Drops one trailing " Furnace": "Haunt Furnace" becomes "Haunt", while "Crusher" stays
      // unchanged.
      return this.displayName.endsWith(suffix) ? this.displayName.substring(0, this.displayName.length() - suffix.length()) : this.displayName;
   }

   private static String defaultDisplayName(String id, VanillaKind vanillaKind, ResourceLocation external) {
      if (vanillaKind == null) {
         vanillaKind = VanillaKind.NONE;
      }

      return switch (vanillaKind) {
         case SMELTING -> "Furnace";
         case SMOKING -> "Smoker";
         case BLASTING -> "Blast Furnace";
         case NONE -> {
            // The external location is checked first, and its path chooses the name. When there is
            // no external location, or it has another namespace, the type id is checked instead:
            // id "haunting" gives "Haunt Furnace" and id "blaze" gives "Blaze".
            if (external != null && "hauntfurnace".equals(external.getNamespace())) {
               yield switch (external.getPath()) {
                  case "haunting" -> "Haunt Furnace";
                  case "corrupting" -> "Ender Furnace";
                  default -> capitalize(id);
               };
            } else {
               yield "haunting".equals(id) ? "Haunt Furnace" : ("corrupting".equals(id) ? "Ender Furnace" : capitalize(id));
            }
         }
      };
   }

   private static String capitalize(String s) {
      // Only the first character is upper-cased: "my_type" becomes "My_type".
      return s != null && !s.isEmpty() ? Character.toUpperCase(s.charAt(0)) + s.substring(1) : "";
   }

   public enum VanillaKind {
      NONE,
      SMELTING,
      SMOKING,
      BLASTING;
   }
}
