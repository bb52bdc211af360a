/*
 * Builds the container menu for a factory: an input slot and a take-only output slot for each
 * process, one upgrade slot that accepts only recognised machine upgrades, then the 27 main
 * inventory and 9 hotbar slots of the player, all positioned by FactoryGuiLayout. Synced integers
 * in the ContainerData carry energy, upgrade counts and per-process progress, and the accessor
 * methods read them for the screen. The short constructor builds empty local storage of the same
 * sizes, and its contents arrive through the menu's synchronisation. quickMoveStack relies on the
 * machine slots being added before the player slots.
 */
package dev.nathan.customfurnaces.factory;

import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class FactoryMenu extends AbstractContainerMenu {
    private final Container container;
    private final ContainerData data;
    private final FurnaceTypeDefinition type;
    private final FactoryTierInfo tier;
    /**
     * Clamped to at least one so a tier declaring zero or fewer processes still gets one
     * input/output pair and a layout row.
     */
    private final int processes;
    private final int upgradeSlotIndex;

    /** Creates the menu backed by an empty local container and data set sized for the tier. */
    public FactoryMenu(MenuType<?> menuType, int containerId, Inventory playerInventory,
            FurnaceTypeDefinition type, FactoryTierInfo tier) {
        this(menuType, containerId, playerInventory,
                new SimpleContainer(FactoryBlockEntity.slotCount(tier.processes())),
                new SimpleContainerData(FactoryBlockEntity.dataCount(tier.processes())),
                type, tier);
    }

    public FactoryMenu(MenuType<?> menuType, int containerId, Inventory playerInventory,
            Container container, ContainerData data, FurnaceTypeDefinition type,
            FactoryTierInfo tier) {
        super(menuType, containerId);
        this.container = container;
        this.data = data;
        this.type = type;
        this.tier = tier;
        this.processes = Math.max(1, tier.processes());
        this.upgradeSlotIndex = FactoryBlockEntity.upgradeSlot(processes);

        // Throws if the container has fewer slots than this layout needs, before any slot could
        // index past its end.
        checkContainerSize(container, FactoryBlockEntity.slotCount(processes));
        container.startOpen(playerInventory.player);

        // Inputs.
        for (int i = 0; i < processes; i++) {
            addSlot(new Slot(container, i,
                    FactoryGuiLayout.inputX(i), FactoryGuiLayout.inputY(i)));
        }
        // Outputs (take only).
        for (int i = 0; i < processes; i++) {
            // Output slots follow the inputs in the container at indices processes to
            // 2*processes-1; mayPlace returning false lets players take items but never insert
            // them.
            addSlot(new Slot(container, i + processes,
                    FactoryGuiLayout.outputX(i), FactoryGuiLayout.outputY(i)) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
        // Upgrade slot, capped at 8.
        addSlot(new Slot(container, upgradeSlotIndex,
                FactoryGuiLayout.upgradeSlotX(processes), FactoryGuiLayout.upgradeSlotY(processes)) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only stacks classified as a speed or energy upgrade are accepted; anything that
                // classifies as null is refused.
                return FactoryUpgradeCompat.machineUpgradeType(stack) != null;
            }

            @Override
            public int getMaxStackSize() {
                // The limit is MAX_SPEED even for energy upgrades, since both kinds share this one
                // slot.
                return FactoryUpgradeCompat.MAX_SPEED;
            }
        });

        // Player inventory + hotbar.
        int invX = FactoryGuiLayout.playerInvX(processes);
        int invY = FactoryGuiLayout.playerInvY(processes);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Vanilla Inventory keeps its main rows at indices 9..35; col + row * 9 + 9 maps
                // row 0 col 0 to 9 and row 2 col 8 to 35, with slots 18 pixels apart.
                addSlot(new Slot(playerInventory, col + row * 9 + 9,
                        invX + col * 18, invY + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar uses inventory indices 0..8, drawn 58 pixels below the first row: three
            // 18-pixel rows plus a 4-pixel gap.
            addSlot(new Slot(playerInventory, col, invX + col * 18, invY + 58));
        }

        // Registers every data value for syncing, so the accessors below read the server's current
        // values on the client.
        addDataSlots(data);
    }

    public FurnaceTypeDefinition type() {
        return type;
    }

    public FactoryTierInfo tier() {
        return tier;
    }

    public int processes() {
        return processes;
    }

    public int energyStored() {
        return data.get(FactoryBlockEntity.DATA_ENERGY);
    }

    public int energyCapacity() {
        // Never below 1, so the screen's stored / capacity division cannot divide by zero before
        // data arrives.
        return Math.max(1, data.get(FactoryBlockEntity.DATA_ENERGY_MAX));
    }

    public int speedUpgrades() {
        return data.get(FactoryBlockEntity.DATA_SPEED_UPGRADES);
    }

    public int energyUpgrades() {
        return data.get(FactoryBlockEntity.DATA_ENERGY_UPGRADES);
    }

    /** 0..1 cook progress for a single process. */
    public float progress(int index) {
        // Out-of-range indices read as no progress instead of reaching into unrelated data values.
        if (index < 0 || index >= processes) {
            return 0f;
        }
        // After the four energy/upgrade values come the progress values, then the max values.
        int max = data.get(FactoryBlockEntity.DATA_PROGRESS_START + processes + index);
        // A zero max means the process is idle; returning 0 also avoids dividing by zero.
        if (max <= 0) {
            return 0f;
        }
        // e.g. progress 50 with max 200 gives 0.25; with 3 processes, index 1 reads its max at
        // DATA_PROGRESS_START + 4.
        return (float) data.get(FactoryBlockEntity.DATA_PROGRESS_START + index) / max;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returns a copy of the stack as it was before moving, or EMPTY to tell the caller nothing
        // moved and shift-clicking should stop.
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return moved;
        }
        ItemStack stack = slot.getItem();
        moved = stack.copy();
        // Menu indices below slotCount(processes) are machine slots; everything at or above is the
        // player inventory.
        int machineEnd = FactoryBlockEntity.slotCount(processes);
        if (index < machineEnd) {
            // From the machine to the player inventory.
            if (!moveItemStackTo(stack, machineEnd, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (FactoryUpgradeCompat.machineUpgradeType(stack) != null) {
            // Upgrades go only to the upgrade slot; if it is full, nothing moves rather than
            // falling back to the inputs.
            if (!moveItemStackTo(stack, upgradeSlotIndex, upgradeSlotIndex + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // From the player inventory to the input slots.
            if (!moveItemStackTo(stack, 0, processes, false)) {
                return ItemStack.EMPTY;
            }
        }
        // moveItemStackTo shrinks the stack in place; an emptied slot is cleared, otherwise it is
        // marked changed so the remainder syncs.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return moved;
    }
}
