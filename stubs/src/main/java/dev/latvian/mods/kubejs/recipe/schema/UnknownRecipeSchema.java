// Stand-in for KubeJS's UnknownRecipeSchema: recipes kept as raw JSON.
package dev.latvian.mods.kubejs.recipe.schema;

public final class UnknownRecipeSchema {
    public static final RecipeSchema SCHEMA = new RecipeSchema();

    private UnknownRecipeSchema() {
    }
}
