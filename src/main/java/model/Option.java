/*
 * Fixed set of option constants, each carrying a numeric code and two flags; the private
 * constructor keeps every instance among these five, and OPTIONS lists them in code order so
 * OPTIONS[code] returns the matching constant.
 */
package model;

public class Option {

    public static final Option OPTION_0 = new Option(0, true, false);
    @Deprecated
    public static final Option OPTION_1 = new Option(1, true, true);
    public static final Option OPTION_2 = new Option(2, false, false);
    public static final Option OPTION_3 = new Option(3, true, false);
    public static final Option OPTION_4 = new Option(4, true, false);

    public static final Option[] OPTIONS = new Option[] {
            OPTION_0,
            OPTION_1,
            OPTION_2,
            OPTION_3,
            OPTION_4
    };

    public final int code;
    public final boolean enabled;
    public final boolean legacy;

    private Option(int code, boolean enabled, boolean legacy) {
        this.code = code;
        this.enabled = enabled;
        this.legacy = legacy;
    }
}
