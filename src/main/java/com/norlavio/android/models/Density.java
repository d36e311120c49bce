/*
 * Pairs each screen density bucket with its scale factor and name, and looks a bucket up from a
 * factor.
 */
package com.norlavio.android.models;

public enum Density {

    LDPI(0.75f, "ldpi"),
    MDPI(1.0f, "mdpi"),
    HDPI(1.5f, "hdpi"),
    XHDPI(2.0f, "xhdpi"),
    XXHDPI(3.0f, "xxhdpi"),
    XXXHDPI(4.0f, "xxxhdpi");

    private float density;
    private String name;

    Density(float density, String name) {
        this.density = density;
        this.name = name;
    }

    public float getDensity() {
        return density;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares floats with ==, so only the exact listed factors match. 1.5f returns HDPI, while
     * 2.5f or 1.4999f throws IllegalArgumentException.
     */
    public static Density getDensity(float density) {
        for (Density dens: Density.values()) {
            if (dens.getDensity() == density) {
                return dens;
            }
        }
        throw new IllegalArgumentException("Invalid Density " + density);
    }
}
