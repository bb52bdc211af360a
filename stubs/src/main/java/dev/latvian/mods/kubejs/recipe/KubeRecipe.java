// Stand-in for KubeJS's KubeRecipe: a parsed recipe whose id a script may set.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.util.KubeResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public class KubeRecipe {
    private final Recipe<?> recipe;
    private ResourceLocation id;

    public KubeRecipe(ResourceLocation id, Recipe<?> recipe) {
        this.id = id;
        this.recipe = recipe;
    }

    public KubeRecipe id(KubeResourceLocation id) {
        this.id = id.wrapped();
        return this;
    }

    public RecipeHolder<?> toHolder() {
        return new RecipeHolder<>(id, recipe);
    }
}
