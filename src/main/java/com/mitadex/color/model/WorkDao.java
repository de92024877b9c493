/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.mitadex.color.model;

public class WorkDao {
}
