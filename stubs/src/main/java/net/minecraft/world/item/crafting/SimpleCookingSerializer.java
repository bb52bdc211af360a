// Stand-in for Minecraft's SimpleCookingSerializer: reads a cooking recipe's JSON, with a default cooking time.
package net.minecraft.world.item.crafting;

import java.util.Locale;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SimpleCookingSerializer<T extends AbstractCookingRecipe> implements RecipeSerializer<T> {
    private final AbstractCookingRecipe.Factory<T> factory;
    private final int defaultCookingTime;

    public SimpleCookingSerializer(AbstractCookingRecipe.Factory<T> factory, int defaultCookingTime) {
        this.factory = factory;
        this.defaultCookingTime = defaultCookingTime;
    }

    @Override
    public T fromJson(JsonObject json) {
        JsonObject result = json.getAsJsonObject("result");
        ResourceLocation id = ResourceLocation.parse(result.get("id").getAsString());
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
        // Upper-casing lets the category match in any letter case, whereas Minecraft's codec
        // accepts only the lower-case names.
        return factory.create(
                json.has("group") ? json.get("group").getAsString() : "",
                json.has("category") ? CookingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(Locale.ROOT)) : CookingBookCategory.MISC,
                Ingredient.fromJson(json.get("ingredient")),
                new ItemStack(item, result.has("count") ? result.get("count").getAsInt() : 1),
                json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
                json.has("cookingtime") ? json.get("cookingtime").getAsInt() : defaultCookingTime);
    }
}
