// Stand-in for the vanilla (and hauntfurnace) cooking recipe classes: a cooking recipe of a given type and serializer.
package standin;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * One class serves all cooking types here, where vanilla has a subclass for each.
 */
public class StandInCookingRecipe extends AbstractCookingRecipe {
    private final RecipeSerializer<?> serializer;

    public StandInCookingRecipe(RecipeType<?> type, RecipeSerializer<?> serializer, String group, CookingBookCategory category,
            Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        super(type, group, category, ingredient, result, experience, cookingTime);
        this.serializer = serializer;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return serializer;
    }
}
