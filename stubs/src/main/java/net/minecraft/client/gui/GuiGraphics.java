// Stand-in for Minecraft's GuiGraphics: draws into an image; textures are plain placeholders, text is recorded and drawn as blocks.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final BufferedImage image;
    private int offsetX;
    private int offsetY;
    /** Every string drawn, as "x,y:text" in screen coordinates. */
    public final List<String> texts = new ArrayList<>();
    /** The lines of every tooltip rendered. */
    public final List<String> tooltips = new ArrayList<>();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage image() {
        return image;
    }

    /** Moves the origin, as the pose translation does around a screen's labels. */
    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int alpha = color >>> 24;
        for (int y = Math.min(minY, maxY); y < Math.max(minY, maxY); y++) {
            for (int x = Math.min(minX, maxX); x < Math.max(minX, maxX); x++) {
                int px = x + offsetX;
                int py = y + offsetY;
                if (px >= 0 && py >= 0 && px < image.getWidth() && py < image.getHeight()) {
                    image.setRGB(px, py, alpha == 255 ? color : blend(image.getRGB(px, py), color, alpha));
                }
            }
        }
    }

    private static int blend(int below, int color, int alpha) {
        int out = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int b = (below >> shift) & 255;
            int c = (color >> shift) & 255;
            out |= ((c * alpha + b * (255 - alpha)) / 255) << shift;
        }
        return out;
    }

    /** A texture sheet: the placeholder art is a plain mid-grey panel. */
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        fill(x, y, x + width, y + height, 0xFF8B8B8B);
        fill(x, y, x + width, y + 1, 0xFF373737);
        fill(x, y, x + 1, y + height, 0xFF373737);
    }

    /** A GUI sprite: the placeholder art is a solid colour taken from the sprite's name. */
    public void blitSprite(ResourceLocation sprite, int textureWidth, int textureHeight, int u, int v, int x, int y, int width, int height) {
        fill(x, y, x + width, y + height, spriteColor(sprite));
    }

    public static int spriteColor(ResourceLocation sprite) {
        return 0xFF808080 | (sprite.getPath().hashCode() & 0x7F7F7F);
    }

    /**
     * The dropShadow flag is ignored in this stub, while the game draws a shadowed copy of the
     * text offset by one pixel; here each non-space character becomes a 5 by 7 block in its
     * 6-pixel cell.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add((x + offsetX) + "," + (y + offsetY) + ":" + text);
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                fill(x + i * 6, y + 1, x + i * 6 + 5, y + 8, 0xFF000000 | color);
            }
        }
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /** An item is drawn as a square in a colour taken from its id. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | (BuiltInRegistries.ITEM.getKey(stack.getItem()).hashCode() & 0xFFFFFF));
        }
    }

    /**
     * The image argument is ignored, and the box is not moved to stay on screen, unlike the game,
     * which renders the tooltip component and repositions the box to fit.
     */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        int width = 0;
        for (Component line : lines) {
            tooltips.add(line.getString());
            width = Math.max(width, font.width(line));
        }
        fill(x + 12, y - 12, x + 16 + width, y - 8 + lines.size() * 10, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x + 14, y - 10 + i * 10, 0xFFFFFF, true);
        }
    }

    public void renderTooltip(Font font, Component line, int x, int y) {
        renderTooltip(font, List.of(line), Optional.empty(), x, y);
    }
}
