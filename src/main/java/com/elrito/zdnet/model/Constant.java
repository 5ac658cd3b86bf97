package com.elrito.zdnet.model;

/**
 * Fixed values shared by the lists.
 */
public class Constant {

    private static final int NUMBER_OF_ITEMS = 20;

    /**
     * Page size of the story and comment lists: each request asks for this many rows, and a
     * shorter page means there are no more.
     */
    public static int getNumberOfItems() {
        return NUMBER_OF_ITEMS;
    }
}
