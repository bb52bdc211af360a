/*
 * Lets KubeJS scripts define custom furnace types and add cooking recipes for them. A type is
 * described through a TypeBuilder and stored as a FurnaceTypeDefinition in FurnaceTypeRegistry.
 * Builders from the static CustomFurnaces binding register at once and again after every setter.
 * Builders from a DefineEvent (the startup "define" event or CustomFurnaces.define) are collected
 * and registered together once the event or callback finishes. Schema registration reads the
 * registry, so only types already in it at that point get a custom_furnaces recipe schema.
 * RecipeBuilderJS turns script values into recipe JSON and parses it through the server recipes
 * event.
 */
package dev.nathan.customfurnaces.kubejs;

import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.EventResult;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import dev.latvian.mods.kubejs.recipe.schema.UnknownRecipeSchema;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.SourceLine;
import dev.latvian.mods.kubejs.util.KubeResourceLocation;
import dev.latvian.mods.rhino.util.HideFromJS;
import dev.nathan.customfurnaces.config.FactoryTierDefinition;
import dev.nathan.customfurnaces.config.FanSettings;
import dev.nathan.customfurnaces.config.FuelTierDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;

public class CustomFurnacesKubeJSPlugin implements KubeJSPlugin {

    /**
     * Scripts see this group as CustomFurnacesEvents; DEFINE is a startup-phase event named
     * "define" whose handlers receive a DefineEvent.
     */
    public static final EventGroup GROUP = EventGroup.of("CustomFurnacesEvents");
    public static final EventHandler DEFINE = GROUP.startup("define", () -> DefineEvent.class);

    @Override
    public void registerEvents(EventGroupRegistry registry) {
        registry.register(GROUP);
    }

    @Override
    public void registerBindings(BindingRegistry bindings) {
        // Exposes the static methods of CustomFurnacesBinding to scripts under the global name
        // CustomFurnaces.
        bindings.add("CustomFurnaces", CustomFurnacesBinding.class);
    }

    @Override
    public void registerRecipeSchemas(RecipeSchemaRegistry schemas) {
        // One schema id per qualifying type, custom_furnaces:<type id>, all sharing the generic
        // unknown-recipe schema rather than a typed one.
        for (FurnaceTypeDefinition definition : FurnaceTypeRegistry.registerable()) {
            if (definition.usesCustomRecipeType()) {
                schemas.register(ResourceLocation.fromNamespaceAndPath("custom_furnaces", definition.id()), UnknownRecipeSchema.SCHEMA);
            }
        }
    }

    /**
     * Posting runs the script handlers first; the event's afterPosted then registers every builder
     * they created.
     */
    public static void postDefineEvent() {
        DEFINE.post(new DefineEvent());
    }

    public static final class CustomFurnacesBinding {
        private CustomFurnacesBinding() {
        }

        /**
         * The constructor lowercases the id, and autoRegister puts a definition in the registry
         * even if no setter is ever called.
         */
        public static TypeBuilder create(String id) {
            return new TypeBuilder(id, FurnaceTypeDefinition.VanillaKind.NONE).autoRegister();
        }

        /**
         * The kind is matched case-insensitively and becomes the type id, e.g. "Blasting" gives id
         * "blasting" with kind BLASTING; any other word throws.
         */
        public static TypeBuilder vanilla(String kind) {
            FurnaceTypeDefinition.VanillaKind vanillaKind = switch (kind.toLowerCase()) {
                case "smelting" -> FurnaceTypeDefinition.VanillaKind.SMELTING;
                case "smoking" -> FurnaceTypeDefinition.VanillaKind.SMOKING;
                case "blasting" -> FurnaceTypeDefinition.VanillaKind.BLASTING;
                default -> throw new IllegalArgumentException("Unknown vanilla furnace type: " + kind);
            };
            return new TypeBuilder(kind.toLowerCase(), vanillaKind).autoRegister();
        }

        public static TypeBuilder haunt(String subtype) {
            return hauntBuilder(subtype).autoRegister();
        }

        public static TypeBuilder external(String recipeType, String id) {
            return externalBuilder(recipeType, id).autoRegister();
        }

        /**
         * Runs the callback synchronously on a fresh event and then flushes it. Its builders have
         * autoRegister off, so setters called on them after define returns no longer reach the
         * registry.
         */
        public static void define(Consumer<DefineEvent> callback) {
            DefineEvent event = new DefineEvent();
            callback.accept(event);
            event.flush();
        }

