/*
 * Recognises tier installers and machine upgrades from other mods without compile-time
 * dependencies, and computes how upgrade counts scale a factory's cook time, energy capacity and
 * energy usage. installerTargetTierId is the entry point for installers: it returns either a
 * "from->to" pair or a bare target id, isTierInstaller and mekInstallerMatches build on it, and
 * FactoryTierUpgrade reads its result. machineUpgradeType classifies speed and energy upgrades for
 * the menu's upgrade slot. The scaling functions clamp counts to 0..8, and the fallback curves are
 * exponential, so each upgrade has the same multiplicative effect.
 */
package dev.nathan.customfurnaces.factory;

import dev.nathan.customfurnaces.CustomFurnacesMod;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Compatibility with Mekanism upgrades and tier installers and Custom Tiers tier installers.
 * Their items are recognised by class name through reflection or by registry key, so no
 * classes of those mods are referenced as types.
 */
public final class FactoryUpgradeCompat {
    /**
     * Upper bound on counted speed upgrades; also the upgrade slot's stack limit in the menu.
     */
    public static final int MAX_SPEED = 8;
    public static final int MAX_ENERGY = 8;

    public enum MachineUpgrade {
        SPEED,
        ENERGY
    }

    private FactoryUpgradeCompat() {
    }

    public static boolean mekanismLoaded() {
        return ModList.get().isLoaded("mekanism");
    }

    public static boolean customTiersLoaded() {
        return ModList.get().isLoaded("custom_tiers");
    }

