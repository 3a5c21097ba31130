/*
 * Read contract shared by the Facebook post list items, each reporting a distinct view type.
 */
package com.tormetia.culturarocafort.views.facebook;

import com.tormetia.culturarocafort.models.FacebookPost;

public interface IListFacebookPostViewItem {

    FacebookPost getPost();

    String getText();

    String getDate();

    String getId();

    int getViewType();
}
