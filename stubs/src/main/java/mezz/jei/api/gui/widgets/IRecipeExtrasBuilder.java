// Stand-in for JEI's IRecipeExtrasBuilder.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.placement.IPlaceable;
import net.minecraft.network.chat.FormattedText;

public interface IRecipeExtrasBuilder {
    void addDrawable(IDrawable drawable, int xPos, int yPos);

    IPlaceable<?> addRecipeArrow();

    IPlaceable<?> addAnimatedRecipeFlame(int cookTime);

    ITextWidget addText(FormattedText text, int maxWidth, int maxHeight);
}
