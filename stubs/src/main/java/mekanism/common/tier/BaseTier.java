// Stand-in for Mekanism's BaseTier: name, lower name and colour of each tier.
package mekanism.common.tier;

public enum BaseTier {
    /**
     * There is no CREATIVE constant here, unlike Mekanism's BaseTier, which has one.
     */
    BASIC("Basic", 0xFFA0A0A0), ADVANCED("Advanced", 0xFFFF5555), ELITE("Elite", 0xFF55FF55), ULTIMATE("Ultimate", 0xFFAA55FF);

    private final String simpleName;
    private final int packedColor;

    BaseTier(String simpleName, int packedColor) {
        this.simpleName = simpleName;
        this.packedColor = packedColor;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public String getLowerName() {
        return simpleName.toLowerCase();
    }

    public int getPackedColor() {
        return packedColor;
    }
}
