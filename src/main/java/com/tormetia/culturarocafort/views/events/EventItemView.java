/*
 * Wraps one Event as a list item of view type 0, which sets it apart from the date header items
 * that report 1.
 */
package com.tormetia.culturarocafort.views.events;

import com.tormetia.culturarocafort.models.Event;

public class EventItemView implements IListViewItem{
    private final Event event;
    public EventItemView(Event event){
        this.event = event;
    }
    @Override
    public int getViewType() {
        return 0;
    }

    public Event getEvent() {
        return event;
    }
}
