package com.bravolor.mainmodel.helper;

public class HistoryRecord {

    private int id;

    private int itemId;

    private String note;

    private int cDate = -1;

    private int uDate = -1;

    private int rank;

    public RecordItem detail;

    /**
     * @return the cDate
     */
    public int getCDate() {
        return cDate;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the itemId
     */
    public int getItemId() {
        return itemId;
    }

    public int getDetailCount() {
        if (detail != null) {
            return detail.count;
        }
        return 0;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) return true;
        if (another == null || HistoryRecord.class != another.getClass()) return false;

        HistoryRecord mHistory = (HistoryRecord) another;
        return id == mHistory.id;
    }

    /**
     * @return the rank
     */
    public int getRank() {
        return rank;
    }

    /**
     * @return the uDate
     */
    public int getUDate() {
        return uDate;
    }

    /**
     * @param cDate the cDate to set
     */
    public void setCDate(int cDate) {
        this.cDate = cDate;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param itemId the itemId to set
     */
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @param rank the rank to set
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * @param uDate the uDate to set
     */
    public void setUDate(int uDate) {
        this.uDate = uDate;
    }

    @Override
    public String toString() {
        String str = "";
        str += "; id: " + id;
        str += "; i_id: " + itemId;
        str += "; note: " + note;
        str += "; c_date: " + cDate;
        str += "; u_date: " + uDate;
        return str;
    }
}
