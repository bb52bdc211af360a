/*
 * Runs a powered multi-lane smelting machine: with N lanes, slots 0..N-1 are inputs, N..2N-1 are
 * the matching outputs, and slot 2N holds upgrade items. Each server tick first installs upgrades
 * from the upgrade slot, then advances every lane that has a matching cooking recipe, room for its
 * result and enough stored energy, and sets the block's LIT state to whether any lane ran. Energy,
 * upgrade counts and per-lane progress reach the menu through a ContainerData with four fixed
 * entries followed by all progress values and then all total times. A separate payload save and
 * load carries the machine's state into a factory whose lane count may differ, remapping slots and
 * handing back stacks from lanes that no longer fit.
 */
package dev.nathan.customfurnaces.factory;

import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.recipe.CookingRecipeTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.energy.EnergyStorage;

import org.jetbrains.annotations.Nullable;

public class FactoryBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, MenuProvider {
    /**
     * Fixed ContainerData indexes; from DATA_PROGRESS_START come N progress values, then N total
     * times, so with N = 3 indexes 4..6 are progress, 7..9 are total times and the count is 10.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_ENERGY_MAX = 1;
    public static final int DATA_SPEED_UPGRADES = 2;
    public static final int DATA_ENERGY_UPGRADES = 3;
    public static final int DATA_PROGRESS_START = 4;

    private final FurnaceTypeDefinition type;
    private final FactoryTierInfo tier;
    private final int processes;
    /**
     * Not final because setItems and loadAdditional replace the whole list.
     */
    private NonNullList<ItemStack> items;
    /**
     * Per-lane tick counters, indexed by lane, which is also the lane's input slot index.
     */
    private final int[] progress;
    private final int[] totalTime;
    private final MutableEnergyStorage energy;
    /**
     * Recipe lookup for this factory's cooking type, shared by all lanes.
     */
    private final RecipeManager.CachedCheck<SingleRecipeInput, ? extends AbstractCookingRecipe> quickCheck;
    private int speedUpgrades;
    private int energyUpgrades;
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_ENERGY -> energy.getEnergyStored();
                case DATA_ENERGY_MAX -> energy.getMaxEnergyStored();
                case DATA_SPEED_UPGRADES -> speedUpgrades;
                case DATA_ENERGY_UPGRADES -> energyUpgrades;
                // Example with N = 2: index 5 gives offset 1 and progress[1]; index 7 gives
                // totalOffset 1 and totalTime[1]; index 8 falls past both arrays and reads 0.
                default -> {
                    int offset = index - DATA_PROGRESS_START;
                    if (offset < processes) {
                        yield progress[offset];
                    }
                    int totalOffset = offset - processes;
                    yield totalOffset < processes ? totalTime[totalOffset] : 0;
                }
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case DATA_ENERGY, DATA_ENERGY_MAX -> {
                    // Energy values are not settable through container data.
                }
                case DATA_SPEED_UPGRADES -> speedUpgrades = value;
                case DATA_ENERGY_UPGRADES -> energyUpgrades = value;
                default -> {
                    int offset = index - DATA_PROGRESS_START;
                    // Writes outside both ranges are ignored instead of throwing.
                    if (offset >= 0 && offset < processes) {
                        progress[offset] = value;
                        return;
                    }
                    int totalOffset = offset - processes;
                    if (totalOffset >= 0 && totalOffset < processes) {
                        totalTime[totalOffset] = value;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return dataCount(processes);
        }
    };

    /**
     * Throws IllegalStateException when the factory type resolves to no cooking recipe type; the
     * closing capacity recalculation applies the upgrade formula with zero energy upgrades so the
     * storage starts at the upgraded capacity.
     */
    public FactoryBlockEntity(BlockPos pos, BlockState state, FurnaceTypeDefinition type, FactoryTierInfo tier) {
        super(ModFactories.blockEntityType(tier.blockId(type.id())), pos, state);
        this.type = type;
        this.tier = tier;
        this.processes = tier.processes();
        this.items = NonNullList.withSize(slotCount(processes), ItemStack.EMPTY);
        this.progress = new int[processes];
        this.totalTime = new int[processes];
        this.energy = new MutableEnergyStorage(tier.energyCapacity());
        RecipeType<? extends AbstractCookingRecipe> recipeType = CookingRecipeTypes.resolve(type);
        if (recipeType == null) {
            throw new IllegalStateException("No cooking recipe type for factory type: " + type.id());
        }
        this.quickCheck = RecipeManager.createCheck(recipeType);
        recalculateEnergyCapacity();
    }

    /**
     * One input and one output per lane plus the shared upgrade slot: 3 lanes give 7 slots.
     */
    public static int slotCount(int processCount) {
        return processCount * 2 + 1;
    }

