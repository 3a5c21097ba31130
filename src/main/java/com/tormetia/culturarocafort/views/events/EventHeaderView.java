/*
 * Wraps a raw date string as a list item of view type 1, storing both it and a display form
 * converted once by DateUtils in the constructor.
 */
package com.tormetia.culturarocafort.views.events;

import com.tormetia.culturarocafort.util.DateUtils;

public class EventHeaderView implements IListViewItem {
    private final String date, shownDate;

    public EventHeaderView(String date) {
        this.date = date;
        this.shownDate = DateUtils.convertEventHeaderDateFormat(date);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    public String getShownDate() {
        return shownDate;
    }

    public String getDate() {
        return date;
    }
}
