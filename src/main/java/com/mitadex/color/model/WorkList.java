/*
 * Wraps a package-private list of Work objects and has no methods.
 */
package com.mitadex.color.model;

import java.util.ArrayList;

public class WorkList {
    ArrayList<Work> works;
}
