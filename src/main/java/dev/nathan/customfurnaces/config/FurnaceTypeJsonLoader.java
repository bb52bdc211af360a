/*
 * Reads furnace type definitions from the JSON files in a directory and registers them in
 * FurnaceTypeRegistry. loadAll scans the directory and hands each file to loadOne. loadOne reads
 * the top-level fields, parses the vanilla kind, external recipe type, fan, fuel tiers and factory
 * tiers, and fills in defaults for anything missing. A file that fails is logged and skipped, and
 * the remaining files still load.
 */
package dev.nathan.customfurnaces.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.nathan.customfurnaces.CustomFurnacesMod;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class FurnaceTypeJsonLoader {
   private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

   private FurnaceTypeJsonLoader() {
   }

   public static void loadAll(Path dir) {
      // A null or non-directory path does nothing and logs nothing.
      if (dir != null && Files.isDirectory(dir)) {
         try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : stream) {
               // Catching per file means one malformed file, such as a root that is not an object,
               // does not stop the others from loading.
               try {
                  loadOne(file);
               } catch (Exception e) {
                  CustomFurnacesMod.LOGGER.warn("Failed loading furnace type {}", file, e);
               }
            }
         } catch (IOException e) {
            CustomFurnacesMod.LOGGER.warn("Failed scanning {}", dir, e);
         }
      }
   }

   private static void loadOne(Path file) throws IOException {
      try (Reader reader = Files.newBufferedReader(file)) {
         JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
         // Disabled types are skipped entirely rather than registered, so every registered
         // definition is built with enabled true.
         if (obj.has("enabled") && !obj.get("enabled").getAsBoolean()) {
            return;
         }

         // Without an "id" key the file name minus its extension is used: "smoker.json" gives
         // "smoker".
         String id = obj.has("id") ? obj.get("id").getAsString() : stripExt(file.getFileName().toString());
         String dispName = str(obj, "display_name", null);
         // This colour is also the default colour for every tier that has none of its own.
         String color = str(obj, "color", "#C6C6C6");
         // cook_time is not checked here; the definition turns zero or less into 200.
         int cookTime = obj.has("cook_time") ? obj.get("cook_time").getAsInt() : 200;
         boolean factories = obj.has("factories") && obj.get("factories").getAsBoolean();
         // "base_tier" takes precedence, and "baseFuelTier" is read only when it is absent.
         String baseTier = str(obj, "base_tier", str(obj, "baseFuelTier", null));
         FurnaceTypeDefinition.VanillaKind vanilla = parseVanilla(str(obj, "vanilla", null), id);
         ResourceLocation externalRecipeType = parseExternal(obj, id);
         FanSettings fan = null;
         if (obj.has("fan") && obj.get("fan").isJsonObject()) {
            JsonObject fanObj = obj.getAsJsonObject("fan");
            // The fan is built only when "fan" is a JSON object, with priority 250 when none is
            // given.
            int priority = fanObj.has("priority") ? fanObj.get("priority").getAsInt() : 250;
            fan = new FanSettings(priority, stringList(fanObj, "block_catalysts"), stringList(fanObj, "fluid_catalysts"));
         }

         List<FuelTierDefinition> fuelTiers = new ArrayList<>();
         if (obj.has("tiers") && obj.get("tiers").isJsonArray()) {
            for (JsonElement el : obj.getAsJsonArray("tiers")) {
               if (el.isJsonObject()) {
                  JsonObject ft = el.getAsJsonObject();
                  // Tiers without an id all become "stone", so several of them collapse into one
                  // entry in the definition's tier map.
                  fuelTiers.add(
                     new FuelTierDefinition(
                        str(ft, "id", "stone"),
                        str(ft, "display_name", null),
                        str(ft, "color", color),
                        ft.has("speed") ? ft.get("speed").getAsDouble() : 1.0,
                        ft.has("fuel_efficiency") ? ft.get("fuel_efficiency").getAsDouble() : 1.0,
                        str(ft, "previous", null),
                        str(ft, "upgrade_material", null)
                     )
                  );
               }
            }
         }

         List<FactoryTierDefinition> factoryTiers = new ArrayList<>();
         if (obj.has("factory_tiers") && obj.get("factory_tiers").isJsonArray()) {
            for (JsonElement el : obj.getAsJsonArray("factory_tiers")) {
               if (el.isJsonObject()) {
                  JsonObject ft = el.getAsJsonObject();
                  // Missing factory values default to id "basic", 3 processes, 40000 capacity and
                  // 40 usage before the definition applies its own minimums.
                  factoryTiers.add(
                     new FactoryTierDefinition(
                        str(ft, "id", "basic"),
                        str(ft, "display_name", null),
                        str(ft, "color", color),
                        ft.has("processes") ? ft.get("processes").getAsInt() : 3,
                        ft.has("energy_capacity") ? ft.get("energy_capacity").getAsInt() : 40000,
                        ft.has("energy_usage") ? ft.get("energy_usage").getAsInt() : 40,
                        str(ft, "previous", null)
                     )
                  );
               }
            }
         }

         // Putting a definition replaces any earlier type with the same id, so when two files
         // share an id the one read later wins; DirectoryStream does not promise any order.
         FurnaceTypeRegistry.put(
            new FurnaceTypeDefinition(id, dispName, color, cookTime, true, factories, vanilla, externalRecipeType, fan, baseTier, fuelTiers, factoryTiers)
         );
      }
   }

   private static ResourceLocation parseExternal(JsonObject obj, String id) {
      String haunt = str(obj, "haunt", null);
      // "haunt" takes precedence over "external_recipe_type". A value without a colon gets the
      // "hauntfurnace" namespace, and an invalid location makes parse throw, which loadAll logs
      // before skipping the file.
      if (haunt != null) {
         return switch (haunt.toLowerCase()) {
            case "haunting" -> ResourceLocation.fromNamespaceAndPath("hauntfurnace", "haunting");
            case "corrupting" -> ResourceLocation.fromNamespaceAndPath("hauntfurnace", "corrupting");
            default -> ResourceLocation.parse(haunt.contains(":") ? haunt : "hauntfurnace:" + haunt);
         };
      } else {
         String explicit = str(obj, "external_recipe_type", str(obj, "externalRecipeType", null));
         if (explicit != null && !explicit.isBlank()) {
            return ResourceLocation.parse(explicit);
         } else if ("haunting".equalsIgnoreCase(id)) {
            return ResourceLocation.fromNamespaceAndPath("hauntfurnace", "haunting");
         } else {
            return "corrupting".equalsIgnoreCase(id) ? ResourceLocation.fromNamespaceAndPath("hauntfurnace", "corrupting") : null;
         }
      }
   }

   private static FurnaceTypeDefinition.VanillaKind parseVanilla(String vanilla, String id) {
      // Without an explicit "vanilla" key, the type id itself may name a vanilla kind
      String v = vanilla != null ? vanilla : id;
      if (v == null) {
         return FurnaceTypeDefinition.VanillaKind.NONE;
      } else {
         // The match ignores case. An explicit unknown value gives NONE and does not fall back to
         // the id; id "smoking" with no "vanilla" key gives SMOKING.
         return switch (v.toLowerCase()) {
            case "smelting" -> FurnaceTypeDefinition.VanillaKind.SMELTING;
            case "smoking" -> FurnaceTypeDefinition.VanillaKind.SMOKING;
            case "blasting" -> FurnaceTypeDefinition.VanillaKind.BLASTING;
            default -> FurnaceTypeDefinition.VanillaKind.NONE;
         };
      }
   }

   private static List<String> stringList(JsonObject o, String key) {
      List<String> out = new ArrayList<>();
      if (o.has(key) && o.get(key).isJsonArray()) {
         for (JsonElement el : o.getAsJsonArray(key)) {
            // Objects, arrays and JSON null are skipped, and numbers are kept in their string
            // form.
            if (el.isJsonPrimitive()) {
               out.add(el.getAsString());
            }
         }
      }

      return out;
   }

   private static String str(JsonObject o, String key, String def) {
      // A missing or non-primitive value returns the default, while numbers and booleans come back
      // as strings.
      return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : def;
   }

   private static String stripExt(String name) {
      int i = name.lastIndexOf('.');
      // i > 0 keeps a name that starts with its only dot, such as ".json", whole, and "a.b.json"
      // becomes "a.b".
      return i > 0 ? name.substring(0, i) : name;
   }
}
