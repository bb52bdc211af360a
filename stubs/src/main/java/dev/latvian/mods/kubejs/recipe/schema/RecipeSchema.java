// Stand-in for KubeJS's RecipeSchema.
package dev.latvian.mods.kubejs.recipe.schema;

public class RecipeSchema {
}
