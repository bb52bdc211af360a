// Stand-in for Minecraft's Player: inventory, abilities, hands and the open menu.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private ItemStack offhand = ItemStack.EMPTY;
    private int containerCounter;
    public AbstractContainerMenu containerMenu;
    /** Set by the stand-in game: makes the client menu and screen for a menu opened on the server. */
    public BiConsumer<AbstractContainerMenu, Component> menuOpened = (menu, title) -> {
    };

    public Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            // Keeps the offhand in its own field, while Minecraft holds it as an inventory slot.
            offhand = stack;
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public OptionalInt openMenu(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        // Replaces any open menu without closing it, while Minecraft's server player closes the
        // old one first.
        containerMenu = menu;
        menuOpened.accept(menu, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }
}
