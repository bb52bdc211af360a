/*
 * Connects the mod's furnace types to JEI through four registration callbacks, each of which walks
 * FurnaceTypeRegistry.registerable(). Categories come first: a custom-cooking category for each
 * type with its own recipe type, and a fan category for each type with a fan. Recipes are then
 * read from the client level's recipe manager and added under the same JEI recipe types.
 * CustomFurnacesJeiRecipeTypes caches these per type id, so every call gets the same instance.
 * Catalysts tie furnace, factory, fan and fan-catalyst items to those types, and the GUI handler
 * links the furnace screen's progress arrow to the matching type.
 */
package dev.nathan.customfurnaces.jei;

import dev.nathan.customfurnaces.CustomFurnacesMod;
import dev.nathan.customfurnaces.config.FuelTierDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeRegistry;
import dev.nathan.customfurnaces.factory.CustomTiersBridge;
import dev.nathan.customfurnaces.factory.FactoryTierInfo;
import dev.nathan.customfurnaces.factory.ModFactories;
import dev.nathan.customfurnaces.furnace.CustomFurnaceScreen;
import dev.nathan.customfurnaces.recipe.CookingRecipeTypes;
import dev.nathan.customfurnaces.recipe.CustomCookingRecipe;
import dev.nathan.customfurnaces.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Wires {@code custom_furnaces} cooking recipes into JEI. For each registerable furnace type,
 * contributes up to two recipe categories:
 * <ul>
 *   <li>A category for the type's own recipe type, when it uses a custom recipe type.</li>
 *   <li>A "fan" category for the type's cooking recipes, when the type declares a {@code fan}.</li>
 * </ul>
 * Also registers the furnace and factory items and the fan catalysts as recipe catalysts, and a
 * clickable area on the furnace screen.
 */
@JeiPlugin
public class CustomFurnacesJeiPlugin implements IModPlugin {

