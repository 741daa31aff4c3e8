/*
 * Pairs a list of calendar events with the schedule filter that goes with it; both fields stay
 * null until set.
 */
package com.dornelix.sdk.api.model.entity;

import com.dornelix.sdk.api.web.message.filter.ScheduleFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Calendar events with their schedule filter.
 */
public class CalendarSchedule implements Serializable {
    private ArrayList<CalendarEvent> mList;
    private ScheduleFilter mFilter;

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<CalendarEvent> getList() {
        return mList;
    }

    public void setList(ArrayList<CalendarEvent> list) {
        this.mList = list;
    }

    public ScheduleFilter getFilter() {
        return mFilter;
    }

    public void setFilter(ScheduleFilter filter) {
        this.mFilter = filter;
    }
}
