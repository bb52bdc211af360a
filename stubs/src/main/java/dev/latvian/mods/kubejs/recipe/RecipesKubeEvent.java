// Stand-in for KubeJS's RecipesKubeEvent: recipes added by server scripts, parsed through their serializers.
package dev.latvian.mods.kubejs.recipe;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;

import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.script.SourceLine;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class RecipesKubeEvent implements KubeEvent {
    public final List<KubeRecipe> added = new ArrayList<>();

    public DataResult<KubeRecipe> parseJson(JsonObject json, SourceLine sourceLine) {
        if (json == null || !json.has("type")) {
            return DataResult.error(() -> "JSON must contain 'type'!");
        }
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
        if (serializer == null) {
            return DataResult.error(() -> "Unknown recipe type: " + json.get("type").getAsString());
        }
        try {
            KubeRecipe recipe = new KubeRecipe(ResourceLocation.fromNamespaceAndPath("kubejs", "generated_" + added.size()), serializer.fromJson(json));
            added.add(recipe);
            return DataResult.success(recipe);
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }
}
