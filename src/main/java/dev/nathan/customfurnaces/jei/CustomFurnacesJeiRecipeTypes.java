package dev.nathan.customfurnaces.jei;

import dev.nathan.customfurnaces.recipe.CustomCookingRecipe;

import java.util.LinkedHashMap;
import java.util.Map;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Recipe types registered with JEI for the furnaces mod. The {@link CustomFurnacesJeiRecipeTypes#forType}
 * types back a category for a furnace type's own recipe type; the {@link CustomFurnacesJeiRecipeTypes#forFan}
 * types back a category for cooking recipes processed by a fan.
 */
public final class CustomFurnacesJeiRecipeTypes {

    /**
     * Caches one instance per type id. Category registration, recipe registration and catalyst
     * registration each call these separately and get the same object. Insertion order is kept.
     */
    private static final Map<String, RecipeType<RecipeHolder<CustomCookingRecipe>>> BY_TYPE =
            new LinkedHashMap<>();
    private static final Map<String, RecipeType<RecipeHolder<? extends AbstractCookingRecipe>>> FAN_BY_TYPE =
            new LinkedHashMap<>();

    private CustomFurnacesJeiRecipeTypes() {
    }

    public static RecipeType<RecipeHolder<CustomCookingRecipe>> forType(String typeId) {
        return BY_TYPE.computeIfAbsent(typeId, id ->
                RecipeType.create("custom_furnaces", id, (Class) RecipeHolder.class));
    }

    public static RecipeType<RecipeHolder<? extends AbstractCookingRecipe>> forFan(String typeId) {
        return FAN_BY_TYPE.computeIfAbsent(typeId, id ->
                RecipeType.create("custom_furnaces", "fan_" + id, (Class) RecipeHolder.class));
    }
}
