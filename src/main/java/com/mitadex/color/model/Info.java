/*
 * Holds nested raw and map values; toWork copies raw's name, id, width and height into a new Work,
 * so raw must be non-null.
 */
package com.mitadex.color.model;

public class Info {

    public Raw raw;
    public Map map;

    class Raw {
        public String id;
        public String name;
        public int width;
        public int height;
    }

    class Map {
        public float scale;
    }

    public Work toWork() {
        Work w = new Work();
        w.name = this.raw.name;
        w.rawId = this.raw.id;
        w.width = this.raw.width;
        w.height = this.raw.height;
        return w;
    }
}
