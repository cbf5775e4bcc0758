/*
 * Ordered set of tier constants with a level from 0 to 10 and a paired flag; VALUES holds them in
 * level order, so VALUES[level] gives the first constant with that level, and next and previous
 * step between neighbouring entries of that array.
 */
package model;

public class Tier {

    public static final Tier VALUE_0 = new Tier(0, false);
    public static final Tier VALUE_1 = new Tier(1, true);
    public static final Tier VALUE_2 = new Tier(2, false);
    public static final Tier VALUE_3 = new Tier(3, true);
    public static final Tier VALUE_4 = new Tier(4, false);
    public static final Tier VALUE_5 = new Tier(5, true);
    public static final Tier VALUE_6 = new Tier(6, false);
    public static final Tier VALUE_7 = new Tier(7, true);
    public static final Tier VALUE_8 = new Tier(8, false);
    public static final Tier VALUE_9 = new Tier(9, true);
    public static final Tier VALUE_10 = new Tier(10, false);
    public static final Tier VALUE_10_PAIRED = new Tier(10, true);

    /**
     * Index equals level for the first eleven entries; VALUE_10_PAIRED sits last at index 11.
     */
    public static final Tier[] VALUES = new Tier[] {
            VALUE_0,
            VALUE_1,
            VALUE_2,
            VALUE_3,
            VALUE_4,
            VALUE_5,
            VALUE_6,
            VALUE_7,
            VALUE_8,
            VALUE_9,
            VALUE_10,
            VALUE_10_PAIRED
    };

    public final int level;
    public final boolean paired;

    private Tier(int level, boolean paired) {
        this.level = level;
        this.paired = paired;
    }

    // Lower level always precedes; an equal level only counts when this tier is unpaired or is VALUE_9
    public boolean precedes(Tier other) {
        return level < other.level
                || (!paired || VALUE_9 == this) && level == other.level;
    }

    /**
     * An unpaired tier moves to the entry one index up, e.g. VALUE_2 gives VALUE_3 and VALUE_10
     * gives VALUE_10_PAIRED; a paired tier returns itself.
     */
    public Tier next() {
        return !paired ? VALUES[level + 1] : this;
    }

    /**
     * Unpaired tiers return themselves, while a paired tier looks one level down and returns that
     * tier if it is unpaired, else VALUE_0; e.g. VALUE_3 gives VALUE_2, but VALUE_10_PAIRED finds
     * the paired VALUE_9 and so gives VALUE_0.
     */
    public Tier previous() {
        if (!paired) {
            return this;
        }
        Tier tier = VALUES[level - 1];
        return !tier.paired ? tier : VALUE_0;
    }
}
