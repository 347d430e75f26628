package app.config;

/** A number of persons the destination search offers; bit n of destinationsearchlist is the n-th value. */
public enum NopsOption {
    /**
     * Order matters because the ordinal is the bit index: Two is bit 0 and MoreThanSixteen is bit
     * 15.
     */
    Two, Three, Four, Five, Six, Seven, Eight, Nine, Ten, Eleven, Twelve, Thirteen, Fourteen, Fiveteen, Sixteen,
    MoreThanSixteen
}
