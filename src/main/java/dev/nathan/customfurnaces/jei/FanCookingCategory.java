/*
 * Shows, in a 177 by 71 area, which item a fan turns into which result. The input sits at bottom
 * left, a catalyst slot at top centre and the output at bottom right, linked by an animated arrow
 * and a ">>>" label. The catalyst list is resolved once in the constructor from the type's fan
 * settings and reused for every recipe. The input and result are read from each recipe holder as
 * JEI lays it out, so any cooking recipe can be shown, not only the mod's own.
 */
package dev.nathan.customfurnaces.jei;

import dev.nathan.customfurnaces.config.FanSettings;
import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;

/**
 * JEI category for processing recipes with a fan. Input slot, a catalyst slot showing the configured
 * catalyst blocks and fluid buckets (magma block if none resolve), and output slot.
 */
public class FanCookingCategory implements IRecipeCategory<RecipeHolder<? extends AbstractCookingRecipe>> {

    private static final int WIDTH = 177;
    private static final int HEIGHT = 71;

    private final RecipeType<RecipeHolder<? extends AbstractCookingRecipe>> recipeType;
    private final FurnaceTypeDefinition type;
    private final IDrawable icon;
    private final IDrawable slot;
    private final IDrawable arrow;

    private final List<ItemStack> catalystStacks;

    public FanCookingCategory(IGuiHelper guiHelper, FurnaceTypeDefinition type,
                              RecipeType<RecipeHolder<? extends AbstractCookingRecipe>> recipeType, ItemLike iconItem) {
        this.type = type;
        this.recipeType = recipeType;
        // The icon, slot background and arrow drawables are built once and shared by all recipes
        // in this category.
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(iconItem));
        this.slot = guiHelper.getSlotDrawable();
        // The arrow's animation is fixed at 200 ticks and does not follow the recipe's cooking
        // time.
        this.arrow = guiHelper.createAnimatedRecipeArrow(200);
        // Fan settings are read only here, so later changes to the type's settings do not reach an
        // existing category.
        this.catalystStacks = resolveCatalysts(type.fan());
    }

    /**
     * Block catalysts come first, then fluids as their buckets; entries beginning with "#" and
     * unknown ids are skipped in both loops.
     */
    private static List<ItemStack> resolveCatalysts(FanSettings fan) {
        List<ItemStack> stacks = new ArrayList<>();
        if (fan == null) {
            return stacks;
        }
        for (String catalyst : fan.blockCatalysts()) {
            if (catalyst.startsWith("#")) {
                continue;
            }
            BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(catalyst))
                    .ifPresent(block -> stacks.add(new ItemStack(block)));
        }
        for (String catalyst : fan.fluidCatalysts()) {
            if (catalyst.startsWith("#")) {
                continue;
            }
            BuiltInRegistries.FLUID.getOptional(ResourceLocation.parse(catalyst))
                    .ifPresent(fluid -> {
                        ItemStack bucket = fluid.getBucket().getDefaultInstance();
                        // A fluid whose bucket gives an empty stack adds nothing.
                        if (!bucket.isEmpty()) {
                            stacks.add(bucket);
                        }
                    });
        }
        // Falls back to a magma block when nothing resolves, so the catalyst slot is never empty;
        // for example, a fan that lists only tag entries shows magma.
        if (stacks.isEmpty()) {
            stacks.add(new ItemStack(Items.MAGMA_BLOCK));
        }
        return stacks;
    }

    @Override
    public RecipeType<RecipeHolder<? extends AbstractCookingRecipe>> getRecipeType() {
        return recipeType;
    }

    @Override
    public Component getTitle() {
        // The title is the type's display name prefixed with "Fan ", as a literal string, not a
        // translation key.
        return Component.literal("Fan " + type.displayName());
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<? extends AbstractCookingRecipe> holder,
                          IFocusGroup focuses) {
        AbstractCookingRecipe recipe = holder.value();
        // The 18-pixel slot frame is offset by -1,-1 so it surrounds the 16-pixel item.
        builder.addInputSlot(21, 48)
                .setBackground(slot, -1, -1)
                .addIngredients(recipe.getIngredients().getFirst());
        // The catalyst role marks these stacks as the fan's required blocks; with several stacks,
        // JEI cycles through them.
        builder.addSlot(RecipeIngredientRole.CATALYST, 81, 5)
                .setBackground(slot, -1, -1)
                .addItemStacks(catalystStacks);
        builder.addOutputSlot(141, 48)
                .setBackground(slot, -1, -1)
                .addItemStack(recipe.getResultItem(
                        Minecraft.getInstance().level != null
                                ? Minecraft.getInstance().level.registryAccess()
                                : RegistryAccess.EMPTY));
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder,
                                   RecipeHolder<? extends AbstractCookingRecipe> recipe, IFocusGroup focuses) {
        // The arrow sits between input and output, at the same height as those slots.
        builder.addDrawable(arrow, 76, 48);
    }

    @Override
    public void draw(RecipeHolder<? extends AbstractCookingRecipe> recipe, IRecipeSlotsView slots,
                     GuiGraphics graphics, double mouseX, double mouseY) {
        // Drawn without shadow above the arrow and below the catalyst slot.
        graphics.drawString(Minecraft.getInstance().font, ">>>", 70, 32, 0xFFAA55, false);
    }

    @Override
    public ResourceLocation getRegistryName(RecipeHolder<? extends AbstractCookingRecipe> recipe) {
        return recipe.id();
    }
}
