/*
 * Key-identified record item that adds rank and scale fields. copyFrom takes identity and flag
 * fields from another RecordItem, and equality and hashing depend only on key.
 */
package com.bravolor.mainmodel.helper;

public class Position extends RecordItem {

    public int rank;
    public int scale;

    public Position(){
        scale = 1;
        fieldO = kindThree;
    }

    public Position(int key){
        super();
        this.key = key;
        scale = 1;
        fieldO = kindThree;
    }

    /**
     * Copies only key, name, fieldE, category and the three flags, so rank, scale and fieldO keep
     * their current values.
     */
    public void copyFrom(RecordItem item){
        key = item.key;
        name = item.name;
        fieldE = item.fieldE;
        category = item.category;

        flagK = item.flagK;
        flagL = item.flagL;
        flagM = item.flagM;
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

        if (key != other.key)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Because result is fixed at 1, this yields 31 + key; for example, key 5 gives 36.
        final int prime = 31;
        int result = 1;
        int re = prime*result;
        result = re + key;
        return result;
    }

}
