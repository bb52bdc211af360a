// Stand-in for KubeJS's RecipeSchemaRegistry.
package dev.latvian.mods.kubejs.recipe.schema;

import net.minecraft.resources.ResourceLocation;

public interface RecipeSchemaRegistry {
    void register(ResourceLocation id, RecipeSchema schema);
}
