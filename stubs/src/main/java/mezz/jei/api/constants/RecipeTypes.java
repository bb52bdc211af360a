// Stand-in for JEI's RecipeTypes: the vanilla cooking categories.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeTypes {
    public static final RecipeType<RecipeHolder<AbstractCookingRecipe>> SMELTING = create("smelting");
    public static final RecipeType<RecipeHolder<AbstractCookingRecipe>> SMOKING = create("smoking");
    public static final RecipeType<RecipeHolder<AbstractCookingRecipe>> BLASTING = create("blasting");

    private RecipeTypes() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecipeType<RecipeHolder<AbstractCookingRecipe>> create(String path) {
        return (RecipeType) RecipeType.create("minecraft", path, RecipeHolder.class);
    }
}
