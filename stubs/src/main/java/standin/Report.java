// Part of the stand-in game: prints what loaded, as the start command shows it.
package standin;

import java.util.List;
import java.util.stream.Collectors;

import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;
import dev.nathan.customfurnaces.factory.CustomTiersBridge;
import dev.nathan.customfurnaces.recipe.CookingRecipeTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

final class Report {
    private Report() {
    }

    static void print(StandInGame game) {
        System.out.println("-- Furnace types");
        for (FurnaceTypeDefinition def : FurnaceTypeRegistry.all()) {
            System.out.println("  " + def.id() + " \"" + def.displayName() + "\" recipes=" + CookingRecipeTypes.resolve(def)
                    + (CookingRecipeTypes.isUnavailable(def) ? " (skipped: " + def.externalRecipeType() + " unavailable)" : "")
                    + " tiers=" + def.fuelTiersList().stream().map(t -> t.id() + "(speed " + t.speed() + ", fuel x" + t.fuelEfficiency() + ")").toList()
                    + (def.factories() ? " factories=" + CustomTiersBridge.resolveFactoryTiers(def).stream().map(t -> t.id() + ":" + t.processes()).toList() : "")
                    + (def.hasFan() ? " fan=" + def.fan().blockCatalysts() + def.fan().fluidCatalysts() : ""));
        }
        System.out.println("-- Blocks and items of custom_furnaces");
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            if (id.getNamespace().equals("custom_furnaces")) {
                Item item = BuiltInRegistries.ITEM.get(id);
                System.out.println("  " + id + " \"" + StandInGame.name(new ItemStack(item)) + "\" block entity="
                        + BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id) + " menu=" + BuiltInRegistries.MENU.containsKey(id));
            }
        }
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            System.out.println("-- Creative tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + " \"" + tab.getDisplayName().getString()
                    + "\" icon=" + tab.getIconItem().getItem());
            tab.getDisplayItems().forEach(stack -> System.out.println("  " + stack.getItem() + " \"" + StandInGame.name(stack) + "\""));
        }
        System.out.println("-- Packs: client " + ids(game.clientPacks) + ", server " + ids(game.serverPacks));
        System.out.println("-- Recipes");
        for (RecipeType<?> type : BuiltInRegistries.RECIPE_TYPE) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            List<RecipeHolder<?>> recipes = (List) game.recipeManager.getAllRecipesFor((RecipeType) type);
            if (!recipes.isEmpty()) {
                System.out.println("  " + type + ": " + recipes.stream().map(h -> h.id().toString()).collect(Collectors.joining(", ")));
            }
        }
        if (game.jei != null) {
            System.out.println("-- JEI categories");
            game.jei.categories.forEach((type, category) -> System.out.println("  " + type.getUid() + " \"" + category.getTitle().getString()
                    + "\" recipes=" + game.jei.recipes.getOrDefault(type, List.of()).size()
                    + " catalysts=" + game.jei.catalysts.getOrDefault(type, List.of()).stream().map(s -> s.getItem().toString()).toList()));
            game.jei.catalysts.forEach((type, stacks) -> {
                if (!game.jei.categories.containsKey(type)) {
                    System.out.println("  " + type.getUid() + " (JEI's own) catalysts=" + stacks.stream().map(s -> s.getItem().toString()).toList());
                }
            });
        }
        if (game.kubejs != null && !game.kubejs.errors.isEmpty()) {
            System.out.println("-- KubeJS errors: " + game.kubejs.errors);
        }
    }

    private static List<String> ids(List<Pack> packs) {
        return packs.stream().map(Pack::getId).toList();
    }
}
