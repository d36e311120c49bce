package com.norlavio.android.models.api.gift;

/**
 * The type Gift type.
 */
public enum GiftType {
    /**
     * Local gift type.
     */
    LOCAL("LOC"),
    /**
     * Global gift type.
     */
    GLOBAL("GLO");

    /**
     * Short code, e.g. "LOC" for LOCAL. This differs from name(), which returns "LOCAL".
     */
    private String name;

    GiftType(String name) {
        this.name = name;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }
}
