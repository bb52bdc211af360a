/*
 * Registers a recipe type and a cooking serializer under the furnace type's id, for each
 * registerable furnace type that uses a custom recipe type. CustomCookingRecipe and
 * CookingRecipeTypes resolve both by that id. Furnace types without a custom type get no entry, so
 * recipeType and serializer throw IllegalStateException for them, which CookingRecipeTypes.resolve
 * catches to yield null. The serializer's factory builds each recipe with the type id and a toast
 * symbol that is a furnace item only when ModBlocks has registered it.
 */
package dev.nathan.customfurnaces.registry;

import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;
import dev.nathan.customfurnaces.recipe.CustomCookingRecipe;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SimpleCookingSerializer;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * One recipe type + serializer per config furnace type that opts into its own
 * recipe pool.
 */
public final class ModRecipes {

    private ModRecipes() {}

    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "custom_furnaces");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "custom_furnaces");

    private static final Map<String, DeferredHolder<RecipeType<?>, RecipeType<CustomCookingRecipe>>> TYPES =
            new LinkedHashMap<>();
    private static final Map<String, DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CustomCookingRecipe>>> SERIALIZERS =
            new LinkedHashMap<>();

    public static void registerAll() {
        for (FurnaceTypeDefinition def : FurnaceTypeRegistry.registerable()) {
            if (!def.usesCustomRecipeType()) continue;
            String id = def.id();
            // toString gives "custom_furnaces:<id>", matching the registry name the type is
            // registered under.
            TYPES.put(id, RECIPE_TYPES.register(id, () -> new RecipeType<CustomCookingRecipe>() {
                @Override
                public String toString() {
                    return "custom_furnaces:" + id;
                }
            }));
            SERIALIZERS.put(id, RECIPE_SERIALIZERS.register(id,
                    () -> new SimpleCookingSerializer<CustomCookingRecipe>(
                            (group, category, ing, result, exp, time) -> new CustomCookingRecipe(
                                    id, toastFor(def), group, category, ing, result, exp, time),
                            def.cookTime())));
        }
    }

    /** Toast symbol for the type's recipes: its first furnace item, or the vanilla furnace. */
    private static ItemLike toastFor(FurnaceTypeDefinition def) {
        // A type with no fuel tiers, or whose first tier's item is not in FURNACE_ITEMS, falls
        // back to the vanilla furnace.
        if (!def.fuelTiersList().isEmpty()) {
            String blockId = def.fuelTiersList().getFirst().blockId(def.id());
            if (ModBlocks.FURNACE_ITEMS.containsKey(blockId)) {
                return ModBlocks.FURNACE_ITEMS.get(blockId).get();
            }
        }
        return Items.FURNACE;
    }

    public static RecipeType<CustomCookingRecipe> recipeType(String typeId) {
        var holder = TYPES.get(typeId);
        if (holder == null) {
            throw new IllegalStateException("Missing recipe type for " + typeId);
        }
        return holder.get();
    }

    public static RecipeSerializer<CustomCookingRecipe> serializer(String typeId) {
        var holder = SERIALIZERS.get(typeId);
        if (holder == null) {
            throw new IllegalStateException("Missing serializer for " + typeId);
        }
        return holder.get();
    }

    public static Map<String, DeferredHolder<RecipeType<?>, RecipeType<CustomCookingRecipe>>> allTypes() {
        return TYPES;
    }
}
