package com.bravolor.mainmodel.helper;

/**
 * A bookmark folder; an entry's sections are the folders it is in.
 */
public class Bookmark {

    public int id;
    public String name;
    public int color;
    public int itemCount;
    public int createTime;
    public int updateTime;

    public Bookmark() {
    }

    public Bookmark(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Bookmark && ((Bookmark) obj).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
