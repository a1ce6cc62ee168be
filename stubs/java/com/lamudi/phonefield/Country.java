// Stand-in for phonefield's Country (com.lamudi.phonefield; served only from JitPack): a country of the
// phone field's list, with its region code and international dialling code.
package com.lamudi.phonefield;

public class Country {

    private final String code;
    private final String name;
    private final int dialCode;

    public Country(String code, String name, int dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    /** The region code, e.g. "US". */
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The dialling code, e.g. 1. */
    public int getDialCode() {
        return dialCode;
    }

    /** What the country list shows. */
    @Override
    public String toString() {
        return name + " +" + dialCode;
    }
}
