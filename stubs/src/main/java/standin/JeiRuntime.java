// Stand-in for JEI's runtime: runs the plugins and keeps what they register; lays out recipes and answers screen clicks.
package standin;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.placement.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class JeiRuntime implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IJeiHelpers, IGuiHelper {
    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final Map<Class<?>, IGuiContainerHandler<?>> guiHandlers = new LinkedHashMap<>();

    public JeiRuntime(List<IModPlugin> plugins) {
        plugins.forEach(p -> p.registerCategories(this));
        plugins.forEach(p -> p.registerRecipes(this));
        plugins.forEach(p -> p.registerRecipeCatalysts(this));
        plugins.forEach(p -> p.registerGuiHandlers(this));
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            if (categories.put(category.getRecipeType(), category) != null) {
                throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType());
            }
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        recipes.computeIfAbsent(recipeType, k -> new ArrayList<>()).addAll(list);
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) {
            catalysts.computeIfAbsent(type, k -> new ArrayList<>()).add(ingredient);
        }
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> handler) {
        guiHandlers.put(guiClass, handler);
    }

    private static IDrawable drawable(int width, int height) {
        return new IDrawable() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public void draw(GuiGraphics graphics, int x, int y) {
                graphics.fill(x, y, x + width, y + height, 0xFF8B8B8B);
            }
        };
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        // The stack is ignored and a plain gray 16 by 16 rectangle is drawn, unlike JEI, whose
        // drawable renders the item.
        return drawable(16, 16);
    }

    @Override
    public IDrawable getSlotDrawable() {
        // A gray 18 by 18 rectangle stands for the slot, where JEI draws its slot texture.
        return drawable(18, 18);
    }

    @Override
    public IDrawable createAnimatedRecipeArrow(int ticksPerCycle) {
        // ticksPerCycle is ignored and nothing animates, unlike JEI's arrow, which fills over that
        // many ticks.
        return drawable(24, 17);
    }

    /** The recipe types a click opens: the clickable areas of the handlers for that screen class, at the click. */
    @SuppressWarnings("unchecked")
    public List<RecipeType<?>> click(AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        List<RecipeType<?>> shown = new ArrayList<>();
        guiHandlers.forEach((guiClass, handler) -> {
            if (guiClass.isInstance(screen)) {
                double x = mouseX - screen.getGuiLeft();
                double y = mouseY - screen.getGuiTop();
                for (IGuiClickableArea area : ((IGuiContainerHandler<AbstractContainerScreen<?>>) handler).getGuiClickableAreas(screen, x, y)) {
                    if (area.getArea().contains((int) x, (int) y)) {
                        // No focus factory is passed, where JEI supplies one to the clicked area.
                        area.onClick(null, shown::addAll);
                    }
                }
            }
        });
        return shown;
    }

    /** One slot of a laid-out recipe. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) {
    }

    /** A recipe as its category lays it out: slots, extras ("arrow@x,y", "flame:ticks@x,y", "text:...@x,y") and drawn text. */
    public record Layout(List<Slot> slots, List<String> extras, List<String> drawn) {
    }

    @SuppressWarnings("unchecked")
    public <T> Layout layout(RecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = (IRecipeCategory<T>) categories.get(type);
        List<Slot> slots = new ArrayList<>();
        List<String> extras = new ArrayList<>();
        category.setRecipe((IRecipeLayoutBuilder) (role, x, y) -> {
            Slot slot = new Slot(role, x, y, new ArrayList<>());
            slots.add(slot);
            return new IRecipeSlotBuilder() {
                @Override
                public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
                    slot.stacks().addAll(Arrays.asList(ingredient.getItems()));
                    return this;
                }

                @Override
                public IRecipeSlotBuilder addItemStack(ItemStack stack) {
                    slot.stacks().add(stack);
                    return this;
                }

                @Override
                public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
                    slot.stacks().addAll(stacks);
                    return this;
                }

                @Override
                public IRecipeSlotBuilder setBackground(IDrawable background, int xOffset, int yOffset) {
                    // Slot backgrounds given here and by the next two setters are dropped, so a
                    // layout records none, while JEI draws them.
                    return this;
                }

                @Override
                public IRecipeSlotBuilder setStandardSlotBackground() {
                    return this;
                }

                @Override
                public IRecipeSlotBuilder setOutputSlotBackground() {
                    return this;
                }
            };
        }, recipe, IFocusGroup.EMPTY);
        category.createRecipeExtras(new IRecipeExtrasBuilder() {
            @Override
            public void addDrawable(IDrawable drawable, int xPos, int yPos) {
                // Only the position is recorded; the drawable itself is never drawn, unlike JEI.
                extras.add("drawable@" + xPos + "," + yPos);
            }

            @Override
            public IPlaceable<?> addRecipeArrow() {
                return placed("arrow", extras);
            }

            @Override
            public IPlaceable<?> addAnimatedRecipeFlame(int cookTime) {
                return placed("flame:" + cookTime, extras);
            }

            @Override
            public ITextWidget addText(FormattedText text, int maxWidth, int maxHeight) {
                return placed("text:" + text.getString(), extras);
            }
        }, recipe, IFocusGroup.EMPTY);
        GuiGraphics graphics = new GuiGraphics(new BufferedImage(Math.max(1, category.getWidth()), Math.max(1, category.getHeight()), BufferedImage.TYPE_INT_ARGB));
        // A null slots view is passed, where JEI gives the category the recipe's real slots view.
        category.draw(recipe, null, graphics, 0, 0);
        return new Layout(slots, extras, graphics.texts);
    }

    private static ITextWidget placed(String what, List<String> extras) {
        int index = extras.size();
        extras.add(what);
        return new ITextWidget() {
            @Override
            public ITextWidget setPosition(int x, int y) {
                extras.set(index, what + "@" + x + "," + y);
                return this;
            }

            @Override
            public ITextWidget setColor(int color) {
                return this;
            }
        };
    }
}
