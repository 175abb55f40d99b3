package com.ralvimex.demo.widget;

public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Number of pages, one icon for each index.
     */
    int getCount();
}
