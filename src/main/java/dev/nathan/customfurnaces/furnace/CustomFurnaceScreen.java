/*
 * Draws a furnace menu with the vanilla furnace texture and sprites. The flame and arrow are sized
 * from the menu's synced progress fractions, and the title is centered over the image.
 */
package dev.nathan.customfurnaces.furnace;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/**
 * The vanilla furnace look. The arrow sits at (79, 34), where the JEI plugin puts its clickable
 * area.
 */
public class CustomFurnaceScreen extends AbstractContainerScreen<CustomFurnaceMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/furnace.png");
    private static final ResourceLocation LIT_PROGRESS_SPRITE =
            ResourceLocation.withDefaultNamespace("container/furnace/lit_progress");
    private static final ResourceLocation BURN_PROGRESS_SPRITE =
            ResourceLocation.withDefaultNamespace("container/furnace/burn_progress");

    public CustomFurnaceScreen(CustomFurnaceMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // Example: with an image 176 wide and a title 60 wide, the title starts at x (176 - 60) /
        // 2 = 58.
        this.titleLabelX = (this.imageWidth - this.font.width(this.title)) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after everything else so they sit on top.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        // The flame shrinks from the top as the fuel burns: 14 px when full, 1 px at the end.
        if (menu.isLit()) {
            // Example: half the fuel left gives ceil(6.5) + 1 = 8 px. The sprite is cut from row 6
            // and drawn 6 px lower, so the flame's bottom edge stays fixed.
            int flame = Mth.ceil(menu.getLitProgress() * 13.0F) + 1;
            graphics.blitSprite(LIT_PROGRESS_SPRITE, 14, 14, 0, 14 - flame,
                    leftPos + 56, topPos + 36 + 14 - flame, 14, flame);
        }
        // Example: progress 0.5 gives ceil(12.0) = 12 px of the 24 px arrow, grown from the left;
        // progress 0 gives zero width.
        int arrow = Mth.ceil(menu.getBurnProgress() * 24.0F);
        graphics.blitSprite(BURN_PROGRESS_SPRITE, 24, 16, 0, 0, leftPos + 79, topPos + 34, arrow, 16);
    }
}
