package com.norlavio.android.models;

/**
 * Body of a sticker chat message: the sticker's pack and name.
 */
public class StickerMessage {

    private String pack;
    private String name;

    public StickerMessage() {
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