        /**
         * The first argument is checked in the RecipeBuilderJS constructor, not here.
         */
        public static RecipeBuilderJS recipe(Object event, String typeId) {
            return new RecipeBuilderJS(event, typeId);
        }
    }

    /**
     * Builders made here are only recorded, so every setter a handler calls is applied before the
     * definition is built in flush.
     */
    public static final class DefineEvent implements KubeEvent {
        private final List<TypeBuilder> builders = new ArrayList<>();

        public TypeBuilder create(String id) {
            TypeBuilder builder = new TypeBuilder(id, FurnaceTypeDefinition.VanillaKind.NONE);
            this.builders.add(builder);
            return builder;
        }

        public TypeBuilder vanilla(String kind) {
            FurnaceTypeDefinition.VanillaKind vanillaKind = switch (kind.toLowerCase()) {
                case "smelting" -> FurnaceTypeDefinition.VanillaKind.SMELTING;
                case "smoking" -> FurnaceTypeDefinition.VanillaKind.SMOKING;
                case "blasting" -> FurnaceTypeDefinition.VanillaKind.BLASTING;
                default -> throw new IllegalArgumentException("Unknown vanilla furnace type: " + kind);
            };
            TypeBuilder builder = new TypeBuilder(kind.toLowerCase(), vanillaKind);
            this.builders.add(builder);
            return builder;
        }

        public TypeBuilder haunt(String subtype) {
            TypeBuilder builder = hauntBuilder(subtype);
            this.builders.add(builder);
            return builder;
        }

        public TypeBuilder external(String recipeType, String id) {
            TypeBuilder builder = externalBuilder(recipeType, id);
            this.builders.add(builder);
            return builder;
        }

        /**
         * Hidden from scripts; registers the collected builders in creation order, each exactly
         * once.
         */
        @HideFromJS
        public void flush() {
            for (TypeBuilder builder : builders) {
                builder.register();
            }
        }

        @Override
        public void afterPosted(EventResult result) {
            flush();
        }
    }

    /**
     * Maps a subtype to a recipe type and takes the type id from its path. "Haunting" gives
     * hauntfurnace:haunting with id "haunting"; "mymod:soul" is parsed as given with id "soul"; a
     * bare "ghostly" becomes hauntfurnace:ghostly. Lowercasing first keeps the path acceptable to
     * ResourceLocation.
     */
    private static TypeBuilder hauntBuilder(String subtype) {
        if (subtype == null || subtype.isBlank()) {
            throw new IllegalArgumentException("haunt kind required (haunting|corrupting)");
        }
        String normalized = subtype.toLowerCase();
        ResourceLocation type = switch (normalized) {
            case "haunting" -> ResourceLocation.fromNamespaceAndPath("hauntfurnace", "haunting");
            case "corrupting" -> ResourceLocation.fromNamespaceAndPath("hauntfurnace", "corrupting");
            default -> normalized.contains(":") ? ResourceLocation.parse(normalized) : ResourceLocation.fromNamespaceAndPath("hauntfurnace", normalized);
        };
        return new TypeBuilder(type.getPath(), FurnaceTypeDefinition.VanillaKind.NONE, type);
    }

    private static TypeBuilder externalBuilder(String recipeType, String id) {
        if (recipeType == null || recipeType.isBlank()) {
            throw new IllegalArgumentException("external recipe type id required");
        }
        // An invalid id string makes parse throw. A blank or null id falls back to the path, e.g.
        // "create:splashing" gives id "splashing".
        ResourceLocation type = ResourceLocation.parse(recipeType);
        String resolvedId = id == null || id.isBlank() ? type.getPath() : id.toLowerCase();
        return new TypeBuilder(resolvedId, FurnaceTypeDefinition.VanillaKind.NONE, type);
    }

    /**
     * Mutable state behind a type. Color defaults to #C6C6C6 and cook time to 200; factories is
     * false, and fan and base fuel tier stay null unless set.
     */
    public static final class TypeBuilder {
        private final String id;
        private final FurnaceTypeDefinition.VanillaKind vanillaKind;
        private final ResourceLocation externalRecipeType;
        private String displayName;
        private String color = "#C6C6C6";
        private int cookTime = 200;
        private boolean factories;
        private String baseFuelTier;
        private FanSettings fan;
        private final List<FuelTierDefinition> fuelTiers = new ArrayList<>();
        private final List<FactoryTierDefinition> factoryTiers = new ArrayList<>();
        /**
         * True only for builders made by the static binding; it makes each setter rebuild and
         * re-put the whole definition.
         */
        private boolean autoRegister;

