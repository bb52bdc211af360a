/*
 * Draws the factory GUI from code: a bevelled panel, slot frames copied from the vanilla chest
 * texture for every menu slot, a small horizontal progress bar per process and a vertical energy
 * bar. All sizes and positions come from FactoryGuiLayout for the menu's process count, and bar
 * values come from the menu's synced data accessors. Hovering the energy bar lists stored and
 * maximum energy plus upgrade counts; hovering an empty upgrade slot shows a hint.
 */
package dev.nathan.customfurnaces.factory;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class FactoryScreen extends AbstractContainerScreen<FactoryMenu> {
    private static final ResourceLocation CHEST =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    public FactoryScreen(FactoryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        int processes = menu.processes();
        this.imageWidth = FactoryGuiLayout.imageWidth(processes);
        this.imageHeight = FactoryGuiLayout.imageHeight(processes);
        // The inventory label sits 11 pixels above the first player inventory row.
        this.inventoryLabelY = FactoryGuiLayout.playerInvY(processes) - 11;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background, slots and labels; the custom tooltips follow, so they
        // are drawn on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);

        int p = menu.processes();

        // Energy bar hover tooltip.
        if (isHovering(FactoryGuiLayout.energyX(p), FactoryGuiLayout.energyY(),
                FactoryGuiLayout.ENERGY_W, FactoryGuiLayout.energyH(p), mouseX, mouseY)) {
            // e.g. 15000 of 40000 FE shows as "15.0k / 40.0k FE".
            graphics.renderTooltip(this.font, List.of(
                    Component.literal(formatEnergy(menu.energyStored()) + " / "
                            + formatEnergy(menu.energyCapacity()) + " FE"),
                    Component.literal("Speed: " + menu.speedUpgrades() + "/8"),
                    Component.literal("Energy: " + menu.energyUpgrades() + "/8")),
                    Optional.empty(), mouseX, mouseY);
        }

        // Upgrade slot hint when empty.
        if (isHovering(FactoryGuiLayout.upgradeSlotX(p),
                FactoryGuiLayout.upgradeSlotY(p), 16, 16, mouseX, mouseY)
                && !menu.getSlot(FactoryBlockEntity.upgradeSlot(p)).hasItem()) {
            // Shown only while the slot is empty, so it never overlaps the item tooltip
            // renderTooltip draws for an occupied slot.
            graphics.renderTooltip(this.font,
                    Component.literal("Speed / Energy upgrades"), mouseX, mouseY);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Both labels are drawn in dark grey without shadow, relative to the panel; the inventory
        // label follows the inventory's left edge, which moves with the process count.
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY,
                0x404040, false);
        graphics.drawString(this.font, this.playerInventoryTitle,
                FactoryGuiLayout.playerInvX(menu.processes()), this.inventoryLabelY,
                0x404040, false);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int p = menu.processes();
        int left = this.leftPos;
        int top = this.topPos;

        drawPanel(graphics, left, top, imageWidth, imageHeight);

        // Slots.
        for (Slot slot : menu.slots) {
            // Offset by one pixel because the 18x18 frame surrounds the 16x16 item area at slot.x,
            // slot.y.
            drawSlot(graphics, left + slot.x - 1, top + slot.y - 1);
        }

        // Per-process progress bars along each row.
        for (int i = 0; i < p; i++) {
            // Each bar is 16 by 4 pixels on the process's row, drawn as a 1-pixel dark border
            // around a grey track.
            int barX = left + FactoryGuiLayout.inputX(i) + 1;
            int barY = top + FactoryGuiLayout.arrowY(i) + 6;
            int w = 16;
            int h = 4;
            graphics.fill(barX - 1, barY - 1, barX + w + 1, barY + h + 1, 0xFF373737);
            graphics.fill(barX, barY, barX + w, barY + h, 0xFF8B8B8B);
            // Ceiling means any nonzero progress shows at least one pixel: 0.25 fills 4 pixels,
            // 0.01 fills 1.
            int filled = Mth.ceil(menu.progress(i) * w);
            if (filled > 0) {
                graphics.fill(barX, barY, barX + filled, barY + h, 0xFFFFFFFF);
            }
        }

        // Energy bar.
        int ex = left + FactoryGuiLayout.energyX(p);
        int ey = top + FactoryGuiLayout.energyY();
        int eh = FactoryGuiLayout.energyH(p);
        int ew = FactoryGuiLayout.ENERGY_W;
        graphics.fill(ex - 1, ey - 1, ex + ew + 1, ey + eh + 1, 0xFF373737);
        graphics.fill(ex, ey, ex + ew, ey + eh, 0xFF101010);
        // energyCapacity is at least 1, so this never divides by zero.
        float fillFraction = (float) menu.energyStored() / menu.energyCapacity();
        // e.g. a 50-pixel bar at 25% fills ceil(12.5) = 13 pixels.
        int filledHeight = Mth.ceil(fillFraction * eh);
        if (filledHeight > 0) {
            // The fill grows upward from the bottom edge and is inset one pixel on each side.
            graphics.fill(ex + 1, ey + eh - filledHeight, ex + ew - 1, ey + eh, 0xFFE05050);
        }
    }

    private static void drawPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        // Layered fills build a bevel: light base, 1-pixel dark border, light interior, then a
        // white line along the top inner edge and a dark line along the bottom.
        graphics.fill(x, y, x + w, y + h, 0xFFC6C6C6);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF8B8B8B);
        graphics.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFFC6C6C6);
        graphics.fill(x + 2, y + 2, x + w - 2, y + 3, 0xFFFFFFFF);
        graphics.fill(x + 2, y + h - 3, x + w - 2, y + h - 2, 0xFF555555);
    }

    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        // Copies an 18x18 slot frame from the vanilla chest texture.
        graphics.blit(CHEST, x, y, 7, 17, 18, 18);
    }

    private static String formatEnergy(int fe) {
        // A million or more shows one decimal with M, e.g. 2_500_000 gives "2.5M"; 1_000 to
        // 999_999 use k, e.g. 1500 gives "1.5k"; smaller values print unchanged.
        if (fe >= 1_000_000) {
            return String.format("%.1fM", fe / 1_000_000.0);
        }
        if (fe >= 1_000) {
            return String.format("%.1fk", fe / 1_000.0);
        }
        return Integer.toString(fe);
    }
}
