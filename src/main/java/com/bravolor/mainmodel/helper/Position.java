/*
 * Id-identified record item that adds rank and scale fields. copyFrom takes identity and flag
 * fields from another RecordItem, and equality and hashing depend only on id.
 */
package com.bravolor.mainmodel.helper;

public class Position extends RecordItem {

    public int rank;
    public int scale;

    public Position(){
        scale = 1;
        type = TYPE_TERTIARY;
    }

    public Position(int key){
        super();
        this.id = key;
        scale = 1;
        type = TYPE_TERTIARY;
    }

    /**
     * Copies only id, title, language, category and the three flags, so rank, scale and type keep
     * their current values.
     */
    public void copyFrom(RecordItem item){
        id = item.id;
        title = item.title;
        language = item.language;
        category = item.category;

        edited = item.edited;
        hasNote = item.hasNote;
        custom = item.custom;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (Position.class != obj.getClass())
            return false;
        Position other = (Position) obj;

        if (id != other.id)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Because result is fixed at 1, this yields 31 + id; for example, id 5 gives 36.
        final int prime = 31;
        int result = 1;
        result = prime*result + id;
        return result;
    }

}