    /**
     * The id by which JEI tells this plugin apart from others.
     */
    private static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("custom_furnaces", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registry) {
        IGuiHelper gui = registry.getJeiHelpers().getGuiHelper();
        // Resolved once, so every fan category shares the same icon item.
        ItemLike fanIcon = resolveEncasedFan();
        for (FurnaceTypeDefinition type : FurnaceTypeRegistry.registerable()) {
            // The two checks are independent, so a type can get both categories.
            if (type.usesCustomRecipeType()) {
                ItemLike icon = resolveIcon(type);
                RecipeType<RecipeHolder<CustomCookingRecipe>> recipeType =
                        CustomFurnacesJeiRecipeTypes.forType(type.id());
                registry.addRecipeCategories(new CustomCookingCategory(gui, type, recipeType, icon));
            }
            if (type.hasFan()) {
                RecipeType<RecipeHolder<? extends AbstractCookingRecipe>> recipeType =
                        CustomFurnacesJeiRecipeTypes.forFan(type.id());
                registry.addRecipeCategories(new FanCookingCategory(gui, type, recipeType, fanIcon));
            }
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registry) {
        // Recipes come from the client's recipe manager, so this needs a loaded world.
        ClientLevel level = Minecraft.getInstance().level;
        // Without a client level, nothing is registered for any type, and the warning is the only
        // trace.
        if (level == null) {
            CustomFurnacesMod.LOGGER.warn("JEI recipe registration skipped: no client level");
            return;
        }
        for (FurnaceTypeDefinition type : FurnaceTypeRegistry.registerable()) {
            List<? extends RecipeHolder<? extends AbstractCookingRecipe>> recipes = recipesFor(level, type);
            // Types that resolve no recipe type or have no recipes add nothing, even when their
            // categories exist.
            if (recipes.isEmpty()) {
                continue;
            }
            if (type.usesCustomRecipeType()) {
                RecipeType<RecipeHolder<CustomCookingRecipe>> recipeType =
                        CustomFurnacesJeiRecipeTypes.forType(type.id());
                // The raw List cast bridges the wildcard element type to the category's
                // RecipeHolder<CustomCookingRecipe> recipe type.
                registry.addRecipes(recipeType, (List) recipes);
            }
            if (type.hasFan()) {
                RecipeType<RecipeHolder<? extends AbstractCookingRecipe>> recipeType =
                        CustomFurnacesJeiRecipeTypes.forFan(type.id());
                // List.copyOf with an explicit element type re-types the same holders for the fan
                // category's wildcard recipe type.
                registry.addRecipes(recipeType, List.<RecipeHolder<? extends AbstractCookingRecipe>>copyOf(recipes));
            }
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registry) {
        // Built once and added to every fan category; it is the encased fan item when that
        // resolves, else a furnace.
        ItemStack fanStack = new ItemStack(resolveEncasedFan());
        for (FurnaceTypeDefinition type : FurnaceTypeRegistry.registerable()) {
            // Furnace and factory catalysts go to the type's resolved JEI recipe type. That type
            // can be a vanilla one such as smelting, in which case these blocks appear on those
            // JEI pages.
            RecipeType<?> recipeType = resolveJeiRecipeType(type);
            if (recipeType != null) {
                for (FuelTierDefinition tier : type.fuelTiersList()) {
                    // Each fuel tier has its own furnace block, keyed by tier.blockId(type.id());
                    // tiers with no registered item are skipped.
                    DeferredItem<?> itemHolder = ModBlocks.FURNACE_ITEMS.get(tier.blockId(type.id()));
                    if (itemHolder != null) {
                        registry.addRecipeCatalyst(new ItemStack(itemHolder.get()), recipeType);
                    }
                }
                // Factory items are added only for types that enable factories, one per tier from
                // CustomTiersBridge, again skipping ids with no registered item.
                if (type.factories()) {
                    for (FactoryTierInfo tier : CustomTiersBridge.resolveFactoryTiers(type)) {
                        DeferredItem<?> itemHolder =
                                ModFactories.FACTORY_ITEMS.get(tier.blockId(type.id()));
                        if (itemHolder != null) {
                            registry.addRecipeCatalyst(new ItemStack(itemHolder.get()), recipeType);
                        }
                    }
                }
            }
            if (type.hasFan()) {
                RecipeType<RecipeHolder<? extends AbstractCookingRecipe>> fanRecipeType =
                        CustomFurnacesJeiRecipeTypes.forFan(type.id());
                registry.addRecipeCatalyst(fanStack, fanRecipeType);
                // Fan categories list the fan and also each exact catalyst block from the fan
                // settings.
                for (ItemStack catalyst : catalystStacks(type)) {
                    registry.addRecipeCatalyst(catalyst, fanRecipeType);
                }
            }
        }
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registry) {
        registry.addGuiContainerHandler(CustomFurnaceScreen.class, new IGuiContainerHandler<>() {
            @Override
            public Collection<IGuiClickableArea> getGuiClickableAreas(CustomFurnaceScreen screen,
                                                                      double mouseX, double mouseY) {
                // The area is built on each query from the open menu's furnace type, so one
                // handler serves every type.
                RecipeType<?> recipeType = resolveJeiRecipeType(screen.getMenu().type());
                // Types that resolve no JEI recipe type get no clickable area.
                if (recipeType == null) {
                    return List.of();
                }
                // Area over the progress arrow that opens the recipes of this recipe type.
                return List.of(IGuiClickableArea.createBasic(79, 34, 24, 17, recipeType));
            }
        });
    }

    /** Cooking recipes of the type's resolved recipe type, or an empty list if there is none. */
    private static List<? extends RecipeHolder<? extends AbstractCookingRecipe>> recipesFor(
            Level level, FurnaceTypeDefinition type) {
        net.minecraft.world.item.crafting.RecipeType<? extends AbstractCookingRecipe> recipeType =
                CookingRecipeTypes.resolve(type);
        // A type with no resolved recipe type yields no recipes rather than an error.
        if (recipeType == null) {
            return List.of();
        }
        // Copied so the caller gets an unmodifiable snapshot of the recipe manager's current
        // contents.
        return List.copyOf(level.getRecipeManager().getAllRecipesFor(recipeType));
    }

    /** The exact catalyst blocks (tag entries skipped) registered for the fan category. */
    private static List<ItemStack> catalystStacks(FurnaceTypeDefinition type) {
        var stacks = new ArrayList<ItemStack>();
        // Types without fan settings give an empty list.
        if (type.fan() == null) {
            return stacks;
        }
        for (String catalyst : type.fan().blockCatalysts()) {
            // Entries starting with "#" name tags, not single blocks, and are skipped.
            if (catalyst.startsWith("#")) {
                continue;
            }
            // Ids that are not registered blocks are dropped without a warning.
            BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(catalyst))
                    .ifPresent(block -> stacks.add(new ItemStack(block)));
        }
        return stacks;
    }

    /**
     * The JEI recipe type used for a furnace type's furnace/factory catalysts and screen clickable area.
     * Maps to {@code RecipeTypes.SMELTING}, {@code RecipeTypes.SMOKING} or {@code RecipeTypes.BLASTING}
     * for the vanilla kinds, to the declared external recipe type if there is one, and otherwise to
     * the type's own JEI category recipe type. Returns {@code null} when none of these applies.
     */
    private static RecipeType<?> resolveJeiRecipeType(FurnaceTypeDefinition type) {
        // A vanilla kind takes priority; only NONE looks at the external recipe type first and
        // then the custom one.
        return switch (type.vanillaKind()) {
            case SMELTING -> RecipeTypes.SMELTING;
            case SMOKING -> RecipeTypes.SMOKING;
            case BLASTING -> RecipeTypes.BLASTING;
            case NONE -> {
                if (type.hasExternalRecipeType()) {
                    var externalRt = type.externalRecipeType();
                    // The external type's id is split into namespace and path to build a JEI
                    // recipe type with the same uid, using Object.class as the recipe class.
                    yield RecipeType.create(
                            externalRt.getNamespace(), externalRt.getPath(), Object.class);
                }
                if (type.usesCustomRecipeType()) {
                    yield CustomFurnacesJeiRecipeTypes.forType(type.id());
                }
                yield null;
            }
        };
    }

    /** The first fuel tier's furnace block item for a type, falling back to a vanilla furnace item. */
    private static ItemLike resolveIcon(FurnaceTypeDefinition type) {
        // With tiers present, the first tier's block id is looked up. If no item is registered for
        // it, or there are no tiers, the vanilla furnace is used.
        if (!type.fuelTiersList().isEmpty()) {
            String blockId = type.fuelTiersList().getFirst().blockId(type.id());
            DeferredItem<?> item = ModBlocks.FURNACE_ITEMS.get(blockId);
            if (item != null) {
                return item.get();
            }
        }
        return Items.FURNACE;
    }

    private static ItemLike resolveEncasedFan() {
        // The encased fan is looked up only when the mod with id "create" is loaded; if it is
        // loaded but the item id is not registered, the furnace is used as well.
        return ModList.get().isLoaded("create")
                ? BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse("create:encased_fan"))
                .<ItemLike>map(item -> item)
                .orElse(Items.FURNACE)
                : Items.FURNACE;
    }

}
