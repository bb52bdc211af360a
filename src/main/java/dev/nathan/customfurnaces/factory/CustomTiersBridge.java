/*
 * Works out the ladder of factory tiers for a furnace type and answers lookups on it.
 * resolveFactoryTiers uses the type's own tier list when it has one. Otherwise it merges tiers
 * read reflectively from Mekanism's FactoryTier enum and, when custom_tiers is loaded, from its
 * TierRegistry, and falls back to a fixed four-step ladder if both yield nothing. nextTier and
 * tierById rebuild that list on every call, search it ignoring case, and return null when nothing
 * matches. Tiers link to their predecessor through a previous id, not through list position.
 */
package dev.nathan.customfurnaces.factory;

import dev.nathan.customfurnaces.CustomFurnacesMod;
import dev.nathan.customfurnaces.config.FactoryTierDefinition;
import dev.nathan.customfurnaces.config.FurnaceTypeDefinition;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.ModList;

public final class CustomTiersBridge {
    private CustomTiersBridge() {}

    public static boolean customTiersLoaded() {
        return ModList.get().isLoaded("custom_tiers");
    }

    public static boolean mekanismLoaded() {
        return ModList.get().isLoaded("mekanism");
    }

    public static List<FactoryTierInfo> resolveFactoryTiers(FurnaceTypeDefinition typeDefinition) {
        // An explicit list wins outright and is returned in config order, each entry passing false
        // as the seventh argument, as Mekanism and built-in tiers do, while fromCustomTiers passes
        // true.
        if (!typeDefinition.factoryTiersList().isEmpty()) {
            List<FactoryTierInfo> explicitFactory = new ArrayList<>();
            for (FactoryTierDefinition tier : typeDefinition.factoryTiersList()) {
                explicitFactory.add(new FactoryTierInfo(
                        tier.id(),
                        tier.displayName(),
                        tier.color(),
                        tier.processes(),
                        tier.energyCapacity(),
                        tier.energyUsage(),
                        false,
                        tier.previous()));
            }
            return explicitFactory;
        }

        // Keyed by id in insertion order: a custom_tiers tier whose id matches a Mekanism tier
        // replaces that tier's data but keeps its position, and new ids are appended after.
        Map<String, FactoryTierInfo> ordered = new LinkedHashMap<>();
        for (FactoryTierInfo mekTier : fromMekanismFactoryTiers()) {
            ordered.put(mekTier.id(), mekTier);
        }
        if (customTiersLoaded()) {
            for (FactoryTierInfo tier : fromCustomTiers()) {
                ordered.put(tier.id(), tier);
            }
        }
        if (!ordered.isEmpty()) {
            return new ArrayList<>(ordered.values());
        }
        // Reached when Mekanism is absent or unreadable and custom_tiers contributes nothing.
        return builtinLadder();
    }

    public static FactoryTierInfo nextTier(FurnaceTypeDefinition typeDefinition, FactoryTierInfo current) {
        if (typeDefinition == null || current == null) return null;
        for (FactoryTierInfo tier : resolveFactoryTiers(typeDefinition)) {
            // The successor is the first tier whose previous id equals the current id ignoring
            // case; a tier with a null previous never matches, since equalsIgnoreCase(null) is
            // false.
            if (current.id().equalsIgnoreCase(tier.previous())) {
                return tier;
            }
        }
        return null;
    }

    public static FactoryTierInfo tierById(FurnaceTypeDefinition typeDefinition, String tierId) {
        if (typeDefinition == null || tierId == null) return null;
        for (FactoryTierInfo tier : resolveFactoryTiers(typeDefinition)) {
            // The merged list holds each id once, but an explicit list may repeat one, in which
            // case the first entry wins.
            if (tierId.equalsIgnoreCase(tier.id())) {
                return tier;
            }
        }
        return null;
    }

    private static List<FactoryTierInfo> builtinLadder() {
        List<FactoryTierInfo> tiers = new ArrayList<>();
        // Each step adds two processes, quadruples capacity and doubles usage; basic has no
        // predecessor and starts the chain.
        tiers.add(new FactoryTierInfo("basic", "Basic", "#C0C0C0", 3, 20_000, 20, false, null));
        tiers.add(new FactoryTierInfo("advanced", "Advanced", "#E05050", 5, 80_000, 40, false, "basic"));
        tiers.add(new FactoryTierInfo("elite", "Elite", "#50C850", 7, 320_000, 80, false, "advanced"));
        tiers.add(new FactoryTierInfo("ultimate", "Ultimate", "#5050E0", 9, 1_280_000, 160, false, "elite"));
        return tiers;
    }