        public TypeBuilder(String id, FurnaceTypeDefinition.VanillaKind vanillaKind) {
            this(id, vanillaKind, null);
        }

        public TypeBuilder(String id, FurnaceTypeDefinition.VanillaKind vanillaKind, ResourceLocation externalRecipeType) {
            // The id is lowercased here for every construction path, so a null id throws at this
            // point.
            this.id = id.toLowerCase();
            this.vanillaKind = vanillaKind;
            this.externalRecipeType = externalRecipeType;
        }

        TypeBuilder autoRegister() {
            this.autoRegister = true;
            register();
            return this;
        }

        public TypeBuilder displayName(String value) {
            this.displayName = value;
            maybeAuto();
            return this;
        }

        public TypeBuilder color(String value) {
            this.color = value;
            maybeAuto();
            return this;
        }

        public TypeBuilder cookTime(int value) {
            this.cookTime = value;
            maybeAuto();
            return this;
        }

        public TypeBuilder baseTier(String value) {
            this.baseFuelTier = value;
            maybeAuto();
            return this;
        }

        public TypeBuilder factories(boolean value) {
            this.factories = value;
            maybeAuto();
            return this;
        }

        /**
         * Each key is read in camelCase first, with a snake_case fallback, so camelCase wins when
         * both are present. Color defaults to the builder's color at the time of this call, so a
         * later color() call does not change tiers already added. Example: {speed: 2} gives speed
         * 2.0 and fuel efficiency 1.0. Tiers are appended with no check for duplicate ids.
         */
        public TypeBuilder tier(String id, Map<String, Object> properties) {
            double speed = num(properties, "speed", 1.0);
            double fuel = num(properties, "fuelEfficiency", num(properties, "fuel_efficiency", 1.0));
            String fuelColor = str(properties, "color", this.color);
            String previous = str(properties, "previous", null);
            String upgradeMaterial = str(properties, "upgradeMaterial", str(properties, "upgrade_material", null));
            String displayName = str(properties, "displayName", str(properties, "display_name", null));
            this.fuelTiers.add(new FuelTierDefinition(id, displayName, fuelColor, speed, fuel, previous, upgradeMaterial));
            maybeAuto();
            return this;
        }

        /**
         * Values are read as doubles and then truncated by the int cast, so a processes value of
         * 2.9 becomes 2. The defaults are 3 processes, 40000 capacity and 40 per tick, and the
         * per-tick value comes from the energyUsage key.
         */
        public TypeBuilder factoryTier(String id, Map<String, Object> properties) {
            int processes = (int) num(properties, "processes", 3);
            int energyCapacity = (int) num(properties, "energyCapacity", num(properties, "energy_capacity", 40000));
            int energyPerTick = (int) num(properties, "energyUsage", num(properties, "energy_usage", 40));
            String fuelColor = str(properties, "color", this.color);
            String previous = str(properties, "previous", null);
            String displayName = str(properties, "displayName", str(properties, "display_name", null));
            this.factoryTiers.add(new FactoryTierDefinition(id, displayName, fuelColor, processes, energyCapacity, energyPerTick, previous));
            maybeAuto();
            return this;
        }

        /**
         * Priority defaults to 250. Each catalyst key may hold a list or a single string, and the
         * snake_case key is consulted only when the camelCase one yields an empty list.
         */
        public TypeBuilder fan(Map<String, Object> properties) {
            int priority = (int) num(properties, "priority", 250);
            List<String> blockCatalysts = stringList(properties.get("blockCatalysts"));
            if (blockCatalysts.isEmpty()) {
                blockCatalysts = stringList(properties.get("block_catalysts"));
            }
            List<String> fluidCatalysts = stringList(properties.get("fluidCatalysts"));
            if (fluidCatalysts.isEmpty()) {
                fluidCatalysts = stringList(properties.get("fluid_catalysts"));
            }
            this.fan = new FanSettings(priority, blockCatalysts, fluidCatalysts);
            maybeAuto();
            return this;
        }

        /**
         * Builds a new definition from the builder's current state on every call, so repeated
         * calls keep the registry in step with the latest setters.
         */
        public void register() {
            FurnaceTypeRegistry.put(new FurnaceTypeDefinition(
                id,
                displayName,
                color,
                cookTime,
                true,
                factories,
                vanillaKind,
                externalRecipeType,
                fan,
                baseFuelTier,
                fuelTiers,
                factoryTiers));
        }

        private void maybeAuto() {
            if (this.autoRegister) {
                register();
            }
        }

