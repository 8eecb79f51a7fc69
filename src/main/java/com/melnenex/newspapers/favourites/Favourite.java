/*
 * Immutable record of one stored favourite: its id, name, link and type are public final fields,
 * set once by the constructor.
 */
package com.melnenex.newspapers.favourites;

/**
 * One stored favourite newspaper: a row of the favourites table.
 */
public final class Favourite {

    public final int id;
    public final String name;
    public final String link;
    public final String type;

    public Favourite(int id, String name, String link, String type) {
        this.id = id;
        this.name = name;
        this.link = link;
        this.type = type;
    }
}
