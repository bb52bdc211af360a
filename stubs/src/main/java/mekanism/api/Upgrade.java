// Stand-in for Mekanism's Upgrade.
package mekanism.api;

public enum Upgrade {
    SPEED, ENERGY, MUFFLING
}
