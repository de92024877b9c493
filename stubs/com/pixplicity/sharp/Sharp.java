// Stand-in for the Sharp SVG library (not served): the two calls the app makes, with the parsing
// and drawing handed to androidsvg.
package com.pixplicity.sharp;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Sharp {
    private final SVG svg;

    private Sharp(SVG svg) {
        this.svg = svg;
    }

    public static Sharp loadFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return new Sharp(SVG.getFromInputStream(in));
        } catch (Exception e) {
            throw new IllegalArgumentException("Not an SVG file: " + file, e);
        }
    }

    public Drawable getDrawable() {
        return new PictureDrawable(svg.renderToPicture());
    }
}
