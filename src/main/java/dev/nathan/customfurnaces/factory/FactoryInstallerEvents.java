/*
 * Handles right-clicks on factory blocks with installer items: a tier installer attempts a tier
 * upgrade, and a machine upgrade item used while sneaking installs speed or energy upgrades
 * directly. A handled click cancels the event with a result, so normal block use does not follow.
 */
package dev.nathan.customfurnaces.factory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "custom_furnaces")
public final class FactoryInstallerEvents {
    private FactoryInstallerEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) {
            return;
        }
        boolean tierInstaller = FactoryUpgradeCompat.isTierInstaller(stack);
        // Machine upgrades need sneaking; tier installers do not.
        boolean machineInstaller = event.getEntity().isShiftKeyDown() && FactoryUpgradeCompat.machineUpgradeType(stack) != null;
        if (!tierInstaller && !machineInstaller) {
            return;
        }

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof FactoryBlock)) {
            return;
        }
        if (level.getBlockEntity(pos) instanceof FactoryBlockEntity factory) {
            Player player = event.getEntity();
            if (tierInstaller) {
                // If the tier upgrade does not happen, control falls through to the machine
                // upgrade check.
                if (FactoryTierUpgrade.tryUpgrade(stack, state, level, pos, player, factory)) {
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
                    return;
                }
            }
            if (machineInstaller) {
                FactoryUpgradeCompat.MachineUpgrade upgrade = FactoryUpgradeCompat.machineUpgradeType(stack);
                if (upgrade == null) {
                    return;
                }
                // Only the server changes state; the client skips installation and reports
                // success. No room left fails the click, and creative players keep their stack.
                if (!level.isClientSide) {
                    int installed = factory.installMachineUpgrade(upgrade, stack.getCount());
                    if (installed <= 0) {
                        event.setCanceled(true);
                        event.setCancellationResult(InteractionResult.FAIL);
                        return;
                    }
                    if (!player.getAbilities().instabuild) {
                        stack.shrink(installed);
                    }
                }
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
            }
        }
    }
}
