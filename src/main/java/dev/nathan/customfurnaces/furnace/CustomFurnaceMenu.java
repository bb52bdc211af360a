/*
 * Builds either side of a furnace menu: three furnace slots backed by a Container, then the
 * player's main inventory and hotbar, plus four synced integers from a ContainerData. The server
 * side is given the block entity's container and data, while the client constructor makes empty
 * local copies that syncing fills. The progress getters turn the synced integers into fractions
 * for the screen. Shift-click routing uses the furnace type's recipe type and the vanilla fuel
 * table to decide where items go.
 */
package dev.nathan.customfurnaces.furnace;

import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.recipe.CookingRecipeTypes;

import net.minecraft.util.Mth;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

/**
 * The vanilla furnace layout: input, fuel and result at 0-2, then 27 inventory and 9 hotbar
 * slots. Progress is read from the four values CustomFurnaceBlockEntity syncs.
 */
public class CustomFurnaceMenu extends AbstractContainerMenu {
    /**
     * Menu slot ranges: 0-2 are the furnace slots, 3-29 the main inventory and 30-38 the hotbar.
     * INV_END is exclusive, one past the last slot.
     */
    private static final int INV_START = 3;
    private static final int HOTBAR_START = 30;
    private static final int INV_END = 39;

    private final Container container;
    private final ContainerData data;
    private final FurnaceTypeDefinition type;
    private final Level level;

    /** Client side: an empty local container and data set, filled by syncing. */
    public CustomFurnaceMenu(MenuType<CustomFurnaceMenu> menuType, int containerId, Inventory playerInventory,
            FurnaceTypeDefinition type) {
        this(menuType, containerId, playerInventory, new SimpleContainer(3), new SimpleContainerData(4), type);
    }

    public CustomFurnaceMenu(MenuType<?> menuType, int containerId, Inventory playerInventory,
            Container container, ContainerData data, FurnaceTypeDefinition type) {
        super(menuType, containerId);
        // Fails if the supplied container has fewer than the three slots the furnace slots below
        // index.
        checkContainerSize(container, 3);
        this.container = container;
        this.data = data;
        this.type = type;
        this.level = playerInventory.player.level();
        container.startOpen(playerInventory.player);

        addSlot(new Slot(container, CustomFurnaceBlockEntity.SLOT_INPUT, 56, 17));
        addSlot(new Slot(container, CustomFurnaceBlockEntity.SLOT_FUEL, 56, 53) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Accepts only items with a positive vanilla burn time, plus an empty bucket, as
                // the vanilla furnace fuel slot does.
                return isFuel(stack) || stack.is(Items.BUCKET);
            }
        });
        addSlot(new Slot(container, CustomFurnaceBlockEntity.SLOT_RESULT, 116, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9-35 are the main inventory. Example: row 1, column 2
                // maps to 2 + 9 + 9 = 20 and is drawn at (44, 102), 18 px per cell from (8, 84).
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Player inventory indices 0-8 are the hotbar, drawn in a single row at y 142.
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }

        // Registers the four values for syncing; on the client this is what fills the local
        // SimpleContainerData.
        addDataSlots(data);
    }

    public FurnaceTypeDefinition type() {
        return type;
    }

    public boolean isLit() {
        return data.get(CustomFurnaceBlockEntity.DATA_LIT_TIME) > 0;
    }

    /** 0..1 cook progress; 0 before the first sync. */
    public float getBurnProgress() {
        int total = data.get(CustomFurnaceBlockEntity.DATA_COOKING_TOTAL_TIME);
        if (total == 0) {
            return 0;
        }
        // Example: progress 100 of a total of 200 gives 0.5. The clamp holds a progress past the
        // total at 1.
        return Mth.clamp((float) data.get(CustomFurnaceBlockEntity.DATA_COOKING_PROGRESS) / total, 0.0F, 1.0F);
    }

    /** 0..1 fuel left; like the block entity, 200 is used when no duration is known. */
    public float getLitProgress() {
        int duration = data.get(CustomFurnaceBlockEntity.DATA_LIT_DURATION);
        // Example: 1600 ticks left with a synced duration of 0 are divided by 200 and clamped to
        // 1.
        return Mth.clamp((float) data.get(CustomFurnaceBlockEntity.DATA_LIT_TIME) / (duration == 0 ? 200 : duration), 0.0F, 1.0F);
    }

    private static boolean isFuel(ItemStack stack) {
        // Items missing from the fuel map default to 0, so they are not fuel.
        return AbstractFurnaceBlockEntity.getFuel().getOrDefault(stack.getItem(), 0) > 0;
    }

    private boolean canCook(ItemStack stack) {
        // When the furnace type resolves to no recipe type, nothing counts as cookable and
        // shift-click falls through to the fuel and inventory cases.
        RecipeType<? extends AbstractCookingRecipe> recipeType = CookingRecipeTypes.resolve(type);
        return recipeType != null
                && level.getRecipeManager().getRecipeFor(recipeType, new SingleRecipeInput(stack), level).isPresent();
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    /**
     * Furnace slots go to the inventory (the result from the hotbar end). From the inventory, a
     * cookable item goes to the input, a fuel to the fuel slot, anything else between the main
     * inventory and the hotbar.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        // Copy of the stack before the move, compared with what remains to tell whether anything
        // moved.
        ItemStack moved = stack.copy();
        boolean ok;
        if (index < INV_START) {
            // Moves from a furnace slot into slots 3-38. For the result slot the last argument
            // fills from the hotbar end first.
            ok = moveItemStackTo(stack, INV_START, INV_END, index == CustomFurnaceBlockEntity.SLOT_RESULT);
        } else if (canCook(stack)) {
            // Cookability is checked before fuel, so an item that is both goes to the input slot.
            ok = moveItemStackTo(stack, CustomFurnaceBlockEntity.SLOT_INPUT, CustomFurnaceBlockEntity.SLOT_INPUT + 1, false);
        } else if (isFuel(stack)) {
            ok = moveItemStackTo(stack, CustomFurnaceBlockEntity.SLOT_FUEL, CustomFurnaceBlockEntity.SLOT_FUEL + 1, false);
        } else if (index < HOTBAR_START) {
            // An item that is neither cookable nor fuel goes from the main inventory to the
            // hotbar, or from the hotbar to the main inventory.
            ok = moveItemStackTo(stack, HOTBAR_START, INV_END, false);
        } else {
            ok = moveItemStackTo(stack, INV_START, HOTBAR_START, false);
        }
        if (!ok) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            // An emptied slot is cleared through setByPlayer and a partly moved one is marked
            // changed, so the container hears of the change either way.
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returns EMPTY when the count did not drop, otherwise the pre-move copy. Example: a stack
        // of 64 with 40 moved returns the copy of 64.
        return stack.getCount() == moved.getCount() ? ItemStack.EMPTY : moved;
    }
}
