// Stand-in for Minecraft's NumericTag: byte, short and int tags share it.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public short getAsShort() {
        return getAsNumber().shortValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return getAsNumber().toString();
    }
}