    public static int dataCount(int processCount) {
        return DATA_PROGRESS_START + processCount * 2;
    }

    /**
     * The upgrade slot is always the last index, 2N.
     */
    public static int upgradeSlot(int processCount) {
        return processCount * 2;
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

    public EnergyStorage energy() {
        return energy;
    }

    public int speedUpgrades() {
        return speedUpgrades;
    }

    public int energyUpgrades() {
        return energyUpgrades;
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    /**
     * Installs at most the remaining room for that upgrade kind and returns how many were taken,
     * so callers shrink the source stack by exactly that; if 2 fit and 5 are requested, 2 are
     * installed and 2 returned. Only energy upgrades rebuild capacity, which may also lower stored
     * energy to the new maximum. A null kind, a count of zero or less, or a kind that is neither
     * SPEED nor ENERGY returns 0.
     */
    public int installMachineUpgrade(FactoryUpgradeCompat.MachineUpgrade upgrade, int requestedCount) {
        if (upgrade == null || requestedCount <= 0) {
            return 0;
        }
        int installed = 0;
        if (upgrade == FactoryUpgradeCompat.MachineUpgrade.SPEED) {
            installed = Math.min(FactoryUpgradeCompat.MAX_SPEED - speedUpgrades, requestedCount);
            speedUpgrades += installed;
        } else if (upgrade == FactoryUpgradeCompat.MachineUpgrade.ENERGY) {
            installed = Math.min(FactoryUpgradeCompat.MAX_ENERGY - energyUpgrades, requestedCount);
            energyUpgrades += installed;
            recalculateEnergyCapacity();
        }
        if (installed > 0) {
            setChanged();
        }
        return installed;
    }

    private void recalculateEnergyCapacity() {
        energy.setMaxEnergyStored(FactoryUpgradeCompat.upgradedEnergyCapacity(tier.energyCapacity(), energyUpgrades));
    }

    private int currentEnergyUsage() {
        return FactoryUpgradeCompat.upgradedEnergyUsage(tier.energyUsage(), speedUpgrades, energyUpgrades);
    }

    /**
     * Every lane is ticked, even after one has reported activity, so no lane starves.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, FactoryBlockEntity factory) {
        factory.tryInstallFromUpgradeSlot();
        boolean active = false;
        for (int i = 0; i < factory.processes; i++) {
            if (factory.tickProcess(level, i)) {
                active = true;
            }
        }
        // The block state is only written when LIT actually changes, avoiding a block update every
        // tick.
        if (state.getValue(BlockStateProperties.LIT) != active) {
            level.setBlock(pos, state.setValue(BlockStateProperties.LIT, active), Block.UPDATE_ALL);
        }
        if (active) {
            setChanged(level, pos, state);
        }
    }

    /**
     * Pulls upgrades from the upgrade slot; the stack is shrunk by the installed count and
     * replaced with EMPTY once drained.
     */
    private void tryInstallFromUpgradeSlot() {
        int slot = upgradeSlot(processes);
        ItemStack installer = items.get(slot);
        FactoryUpgradeCompat.MachineUpgrade upgrade = FactoryUpgradeCompat.machineUpgradeType(installer);
        if (upgrade == null) {
            return;
        }
        int installed = installMachineUpgrade(upgrade, installer.getCount());
        if (installed <= 0) {
            return;
        }
        installer.shrink(installed);
        if (installer.isEmpty()) {
            items.set(slot, ItemStack.EMPTY);
        }
    }

    /**
     * Returns true only when the lane drew energy and advanced. An empty input, no recipe or no
     * output room resets progress to 0, while an energy shortage leaves progress intact so the
     * lane pauses rather than restarts.
     */
    private boolean tickProcess(Level level, int slot) {
        ItemStack input = items.get(slot);
        if (input.isEmpty()) {
            progress[slot] = 0;
            return false;
        }

        RecipeHolder<? extends AbstractCookingRecipe> holder = quickCheck.getRecipeFor(new SingleRecipeInput(input), level).orElse(null);
        if (holder == null || !canOutput(level.registryAccess(), holder, slot)) {
            progress[slot] = 0;
            return false;
        }
        int currentEnergyUsage = currentEnergyUsage();
        // Simulated first so nothing is drawn unless the full per-tick amount is available.
        if (energy.extractEnergy(currentEnergyUsage, true) < currentEnergyUsage) {
            return false;
        }
        energy.extractEnergy(currentEnergyUsage, false);
        // At least 1, so every recipe takes at least one tick.
        int baseCookTime = Math.max(1, holder.value().getCookingTime());
        // Recomputed every tick, so upgrades installed mid-cook apply to the lane already running.
        totalTime[slot] = FactoryUpgradeCompat.upgradedCookTime(baseCookTime, speedUpgrades, energyUpgrades);

        // The upgraded total is already shortened, so progress advances one tick at a time.
        // Example: base 200 with an upgraded total of 50 finishes after 50 ticks.
        progress[slot]++;
        if (progress[slot] >= totalTime[slot]) {
            progress[slot] = 0;
            finish(level.registryAccess(), holder, slot);
        }
        return true;
    }

    /**
     * Checks the lane's output slot (lane + N) can take a whole result: empty, or the same item
     * and components with the combined count within the stack limit; 60 plus 1 fits a 64 stack, 64
     * plus 1 does not.
     */
    private boolean canOutput(RegistryAccess registries, RecipeHolder<? extends AbstractCookingRecipe> holder, int slot) {
        ItemStack result = holder.value().assemble(new SingleRecipeInput(items.get(slot)), registries);
        if (result.isEmpty()) {
            return false;
        }
        ItemStack existing = items.get(slot + processes);
        if (existing.isEmpty()) {
            return true;
        }
        if (!ItemStack.isSameItemSameComponents(existing, result)) {
            return false;
        }
        return existing.getCount() + result.getCount() <= existing.getMaxStackSize();
    }

    /**
     * Assembles the result from the input before shrinking it, and stores a copy in an empty
     * output slot so the slot holds its own stack; each finished cook consumes one input item.
     */
    private void finish(RegistryAccess registries, RecipeHolder<? extends AbstractCookingRecipe> holder, int slot) {
        ItemStack result = holder.value().assemble(new SingleRecipeInput(items.get(slot)), registries);
        ItemStack existing = items.get(slot + processes);
        if (existing.isEmpty()) {
            items.set(slot + processes, result.copy());
        } else {
            existing.grow(result.getCount());
        }
        items.get(slot).shrink(1);
    }

    /**
     * Carries OldProcesses so the receiving factory can decode this lane count's slot layout;
     * items are only written while a level is set, since registry access comes from it.
     */
    public CompoundTag saveUpgradePayload() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Energy", energy.getEnergyStored());
        tag.putInt("SpeedUpgrades", speedUpgrades);
        tag.putInt("EnergyUpgrades", energyUpgrades);
        tag.putInt("OldProcesses", processes);
        tag.putIntArray("Progress", progress);
        tag.putIntArray("TotalTime", totalTime);
        if (level != null) {
            ContainerHelper.saveAllItems(tag, items, level.registryAccess());
        }
        return tag;
    }

    /**
     * Does nothing without a level; upgrade counts are clamped to their maxima and capacity
     * rebuilt before energy is restored, so energy is clamped to the new capacity. A tag without
     * OldProcesses is read as having this factory's lane count.
     */
    public void loadUpgradePayload(CompoundTag tag) {
        if (level == null) {
            return;
        }
        // Restore machine-wide values first, then decode the items using the source tier's slot layout.
        speedUpgrades = Math.min(FactoryUpgradeCompat.MAX_SPEED, tag.getInt("SpeedUpgrades"));
        energyUpgrades = Math.min(FactoryUpgradeCompat.MAX_ENERGY, tag.getInt("EnergyUpgrades"));
        recalculateEnergyCapacity();
        if (tag.contains("Energy")) {
            energy.setEnergyStored(Math.min(tag.getInt("Energy"), energy.getMaxEnergyStored()));
        }

        int oldProcesses = tag.contains("OldProcesses") ? tag.getInt("OldProcesses") : processes;
        // Sized to the old layout so saved slot indexes land where they were written.
        NonNullList<ItemStack> source = NonNullList.withSize(slotCount(oldProcesses), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, source, level.registryAccess());

        // If the source had more lanes, only the first N are restored; the excess
        // input/output stacks are not reinserted here.
        for (int i = 0; i < items.size(); i++) {
            items.set(i, ItemStack.EMPTY);
        }
        // Example from 4 lanes to 2: inputs 0 and 1 stay, outputs move from 4 and 5 to 2 and 3,
        // and the old upgrade slot 8 moves to slot 4; from 2 lanes to 4, lanes 2 and 3 start
        // empty.
        for (int i = 0; i < processes; i++) {
            if (i < oldProcesses) {
                items.set(i, source.get(i));
                items.set(i + processes, source.get(i + oldProcesses));
            }
        }
        int oldUpgradeSlot = oldProcesses * 2;
        if (oldUpgradeSlot < source.size()) {
            items.set(upgradeSlot(processes), source.get(oldUpgradeSlot));
        }

        int[] oldProgress = tag.getIntArray("Progress");
        int[] oldTotal = tag.getIntArray("TotalTime");
        // Copies up to the shorter array, so added lanes start at 0 and dropped lanes' timings are
        // discarded.
        System.arraycopy(oldProgress, 0, progress, 0, Math.min(oldProgress.length, progress.length));
        System.arraycopy(oldTotal, 0, totalTime, 0, Math.min(oldTotal.length, totalTime.length));
        setChanged();
    }

    /**
     * Returns the input and output stacks of old lanes past this factory's lane count, leaving out
     * empty ones; the list is empty when there is no level or the lane count did not shrink.
     * Example from 4 lanes to 2: slots 2, 3, 6 and 7 of the old layout.
     */
    public NonNullList<ItemStack> consumeOverflowFromPayload(CompoundTag tag) {
        NonNullList<ItemStack> overflow = NonNullList.create();
        if (level == null) {
            return overflow;
        }
        int oldProcesses = tag.contains("OldProcesses") ? tag.getInt("OldProcesses") : processes;
        if (oldProcesses <= processes) {
            return overflow;
        }

        NonNullList<ItemStack> source = NonNullList.withSize(slotCount(oldProcesses), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, source, level.registryAccess());

        // Collect the input and output stacks of lanes beyond this tier's lane count.
        for (int i = processes; i < oldProcesses; i++) {
            if (!source.get(i).isEmpty()) {
                overflow.add(source.get(i));
            }
            if (!source.get(i + oldProcesses).isEmpty()) {
                overflow.add(source.get(i + oldProcesses));
            }
        }
        return overflow;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.custom_furnaces." + tier.blockId(type.id()));
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // The menu receives the same dataAccess instance, so it reads live machine values.
        return new FactoryMenu(ModFactories.menuType(tier.blockId(type.id())), containerId, inventory, this, dataAccess, type, tier);
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    /**
     * No OldProcesses here because a normal reload uses this factory's own layout.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("Energy", energy.getEnergyStored());
        tag.putInt("SpeedUpgrades", speedUpgrades);
        tag.putInt("EnergyUpgrades", energyUpgrades);
        tag.putIntArray("Progress", progress);
        tag.putIntArray("TotalTime", totalTime);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh list sized to this factory clears earlier stacks, so slots missing from the tag
        // end up empty.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        speedUpgrades = Math.min(FactoryUpgradeCompat.MAX_SPEED, tag.getInt("SpeedUpgrades"));
        energyUpgrades = Math.min(FactoryUpgradeCompat.MAX_ENERGY, tag.getInt("EnergyUpgrades"));
        recalculateEnergyCapacity();
        if (tag.contains("Energy")) {
            // Read after capacity is recalculated so the restored value is set against the
            // upgraded capacity.
            energy.deserializeNBT(registries, IntTag.valueOf(tag.getInt("Energy")));
        }
        int[] loadedProgress = tag.getIntArray("Progress");
        int[] loadedTotalTime = tag.getIntArray("TotalTime");
        System.arraycopy(loadedProgress, 0, progress, 0, Math.min(loadedProgress.length, progress.length));
        System.arraycopy(loadedTotalTime, 0, totalTime, 0, Math.min(loadedTotalTime.length, totalTime.length));
    }

    /**
     * The bottom face exposes outputs and every other face exposes inputs; the upgrade slot is
     * never exposed. With N = 2, DOWN gives [2, 3] and other faces [0, 1].
     */
    @Override
    public int[] getSlotsForFace(Direction side) {
        int[] slots = new int[processes];
        if (side == Direction.DOWN) {
            for (int i = 0; i < processes; i++) {
                slots[i] = i + processes;
            }
        } else {
            for (int i = 0; i < processes; i++) {
                slots[i] = i;
            }
        }
        return slots;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return slot < processes;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot >= processes && slot < processes * 2;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == upgradeSlot(processes)) {
            return FactoryUpgradeCompat.machineUpgradeType(stack) != null;
        }
        return slot < processes;
    }

    /**
     * Energy storage whose capacity can change after construction; receive and extract limits
     * always equal the capacity.
     */
    public static final class MutableEnergyStorage extends EnergyStorage {
        public MutableEnergyStorage(int capacity) {
            super(capacity, capacity, capacity);
        }

        public void setMaxEnergyStored(int capacity) {
            // Capacity is kept at least 1, and stored energy drops to it when it shrinks.
            this.capacity = Math.max(1, capacity);
            this.maxReceive = this.capacity;
            this.maxExtract = this.capacity;
            if (energy > this.capacity) {
                energy = this.capacity;
            }
        }

        public void setEnergyStored(int value) {
            // Clamped to the range 0 through the current capacity.
            energy = Math.max(0, Math.min(value, getMaxEnergyStored()));
        }
    }
}
