package dev.nathan.customfurnaces.recipe;

import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.registry.ModRecipes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves the {@link RecipeType} a furnace type pulls its recipes from:
 * a vanilla cooking type, an external registered type, or the furnace
 * type's own custom type.
 */
public final class CookingRecipeTypes {

    private CookingRecipeTypes() {}

    /**
     * The recipe type a furnace consumes, or null when it points at an
     * external type that isn't registered, or its own type is missing.
     */
    @Nullable
    public static RecipeType<? extends AbstractCookingRecipe> resolve(FurnaceTypeDefinition def) {
        // A null definition resolves to no type rather than throwing.
        if (def == null) return null;
        return switch (def.vanillaKind()) {
            case SMELTING -> RecipeType.SMELTING;
            case SMOKING -> RecipeType.SMOKING;
            case BLASTING -> RecipeType.BLASTING;
            case NONE -> {
                ResourceLocation ext = def.externalRecipeType();
                // No external id means the furnace's own custom type. recipeType throws when
                // nothing was registered under def.id(), for example when the definition never
                // opted into its own pool.
                if (ext == null) {
                    // Custom recipe type owned by this furnace type.
                    try {
                        yield ModRecipes.recipeType(def.id());
                    } catch (IllegalStateException e) {
                        // Our own type didn't register.
                        yield null;
                    }
                }
                // The raw cast is needed because the registry holds RecipeType<?>. An id that
                // isn't registered yields null.
                yield (RecipeType) BuiltInRegistries.RECIPE_TYPE.getOptional(ext).orElse(null);
            }
        };
    }

    /**
     * True when the furnace should be disabled: either marked disabled in
     * config, or pointed at an external recipe type whose owning mod isn't
     * installed.
     */
    public static boolean isUnavailable(FurnaceTypeDefinition def) {
        // A null or disabled definition is always unavailable.
        if (def == null || !def.enabled()) return true;
        if (def.isVanilla()) return false;
        ResourceLocation ext = def.externalRecipeType();
        if (ext != null) {
            String owner = ext.getNamespace();
            // The namespace is taken as the owning mod's id.
            return !ModList.get().isLoaded(owner);
        }
        // A furnace using its own type counts as available here, even when resolve returns null
        // for it.
        return false;
    }
}
