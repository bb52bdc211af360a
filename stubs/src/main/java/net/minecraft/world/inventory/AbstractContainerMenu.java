// Stand-in for Minecraft's AbstractContainerMenu: slots, synced data and shift-click moves.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<ContainerData> data = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData values) {
        data.add(values);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** What the network does each tick: the client menu gets the server's slot contents and data values. */
    public void syncTo(AbstractContainerMenu client) {
        // Pairs slots and data groups by index, so the client menu must have the same slot and
        // data layout as this one; each stack goes over as a copy.
        for (int i = 0; i < slots.size(); i++) {
            client.slots.get(i).container.setItem(client.slots.get(i).getContainerSlot(), slots.get(i).getItem().copy());
        }
        for (int d = 0; d < data.size(); d++) {
            for (int i = 0; i < data.get(d).getCount(); i++) {
                client.data.get(d).set(i, data.get(d).get(i));
            }
        }
    }

    /** Shift-click: repeats quickMoveStack while it moves the same item, as the game does. */
    public void quickMove(Player player, int index) {
        ItemStack moved = quickMoveStack(player, index);
        while (!moved.isEmpty() && ItemStack.isSameItem(getSlot(index).getItem(), moved)) {
            moved = quickMoveStack(player, index);
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < endIndex - startIndex && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - n : startIndex + n);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int room = slot.getMaxStackSize(here) - here.getCount();
                    if (room > 0) {
                        int count = Math.min(room, stack.getCount());
                        here.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int n = 0; n < endIndex - startIndex && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverseDirection ? endIndex - 1 - n : startIndex + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(slot.getMaxStackSize(stack)));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
