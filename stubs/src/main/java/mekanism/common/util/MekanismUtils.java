// Stand-in for Mekanism's MekanismUtils: capacity with energy upgrades (ten times at the maximum of 8).
package mekanism.common.util;

public final class MekanismUtils {
    private MekanismUtils() {
    }

    public static long getMaxEnergy(int energyUpgrades, long def) {
        return Math.round(def * Math.pow(10, energyUpgrades / 8.0));
    }
}
