package com.norlavio.android.models;

import java.util.List;

/**
 * A sticker pack from stickers_manifest.json: its tab icons (index 0 the normal icon, index 1 the
 * selected one) and its stickers.
 */
public class StickerPack {

    private List<String> icons;
    private List<Sticker> stickers;

    public List<String> getIcons() {
        return icons;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}
