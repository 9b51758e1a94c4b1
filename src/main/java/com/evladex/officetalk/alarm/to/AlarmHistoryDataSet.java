/*
 * Holds a list of alarm history entries together with a boolean more flag; the list starts empty
 * and is either appended to with addInsertItem or replaced with setInsert.
 */
package com.evladex.officetalk.alarm.to;

import java.util.ArrayList;

public class AlarmHistoryDataSet
{
    private boolean mMore = false;
    private ArrayList<AlarmHistoryEntity> arrInsert = new ArrayList<AlarmHistoryEntity>();

    public void setMore(boolean value)
    {
        mMore = value;
    }

    public boolean getMore()
    {
        return mMore;
    }

    public void setInsert(ArrayList<AlarmHistoryEntity> arrObject)
    {
        // Keeps the list it is given, so later adds and the caller's own edits share one list.
        arrInsert = arrObject;
    }

    public ArrayList<AlarmHistoryEntity> getInsert()
    {
        return arrInsert;
    }

    public void addInsertItem(AlarmHistoryEntity value)
    {
        arrInsert.add(value);
    }

    public AlarmHistoryEntity getInsertItem(int iIndex)
    {
        return arrInsert.get(iIndex);
    }

}