    /**
     * The tier id a tier installer targets, or null when the stack is not a tier installer.
     * Mekanism installers yield a "from->to" pair; Custom Tiers installers
     * ({@code foo_tier_installer}) yield the target tier {@code foo}.
     */
    public static String installerTargetTierId(ItemStack stack) {
        // Empty stacks are never installers.
        if (stack.isEmpty()) {
            return null;
        }
        Item item = stack.getItem();
        String itemClassName = item.getClass().getName();

        // Known installer classes are read reflectively; on failure the registry key is used instead.
        try {
            // Exact class-name match, so subclasses of these installer classes go to the registry
            // fallback instead.
            if (itemClassName.equals("dev.nathan.customtiers.mekanism.CustomTierInstallerItem")) {
                return (String) item.getClass().getMethod("tierId").invoke(item);
            }
            if (itemClassName.equals("mekanism.common.item.ItemTierInstaller")) {
                Object to = item.getClass().getMethod("getToTier").invoke(item);
                Object from = item.getClass().getMethod("getFromTier").invoke(item);
                // e.g. a basic-to-advanced installer yields "basic->advanced".
                return baseTierId(from) + "->" + baseTierId(to);
            }
        } catch (ReflectiveOperationException exception) {
            CustomFurnacesMod.LOGGER.debug("Failed reading installer tier from {}", item, exception);
        }

        // Registry fallback, also reached when a reflective call fails.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null) {
            return null;
        }
        if ("custom_tiers".equals(key.getNamespace()) && key.getPath().endsWith("_tier_installer")) {
            String path = key.getPath();
            // Strips exactly the trailing suffix, so "steel_tier_installer" becomes "steel".
            return path.substring(0, path.length() - "_tier_installer".length());
        }
        if ("mekanism".equals(key.getNamespace()) && key.getPath().endsWith("_tier_installer")) {
            // e.g. "elite_tier_installer" gives target "elite" and pair "advanced->elite"; "basic"
            // has no predecessor here, so it ends up returning null.
            String target = key.getPath().replace("_tier_installer", "");
            String from = previousMekTier(target);
            if (from != null) {
                return from + "->" + target;
            }
        }
        return null;
    }

    public static boolean isTierInstaller(ItemStack stack) {
        return installerTargetTierId(stack) != null;
    }

    /**
     * Extracts the bare tier name ("basic", "advanced", ...) from a Mekanism Tier enum
     * without depending on the enum class. Tries the {@code getLowerName} method, then the
     * serialized name, then falls back to the enum constant's {@code toString()}.
     */
    private static String baseTierId(Object tier) {
        if (tier == null) {
            return "";
        }
        try {
            // Each lookup falls through to the next when the method is missing or returns null.
            Object lower = tier.getClass().getMethod("getLowerName").invoke(tier);
            if (lower != null) {
                return String.valueOf(lower).toLowerCase();
            }
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            Object serialized = tier.getClass().getMethod("getSerializedName").invoke(tier);
            if (serialized != null) {
                return String.valueOf(serialized).toLowerCase();
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return String.valueOf(tier).toLowerCase();
    }

    private static String previousMekTier(String tierId) {
        // Maps each Mekanism tier to the one before it; basic and unknown ids have none.
        return switch (tierId) {
            case "advanced" -> "basic";
            case "elite" -> "advanced";
            case "ultimate" -> "elite";
            default -> null;
        };
    }

    /** True when the stack is a Mekanism tier installer for exactly {@code from -> to}. */
    public static boolean mekInstallerMatches(ItemStack stack, String from, String to) {
        String target = installerTargetTierId(stack);
        // Bare ids from Custom Tiers installers never match.
        if (target == null || !target.contains("->")) {
            return false;
        }
        String[] parts = target.split("->", 2);
        return parts[0].equalsIgnoreCase(from) && parts[1].equalsIgnoreCase(to);
    }

    public static MachineUpgrade machineUpgradeType(ItemStack stack) {
        // Without Mekanism loaded, no stack counts as an upgrade, so the upgrade slot refuses
        // everything.
        if (stack.isEmpty() || !mekanismLoaded()) {
            return null;
        }
        Item item = stack.getItem();
        try {
            if (item.getClass().getName().equals("mekanism.common.item.ItemUpgrade")) {
                // The type is read from the stack and matched by its upper-cased name; types other
                // than speed and energy fall through to the registry check.
                Object type = item.getClass().getMethod("getUpgradeType", ItemStack.class).invoke(item, stack);
                if (type == null) {
                    return null;
                }
                String name = String.valueOf(type).toUpperCase();
                if ("SPEED".equals(name)) {
                    return MachineUpgrade.SPEED;
                }
                if ("ENERGY".equals(name)) {
                    return MachineUpgrade.ENERGY;
                }
            }
        } catch (ReflectiveOperationException exception) {
            CustomFurnacesMod.LOGGER.debug("Failed reading Mek upgrade type", exception);
        }
        // Fallback by registry path.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null || !"mekanism".equals(key.getNamespace())) {
            return null;
        }
        // Only these two paths count; every other Mekanism item is not an upgrade.
        return switch (key.getPath()) {
            case "upgrade_speed" -> MachineUpgrade.SPEED;
            case "upgrade_energy" -> MachineUpgrade.ENERGY;
            default -> null;
        };
    }

    /**
     * Each speed upgrade multiplies cook time by 0.33^(1/8), so 8 upgrades leave a third: base 200
     * becomes 66, and 4 upgrades give 200 × 0.574 ≈ 115. The result is at least 1.
     */
    public static int upgradedCookTime(int baseCookTime, int speedUpgrades, int upgradeFactor) {
        int upgrades = Math.max(0, Math.min(MAX_SPEED, speedUpgrades));
        double multiplier = Math.pow(0.33D, upgrades / (double) MAX_SPEED);
        return Math.max(1, (int) Math.round(baseCookTime * multiplier));
    }

    /**
     * Clamps to 0..8; with Mekanism present, its MekanismUtils.getMaxEnergy result is used, kept
     * between baseCapacity and Integer.MAX_VALUE.
     */
    public static int upgradedEnergyCapacity(int baseCapacity, int energyUpgrades) {
        int upgrades = Math.max(0, Math.min(MAX_ENERGY, energyUpgrades));
        if (mekanismLoaded()) {
            try {
                Class<?> utils = Class.forName("mekanism.common.util.MekanismUtils");
                Object value = utils.getMethod("getMaxEnergy", int.class, long.class)
                        .invoke(null, upgrades, (long) baseCapacity);
                if (value instanceof Number number) {
                    return (int) Math.min(Integer.MAX_VALUE, Math.max(baseCapacity, number.longValue()));
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // The fallback doubles capacity at 8 upgrades: base 10000 with 4 upgrades gives 10000 ×
        // 1.414 ≈ 14142, capped at Integer.MAX_VALUE.
        double multiplier = Math.pow(2D, upgrades / (double) MAX_ENERGY);
        return (int) Math.min(Integer.MAX_VALUE, Math.round(baseCapacity * multiplier));
    }

    /**
     * Speed raises usage by the inverse of its cook-time factor, and 8 energy upgrades halve it:
     * base 10 with 8 speed gives 30, and with 8 speed and 8 energy gives 15. The result is at
     * least 1.
     */
    public static int upgradedEnergyUsage(int baseUsage, int speedUpgrades, int energyUpgrades) {
        int speed = Math.max(0, Math.min(MAX_SPEED, speedUpgrades));
        int energy = Math.max(0, Math.min(MAX_ENERGY, energyUpgrades));
        double multiplier = Math.pow(1D / 0.33D, speed / (double) MAX_SPEED)
                * Math.pow(0.5D, energy / (double) MAX_ENERGY);
        return Math.max(1, (int) Math.round(baseUsage * multiplier));
    }
}
