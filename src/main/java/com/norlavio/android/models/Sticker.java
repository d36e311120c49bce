package com.norlavio.android.models;

/**
 * One sticker of a pack, as listed in stickers_manifest.json: its pack and name, the asset path
 * of its picture, and its cell in the pack's grid (start row and column, and how many of each it
 * spans).
 */
public class Sticker {

    private String pack;
    private String name;
    private String location;
    private int rowSpec;
    private int rowSpan;
    private int colSpec;
    private int colSpan;

    public String getPack() {
        return pack;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public int getRowSpec() {
        return rowSpec;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public int getColSpec() {
        return colSpec;
    }

    public int getColSpan() {
        return colSpan;
    }
}
