package com.norlavio.android.models.api.gift;

/**
 * A gift category: its id and its name. The name is also the top folder of the category's gifts
 * in the gifts bucket.
 */
public class CheersGiftCategory {

    private long categoryId;

    private String categoryName;

    public CheersGiftCategory() {
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
