package com.mitadex.color.model;

/**
 * An item of the paged lists that PageHelper and RawDao keep.
 */
public class Page {
}
