/*
 * Event object that carries no data beyond its type.
 */
package com.mitadex.color.events;

public class EmptyEvent {

    public EmptyEvent() {

    }
}
