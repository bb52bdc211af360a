/*
 * Runs a three-slot furnace (input, fuel, result) whose cook speed and fuel burn time come from a
 * fuel tier and whose recipes come from the furnace type. serverTick is the driver: it counts down
 * the lit time, looks up a recipe for the input, lights new fuel when smelting is possible, and
 * advances progress by the tier speed, carrying fractional steps between ticks. When progress
 * reaches the recipe's cook time, burn moves one result into the output and consumes one input.
 * dataAccess exposes the four timer values to the menu, and the timers and items are saved to NBT.
 */
package dev.nathan.customfurnaces.furnace;

import dev.nathan.customfurnaces.config.FuelTierDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;
import dev.nathan.customfurnaces.recipe.CookingRecipeTypes;
import dev.nathan.customfurnaces.registry.ModBlockEntities;
import dev.nathan.customfurnaces.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.StackedContentsCompatible;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity shared by the furnace tiers. The furnace type and fuel tier
 * are passed in at construction.
 *
 * <p>Cooking logic mirrors vanilla {@link AbstractFurnaceBlockEntity}
 * but with the cook progress scaled by the fuel tier's {@code speed}.
 */
public class CustomFurnaceBlockEntity extends BaseContainerBlockEntity
        implements WorldlyContainer, StackedContentsCompatible {

    /**
     * Slot indices shared by the item list, the face-to-slot tables and the menu.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;

    /**
     * Indices into dataAccess, whose getCount of 4 must match these four values.
     */
    public static final int DATA_LIT_TIME = 0;
    public static final int DATA_LIT_DURATION = 1;
    public static final int DATA_COOKING_PROGRESS = 2;
    public static final int DATA_COOKING_TOTAL_TIME = 3;

    /**
     * Hoppers insert input from the top and fuel from the sides, and pull result and fuel from the
     * bottom, though canTakeItemThroughFace lets only buckets leave the fuel slot.
     */
    private static final int[] SLOTS_FOR_UP = { SLOT_INPUT };
    private static final int[] SLOTS_FOR_DOWN = { SLOT_RESULT, SLOT_FUEL };
    private static final int[] SLOTS_FOR_SIDES = { SLOT_FUEL };

    private NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    private int litTime;
    private int litDuration;
    private int cookingProgress;
    private int cookingTotalTime;
    /**
     * Fractional cook progress carried between ticks, in [0, 1) after each tick for a non-negative
     * speed; it is neither saved nor loaded, so it restarts at 0 after a reload.
     */
    private double speedRemainder;

    private final FurnaceTypeDefinition type;
    private final FuelTierDefinition tier;
    private final RecipeManager.CachedCheck<SingleRecipeInput, ? extends AbstractCookingRecipe> quickCheck;

    /**
     * Lets the menu read and sync the timers; unknown indices read as 0 and writes to them are
     * ignored.
     */
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_LIT_TIME -> litTime;
                case DATA_LIT_DURATION -> litDuration;
                case DATA_COOKING_PROGRESS -> cookingProgress;
                case DATA_COOKING_TOTAL_TIME -> cookingTotalTime;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case DATA_LIT_TIME -> litTime = value;
                case DATA_LIT_DURATION -> litDuration = value;
                case DATA_COOKING_PROGRESS -> cookingProgress = value;
                case DATA_COOKING_TOTAL_TIME -> cookingTotalTime = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    /**
     * Throws if the furnace type has no cooking recipe type; cookingTotalTime starts at the type's
     * cook time so the progress bar has a denominator before the first tick.
     */
    public CustomFurnaceBlockEntity(BlockPos pos, BlockState state, FurnaceTypeDefinition type, FuelTierDefinition tier) {
        super(ModBlockEntities.furnaceTypeFor(type.id(), tier.id()), pos, state);
        this.type = type;
        this.tier = tier;
        RecipeType<? extends AbstractCookingRecipe> recipeType = CookingRecipeTypes.resolve(type);
        if (recipeType == null) {
            throw new IllegalStateException("No cooking recipe type for furnace type: " + type.id());
        }
        this.quickCheck = RecipeManager.createCheck(recipeType);
        this.cookingTotalTime = type.cookTime();
    }

    public FurnaceTypeDefinition type() {
        return type;
    }

    public FuelTierDefinition tier() {
        return tier;
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CustomFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        boolean changed = false;

        // The lit time is decremented before the fuel check, so fuel that runs out this tick can
        // be replaced in the same tick without a gap.
        if (furnace.isLit()) {
            furnace.litTime--;
        }

        ItemStack fuelStack = furnace.items.get(SLOT_FUEL);
        ItemStack input = furnace.items.get(SLOT_INPUT);
        boolean hasInput = !input.isEmpty();

        // The recipe is looked up only when there is input; the cached check is reused on every
        // tick.
        RecipeHolder<? extends AbstractCookingRecipe> recipe = hasInput
                ? furnace.quickCheck.getRecipeFor(new SingleRecipeInput(input), level).orElse(null)
                : null;

        int burnDuration = furnace.getBurnDuration(fuelStack);
        // Fuel is taken only when the furnace is unlit and a smelt is possible, so it is not
        // wasted on an empty or blocked furnace; the crafting remainder replaces the stack only
        // when its last item is used.
        if (!furnace.isLit() && burnDuration > 0 && furnace.canBurn(level.registryAccess(), recipe, furnace.items)) {
            furnace.litTime = burnDuration;
            furnace.litDuration = burnDuration;
            changed = true;
            if (!fuelStack.isEmpty()) {
                ItemStack remainder = fuelStack.getCraftingRemainingItem();
                fuelStack.shrink(1);
                if (fuelStack.isEmpty()) {
                    furnace.items.set(SLOT_FUEL, remainder);
                }
            }
        }

        if (furnace.isLit() && furnace.canBurn(level.registryAccess(), recipe, furnace.items)) {
            // The minimum of 1 keeps the completion check meaningful if a recipe reports zero
            // time.
            furnace.cookingTotalTime = Math.max(1, recipe != null ? recipe.value().getCookingTime() : furnace.type.cookTime());
            double speed = furnace.tier.speed();
            // Fractional speed carries over between ticks
            furnace.speedRemainder += speed;
            // Example at speed 1.5: the remainder goes 1.5 → step 1, leaving 0.5, then 2.0 → step
            // 2, leaving 0, so a 200-tick recipe completes after 134 ticks.
            int speedStep = (int) furnace.speedRemainder;
            furnace.speedRemainder -= speedStep;
            furnace.cookingProgress += speedStep;
            if (furnace.cookingProgress >= furnace.cookingTotalTime) {
                // Progress is reset before burning, so any overshoot is dropped: at speed 3,
                // progress that jumps from 198 to 201 restarts at 0.
                furnace.cookingProgress = 0;
                if (furnace.burn(level.registryAccess(), recipe, furnace.items)) {
                    changed = true;
                }
            }
        } else {
            // With no fuel or no possible smelt, all progress is lost at once, including the
            // carried fraction.
            furnace.cookingProgress = 0;
            furnace.speedRemainder = 0;
        }

        // The LIT state is written only when it flips. UPDATE_ALL notifies neighbours and sends the
        // change to clients.
        if (wasLit != furnace.isLit()) {
            changed = true;
            state = state.setValue(BlockStateProperties.LIT, furnace.isLit());
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }

        if (changed) {
            // Marks the block entity as changed so its new state is saved.
            setChanged(level, pos, state);
        }
    }

    private boolean isLit() {
        return litTime > 0;
    }

    /**
     * Scales the standard fuel time by the tier's efficiency, rounded and at least 1: coal at 1600
     * with efficiency 0.5 gives 800, while a non-fuel item gives 0.
     */
    private int getBurnDuration(ItemStack fuel) {
        if (fuel.isEmpty()) {
            return 0;
        }
        int base = AbstractFurnaceBlockEntity.getFuel().getOrDefault(fuel.getItem(), 0);
        if (base <= 0) {
            return 0;
        }
        return Math.max(1, (int) Math.round(base * tier.fuelEfficiency()));
    }

    /**
     * False when there is no input or recipe, the assembled result is empty, the result slot holds
     * a different item or components, or the sum would pass the stack limit: 63 + 1 fits in 64,
     * but 64 + 1 does not.
     */
    private boolean canBurn(RegistryAccess access, @Nullable RecipeHolder<? extends AbstractCookingRecipe> recipe, NonNullList<ItemStack> slots) {
        if (slots.get(SLOT_INPUT).isEmpty() || recipe == null) {
            return false;
        }
        ItemStack result = recipe.value().assemble(new SingleRecipeInput(slots.get(SLOT_INPUT)), access);
        if (result.isEmpty()) {
            return false;
        }
        ItemStack current = slots.get(SLOT_RESULT);
        if (current.isEmpty()) {
            return true;
        }
        if (!ItemStack.isSameItemSameComponents(current, result)) {
            return false;
        }
        return current.getCount() + result.getCount() <= current.getMaxStackSize();
    }

    /**
     * canBurn is checked again, so a call with an unusable recipe changes nothing; an empty result
     * slot receives a copy, not the assembled stack itself.
     */
    private boolean burn(RegistryAccess access, @Nullable RecipeHolder<? extends AbstractCookingRecipe> recipe, NonNullList<ItemStack> slots) {
        if (recipe == null || !canBurn(access, recipe, slots)) {
            return false;
        }
        ItemStack result = recipe.value().assemble(new SingleRecipeInput(slots.get(SLOT_INPUT)), access);
        ItemStack current = slots.get(SLOT_RESULT);
        if (current.isEmpty()) {
            slots.set(SLOT_RESULT, result.copy());
        } else {
            current.grow(result.getCount());
        }
        // Smelting a wet sponge turns an empty bucket in the fuel slot into a water bucket.
        if (slots.get(SLOT_INPUT).is(Items.WET_SPONGE) && !slots.get(SLOT_FUEL).isEmpty() && slots.get(SLOT_FUEL).is(Items.BUCKET)) {
            slots.set(SLOT_FUEL, new ItemStack(Items.WATER_BUCKET));
        }
        slots.get(SLOT_INPUT).shrink(1);
        return true;
    }

    @Override
    protected Component getDefaultName() {
        // Uses the same translation key suffix as the tier's block id for this furnace type.
        return Component.translatable("block.custom_furnaces." + this.tier.blockId(this.type.id()));
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        // The menu type is chosen per furnace type and tier and shares dataAccess, so the progress
        // arrows track these fields.
        return new CustomFurnaceMenu(ModMenus.menuTypeFor(this.type.id(), this.tier.id()), id, inventory, this, this.dataAccess, this.type);
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return this.items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public int getContainerSize() {
        return this.items.size();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // Stored as ints: with fuel efficiency a burn time can pass 32767, e.g. a lava bucket at
        // efficiency 2 burns 40000 ticks. getInt still reads the shorts of older saves.
        tag.putInt("BurnTime", this.litTime);
        tag.putInt("CookTime", this.cookingProgress);
        tag.putInt("CookTimeTotal", this.cookingTotalTime);
        tag.putInt("LitDuration", this.litDuration);
        ContainerHelper.saveAllItems(tag, this.items, provider);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // A fresh list means slots missing from the tag load as empty instead of keeping their old
        // contents.
        this.items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, this.items, provider);
        this.litTime = tag.getInt("BurnTime");
        this.cookingProgress = tag.getInt("CookTime");
        this.cookingTotalTime = tag.getInt("CookTimeTotal");
        this.litDuration = tag.getInt("LitDuration");
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        if (side == Direction.DOWN) {
            return SLOTS_FOR_DOWN;
        }
        return side == Direction.UP ? SLOTS_FOR_UP : SLOTS_FOR_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int index, ItemStack itemStack, @Nullable Direction direction) {
        return canPlaceItem(index, itemStack);
    }

    @Override
    public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction direction) {
        // Only buckets can be pulled from the fuel slot at the bottom, such as a lava bucket's
        // remainder or the sponge's water bucket, so unburnt fuel stays in.
        if (direction == Direction.DOWN && index == SLOT_FUEL) {
            return stack.is(Items.WATER_BUCKET) || stack.is(Items.BUCKET);
        }
        return true;
    }

    @Override
    public boolean canPlaceItem(int index, ItemStack itemStack) {
        if (index == SLOT_RESULT) {
            return false;
        }
        if (index != SLOT_FUEL) {
            return true;
        }
        ItemStack fuel = this.items.get(SLOT_FUEL);
        // Operator precedence groups the bucket test: the fuel slot takes anything that burns at
        // this tier, or an empty bucket only when the slot does not already hold one; the input
        // slot accepts anything.
        return getBurnDuration(itemStack) > 0 || itemStack.is(Items.BUCKET) && !fuel.is(Items.BUCKET);
    }

    @Override
    public void fillStackedContents(StackedContents contents) {
        for (ItemStack stack : this.items) {
            contents.accountStack(stack);
        }
    }

    /**
     * Returns 0 for a zero total to avoid dividing by zero; otherwise the ratio is clamped to [0,
     * 1].
     */
    public float getBurnProgress() {
        if (this.cookingTotalTime == 0) {
            return 0;
        }
        return Mth.clamp((float) this.cookingProgress / (float) this.cookingTotalTime, 0.0F, 1.0F);
    }

    public float getLitProgress() {
        // A litDuration of 0 falls back to a denominator of 200 so the flame ratio stays defined.
        int total = this.litDuration == 0 ? 200 : this.litDuration;
        return Mth.clamp((float) this.litTime / (float) total, 0.0F, 1.0F);
    }

    /**
     * Public read-only access to the lit check for code outside this class.
     */
    public boolean lit() {
        return isLit();
    }
}
