package dev.nathan.customfurnaces.recipe;

import dev.nathan.customfurnaces.registry.ModRecipes;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;

/**
 * A cooking recipe with its OWN recipe type, owned by one config furnace
 * type. Input, result, cook time and experience are handled by the base class.
 */
public class CustomCookingRecipe extends AbstractCookingRecipe {

    /**
     * This is the key into the ModRecipes maps; the same id selects both the type and the
     * serializer.
     */
    private final String typeId;
    /** Item shown as this recipe's toast symbol. */
    private final ItemLike toastSymbol;

    public CustomCookingRecipe(String typeId, ItemLike toastSymbol,
                               String group, CookingBookCategory category,
                               Ingredient ingredient, ItemStack result,
                               float experience, int cookingTime) {
        // Throws IllegalStateException if no custom type was registered for typeId, so only
        // furnace types with their own pool can build these recipes.
        super(ModRecipes.recipeType(typeId), group, category, ingredient, result, experience, cookingTime);
        this.typeId = typeId;
        this.toastSymbol = toastSymbol;
    }

    /** Which config furnace type this recipe belongs to. */
    public String typeId() {
        return typeId;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.serializer(typeId);
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.recipeType(typeId);
    }

    @Override
    public ItemStack getToastSymbol() {
        // Returns a fresh stack on every call, so callers can change it freely.
        return new ItemStack(toastSymbol);
    }
}
