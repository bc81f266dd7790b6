/*
 * Holds one title string, set at construction and read back through getTitle.
 */
package com.ellaza.ezsawaari.adapters;

public class SpinnerNavItem {

    private String title;

    public SpinnerNavItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
}