    /**
     * Reads Mekanism's {@code FactoryTier} enum values reflectively, chaining each
     * tier to the one before it and deriving energy figures from its process count.
     */
    private static List<FactoryTierInfo> fromMekanismFactoryTiers() {
        List<FactoryTierInfo> tiers = new ArrayList<>();
        if (!mekanismLoaded()) return tiers;
        try {
            Class<?> factoryTierClass = Class.forName("mekanism.common.tier.FactoryTier");
            // values() returns the enum constants in declaration order, which becomes the chain
            // order below.
            Object[] values = (Object[]) factoryTierClass.getMethod("values").invoke(null);
            Field processesField = factoryTierClass.getField("processes");
            Method baseTierMethod = factoryTierClass.getMethod("getBaseTier");

            String lastId = null;
            for (Object tier : values) {
                String id = ((Enum<?>) tier).name().toLowerCase(Locale.ROOT);
                // Clamped to at least 1, so a zero or negative process count still yields a usable
                // tier.
                int processes = Math.max(1, processesField.getInt(tier));
                // Fallbacks used when the base-tier lookup below fails or lacks a method: constant
                // ELITE gives id elite, name Elite and colour #50C850, and an unknown id gets
                // #A0A0FF.
                String displayName = capitalize(id);
                String color = defaultColorForMekId(id);

                // Prefer the base tier's name and colour when available.
                try {
                    Object baseTier = baseTierMethod.invoke(tier);
                    if (baseTier != null) {
                        try {
                            Method simpleName = baseTier.getClass().getMethod("getSimpleName");
                            displayName = (String) simpleName.invoke(baseTier);
                        } catch (NoSuchMethodException ignored) {}
                        try {
                            Method packedMethod = baseTier.getClass().getMethod("getPackedColor");
                            int packed = (Integer) packedMethod.invoke(baseTier);
                            // Masks off the alpha byte: packed 0xFF50C850 gives rgb 0x50C850 and
                            // the string #50C850.
                            int rgb = packed & 0xFFFFFF;
                            color = String.format(Locale.ROOT, "#%06X", rgb);
                        } catch (NoSuchMethodException ignored) {}
                    }
                } catch (ReflectiveOperationException ignored) {}

                // Energy scales with processes, so 3 processes give a capacity of 120,000 and a
                // usage of 60 per tick.
                int capacity = Math.max(20_000, processes * 40_000);
                int usagePerTick = Math.max(20, processes * 20);
                tiers.add(new FactoryTierInfo(id, displayName, color, processes, capacity, usagePerTick, false, lastId));
                // Each tier's previous is the constant before it, so the first has null and the
                // chain follows declaration order.
                lastId = id;
            }
            if (!tiers.isEmpty()) {
                CustomFurnacesMod.LOGGER.info("Loaded {} Mekanism FactoryTier value(s) for custom furnace factories", tiers.size());
            }
        } catch (ReflectiveOperationException ex) {
            // Tiers added before a failure are kept, because the list is returned after the catch.
            CustomFurnacesMod.LOGGER.warn("Failed reading Mekanism FactoryTier values", ex);
        }
        return tiers;
    }

    private static String defaultColorForMekId(String id) {
        return switch (id) {
            case "basic" -> "#C0C0C0";
            case "advanced" -> "#E05050";
            case "elite" -> "#50C850";
            case "ultimate" -> "#5050E0";
            default -> "#A0A0FF";
        };
    }

    private static List<FactoryTierInfo> fromCustomTiers() {
        List<FactoryTierInfo> tiers = new ArrayList<>();
        try {
            Class<?> registryClass = Class.forName("dev.nathan.customtiers.config.TierRegistry");
            Method all = registryClass.getMethod("all");
            Collection<?> allTiers = (Collection<?>) all.invoke(null);
            for (Object tier : allTiers) {
                // Tiers whose mekanismEnabled is false are skipped.
                if (!(Boolean) tier.getClass().getMethod("mekanismEnabled").invoke(tier)) continue;
                String id = (String) tier.getClass().getMethod("id").invoke(tier);
                String displayName = (String) tier.getClass().getMethod("displayName").invoke(tier);
                String color = (String) tier.getClass().getMethod("color").invoke(tier);
                Object mek = tier.getClass().getMethod("mekanism").invoke(tier);
                // Defaults that apply when the mekanism section is null or lacks the accessors: 3
                // processes and no predecessor.
                int processes = 3;
                String previous = null;
                if (mek != null) {
                    try {
                        // Tries the camel-case accessor first and then the snake-case one.
                        processes = (Integer) mek.getClass().getMethod("factoryProcesses").invoke(mek);
                    } catch (NoSuchMethodException ignored) {
                        try {
                            processes = (Integer) mek.getClass().getMethod("factory_processes").invoke(mek);
                        } catch (NoSuchMethodException ignored2) {}
                    }
                    try {
                        previous = (String) mek.getClass().getMethod("previous").invoke(mek);
                    } catch (NoSuchMethodException ignored) {}
                }
                // A missing or blank previous on the mekanism section falls back to the tier's own
                // previous accessor.
                if (previous == null || previous.isBlank()) {
                    try {
                        previous = (String) tier.getClass().getMethod("previous").invoke(tier);
                    } catch (NoSuchMethodException ignored) {}
                }
                // Blank is normalised to null, so this tier starts a chain and nextTier never
                // matches on it.
                if (previous != null && previous.isBlank()) previous = null;
                // Energy uses the unclamped count: 0 processes still gets the floors of 20,000 and
                // 20, while 5 gives 200,000 and 100.
                int energyCapacity = Math.max(20_000, processes * 40_000);
                int energyUsage = Math.max(20, processes * 20);
                tiers.add(new FactoryTierInfo(id, displayName, color, Math.max(1, processes), energyCapacity, energyUsage, true, previous));
            }
        } catch (ReflectiveOperationException ex) {
            // Any reflective failure abandons the rest of the registry, and the tiers read so far
            // are returned.
            CustomFurnacesMod.LOGGER.warn("Failed reading custom_tiers factory tiers", ex);
        }
        return tiers;
    }

    private static String capitalize(String value) {
        if (value == null || value.isEmpty()) return "";
        // For example, 'ultimate' or 'ULTIMATE' becomes 'Ultimate'.
        return Character.toUpperCase(value.charAt(0)) + value.substring(1).toLowerCase(Locale.ROOT);
    }
}