        /**
         * Missing or null keys give the default, and Number values convert directly. Anything else
         * is parsed from its text, so "1.5" gives 1.5 and a non-numeric string throws
         * NumberFormatException.
         */
        private static double num(Map<String, Object> properties, String key, double defaultValue) {
            if (properties == null || !properties.containsKey(key) || properties.get(key) == null) {
                return defaultValue;
            }
            Object value = properties.get(key);
            if (value instanceof Number number) {
                return number.doubleValue();
            }
            return Double.parseDouble(value.toString());
        }

        /**
         * Present values are stringified with toString; missing or null keys give the default,
         * which may itself be null.
         */
        private static String str(Map<String, Object> properties, String key, String defaultValue) {
            if (properties == null || !properties.containsKey(key) || properties.get(key) == null) {
                return defaultValue;
            }
            return properties.get(key).toString();
        }

        /**
         * Null list entries are skipped and other entries stringified; a lone string becomes a
         * one-element list, and any other value, null included, gives an empty list.
         */
        private static List<String> stringList(Object value) {
            List<String> result = new ArrayList<>();
            if (value instanceof List<?> list) {
                for (Object entry : list) {
                    if (entry != null) {
                        result.add(entry.toString());
                    }
                }
            } else if (value instanceof String string) {
                result.add(string);
            }
            return result;
        }
    }

    /**
     * Collects one cooking recipe for a custom_furnaces type, with xp defaulting to 0.1 and cook
     * time to 200; nothing is added until create() is called.
     */
    public static final class RecipeBuilderJS {
        private final RecipesKubeEvent event;
        private final String type;
        private String input;
        private String output;
        private float xp = 0.1f;
        private int cookTime = 200;
        private String id;

        public RecipeBuilderJS(Object event, String type) {
            // Scripts must pass the event object from their ServerEvents.recipes handler, because
            // create() parses JSON through it.
            if (!(event instanceof RecipesKubeEvent recipesEvent)) {
                throw new IllegalArgumentException("First argument must be ServerEvents.recipes event");
            }
            this.event = recipesEvent;
            this.type = type.toLowerCase();
        }

        public RecipeBuilderJS input(String input) {
            this.input = input;
            return this;
        }

        public RecipeBuilderJS output(String output) {
            this.output = output;
            return this;
        }

        public RecipeBuilderJS xp(float xp) {
            this.xp = xp;
            return this;
        }

        public RecipeBuilderJS cookTime(int cookTime) {
            this.cookTime = cookTime;
            return this;
        }

        public RecipeBuilderJS experience(float xp) {
            return xp(xp);
        }

        public RecipeBuilderJS id(String id) {
            this.id = id;
            return this;
        }

        /**
         * Input and output are required, while xp, cook time and id keep their defaults when
         * unset. The recipe type is the lowercased type id under the custom_furnaces namespace,
         * and the category is fixed to misc.
         */
        public void create() {
            if (input == null || output == null) {
                throw new IllegalStateException("input and output required");
            }
            JsonObject json = new JsonObject();
            json.addProperty("type", "custom_furnaces:" + type);
            json.addProperty("category", "misc");

            JsonObject ingredient = new JsonObject();
            // A leading # marks a tag, so "#c:ores" becomes {"tag": "c:ores"}.
            if (input.startsWith("#")) {
                ingredient.addProperty("tag", input.substring(1));
            } else {
                ingredient.addProperty("item", input);
            }
            json.add("ingredient", ingredient);

            JsonObject result = new JsonObject();
            String resultId = output;
            int count = 1;
            // The output is split at the first "x ", so "3x minecraft:iron_ingot" gives count 3
            // and id minecraft:iron_ingot. A prefix that is not an integer throws
            // NumberFormatException.
            if (resultId.contains("x ")) {
                String[] parts = resultId.split("x ", 2);
                count = Integer.parseInt(parts[0].trim());
                resultId = parts[1].trim();
            }
            result.addProperty("id", resultId);
            // The count is written only when it is not 1.
            if (count != 1) {
                result.addProperty("count", count);
            }
            json.add("result", result);
            json.addProperty("experience", xp);
            json.addProperty("cookingtime", cookTime);

            // A parse failure is rethrown as IllegalStateException carrying the error. A non-blank
            // id is applied to the parsed recipe afterwards; otherwise its id is left as parsing
            // set it.
            KubeRecipe recipe = event.parseJson(json, SourceLine.UNKNOWN)
                .getOrThrow(error -> new IllegalStateException("Invalid custom furnace recipe: " + error));
            if (id != null && !id.isBlank()) {
                recipe.id(KubeResourceLocation.wrap(id));
            }
        }
    }
}
