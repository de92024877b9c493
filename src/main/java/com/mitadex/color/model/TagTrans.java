/*
 * Holds a slug and a string-to-string map named trans; it has no behavior of its own.
 */
package com.mitadex.color.model;

import java.util.HashMap;

public class TagTrans {
    public String slug;
    public HashMap<String, String> trans;
}
