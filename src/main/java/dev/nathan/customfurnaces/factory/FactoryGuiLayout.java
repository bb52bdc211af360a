/*
 * Computes pixel positions for a factory screen from its lane count: lanes wrap into rows of at
 * most nine columns, and each lane stacks an input slot, an arrow and an output slot. The energy
 * bar and upgrade slot sit at the right edge, the player inventory is centred below, and the width
 * never drops below the 176-pixel player panel.
 */
package dev.nathan.customfurnaces.factory;

/** Shared geometry for factory menus; cols × rows split into grouped input/output pairs. */
public final class FactoryGuiLayout {
    public static final int PLAYER_PANEL_WIDTH = 176;
    public static final int LEFT = 8;
    public static final int TOP = 18;
    public static final int SLOT = 18;
    // The arrow sits in its own row between each input slot and its output slot.
    public static final int ARROW_H = 16;
    public static final int PAIR_GAP = 6;
    public static final int ENERGY_W = 12;
    public static final int ENERGY_PAD = 8;
    public static final int UPGRADE_GAP = 4;
    public static final int MAX_COLS = 9;

    private FactoryGuiLayout() {
    }

    /**
     * Zero lanes are treated as one; 12 lanes give 9 columns and 2 rows.
     */
    public static int cols(int processes) {
        return Math.min(Math.max(processes, 1), MAX_COLS);
    }

    public static int rows(int processes) {
        return (Math.max(processes, 1) + MAX_COLS - 1) / MAX_COLS;
    }

    public static int pairHeight() {
        // 18 + 2 + 16 + 2 + 18 + 6 = 62 pixels per lane row.
        return SLOT + 2 + ARROW_H + 2 + SLOT + PAIR_GAP;
    }

    public static int machineBottom(int processes) {
        return TOP + rows(processes) * pairHeight();
    }

    /** Room for the energy bar + upgrade slot + margins beyond the machine columns. */
    public static int imageWidth(int processes) {
        // With 9 lanes the width is 8 + 162 + 8 + 12 + 4 + 18 + 8 = 220; with 3 lanes the sum is
        // 112, so 176 is used.
        return Math.max(PLAYER_PANEL_WIDTH,
                LEFT + cols(processes) * SLOT + ENERGY_PAD + ENERGY_W + UPGRADE_GAP + SLOT + LEFT);
    }

    public static int playerInvX(int processes) {
        // Centres the nine-slot inventory: a width of 220 gives x = 29.
        return (imageWidth(processes) - 9 * SLOT) / 2;
    }

    public static int playerInvY(int processes) {
        return machineBottom(processes) + 14;
    }

    public static int imageHeight(int processes) {
        return playerInvY(processes) + 12 + 3 * SLOT + 4 + 18 + 8;
    }

    /**
     * Takes a lane index; lane 10 lands in column 1 of row 1, at x = 26 and y = 18 + 62 = 80.
     */
    public static int inputX(int slot) {
        return LEFT + (slot % MAX_COLS) * SLOT;
    }

    public static int inputY(int slot) {
        return TOP + (slot / MAX_COLS) * pairHeight();
    }

    public static int outputX(int slot) {
        return inputX(slot);
    }

    public static int outputY(int slot) {
        return inputY(slot) + SLOT + 2 + ARROW_H + 2;
    }

    public static int arrowX(int slot) {
        return inputX(slot) + 1;
    }

    public static int arrowY(int slot) {
        return inputY(slot) + SLOT + 2;
    }

    /** Energy bar placed just left of the upgrade slot column. */
    public static int energyX(int processes) {
        return imageWidth(processes) - LEFT - SLOT - UPGRADE_GAP - ENERGY_W;
    }

    public static int energyY() {
        return TOP;
    }

    public static int energyH(int processes) {
        // Fills the machine area above the upgrade slot, but never shorter than 36.
        return Math.max(36, machineBottom(processes) - TOP - SLOT - UPGRADE_GAP - 4);
    }

    public static int upgradeSlotX(int processes) {
        return imageWidth(processes) - LEFT - SLOT;
    }

    public static int upgradeSlotY(int processes) {
        return energyY() + energyH(processes) + UPGRADE_GAP;
    }
}
