/*
 * Lays out one JEI page per custom cooking recipe in an 82 by 54 area. setRecipe places the input,
 * an empty slot and the output; createRecipeExtras adds the arrow, the flame and the cooking-time
 * text; draw adds the experience label at the top right. The furnace type definition supplies only
 * the title. The icon is built once from the item given to the constructor, while recipe data is
 * read from the holder on every call.
 */
package dev.nathan.customfurnaces.jei;

import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.recipe.CustomCookingRecipe;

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
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;

/**
 * JEI category for a furnace type that uses its own recipe type. Displays
 * {@link CustomCookingRecipe}s as a single-input cooking process: the recipe's input slot, an empty
 * slot below it, a flame timed to the recipe's cooking duration, an arrow, the output slot, the
 * cooking time and the experience.
 */
public class CustomCookingCategory implements IRecipeCategory<RecipeHolder<CustomCookingRecipe>> {

    private static final int WIDTH = 82;
    private static final int HEIGHT = 54;

    private final RecipeType<RecipeHolder<CustomCookingRecipe>> recipeType;
    private final FurnaceTypeDefinition type;
    private final IDrawable icon;

    public CustomCookingCategory(IGuiHelper guiHelper, FurnaceTypeDefinition type,
                                 RecipeType<RecipeHolder<CustomCookingRecipe>> recipeType, ItemLike iconItem) {
        this.type = type;
        this.recipeType = recipeType;
        // The icon stack is wrapped once here, and getIcon returns the same drawable on every
        // call.
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(iconItem));
    }

    @Override
    public RecipeType<RecipeHolder<CustomCookingRecipe>> getRecipeType() {
        return recipeType;
    }

    @Override
    public Component getTitle() {
        return Component.literal(type.displayName());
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
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<CustomCookingRecipe> holder, IFocusGroup focuses) {
        CustomCookingRecipe recipe = holder.value();
        // Only the first ingredient is shown, so the recipe needs at least one; List.getFirst
        // throws on an empty ingredient list.
        builder.addInputSlot(1, 1)
                .setStandardSlotBackground()
                .addIngredients(recipe.getIngredients().getFirst());
        // A render-only slot with no ingredients, drawn under the input where a fuel slot would
        // sit; it takes no part in recipe lookups.
        builder.addSlot(RecipeIngredientRole.RENDER_ONLY, 1, 37)
                .setStandardSlotBackground();
        // The result needs registry access; before a client level exists it falls back to
        // RegistryAccess.EMPTY.
        builder.addOutputSlot(61, 19)
                .setOutputSlotBackground()
                .addItemStack(recipe.getResultItem(
                        Minecraft.getInstance().level != null
                                ? Minecraft.getInstance().level.registryAccess()
                                : RegistryAccess.EMPTY));
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, RecipeHolder<CustomCookingRecipe> holder,
                                   IFocusGroup focuses) {
        // Clamped to at least one tick so the flame animation always gets a positive duration; a
        // time of 0 or less is treated as 1 tick.
        int cookingTime = Math.max(1, holder.value().getCookingTime());
        builder.addRecipeArrow().setPosition(26, 18);
        builder.addAnimatedRecipeFlame(cookingTime).setPosition(1, 20);
        // Ticks become seconds by dividing by 20, so 200 ticks is passed as 10.0; the text box
        // spans the full width at y 44, below the slots.
        builder.addText(Component.translatable("gui.jei.category.smelting.time.seconds", cookingTime / 20f),
                        WIDTH, 10)
                .setPosition(0, 44)
                .setColor(0xFF808080);
    }

    @Override
    public void draw(RecipeHolder<CustomCookingRecipe> holder, IRecipeSlotsView slots, GuiGraphics graphics,
                     double mouseX, double mouseY) {
        float experience = holder.value().getExperience();
        // Nothing is drawn when experience is zero or negative.
        if (experience > 0) {
            Font font = Minecraft.getInstance().font;
            Component xpString = Component.translatable("gui.jei.category.smelting.experience", experience);
            // Right-aligned: x is the width minus the text width, so a 30-pixel label starts at x
            // 52.
            graphics.drawString(font, xpString, WIDTH - font.width(xpString), 1, 0xFF808080, false);
        }
    }

    @Override
    public ResourceLocation getRegistryName(RecipeHolder<CustomCookingRecipe> recipe) {
        // The holder's id serves as the JEI registry name.
        return recipe.id();
    }
}
