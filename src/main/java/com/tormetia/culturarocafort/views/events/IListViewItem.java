/*
 * Contract for event list items, each reporting an integer view type.
 */
package com.tormetia.culturarocafort.views.events;

public interface IListViewItem {
    public int getViewType();
}
