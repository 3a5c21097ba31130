/*
 * Adapts a FacebookPost into a list item of view type 0 that exposes just the interface's fields:
 * post, message text, published date and id, each read straight from the post.
 */
package com.tormetia.culturarocafort.views.facebook;

import com.tormetia.culturarocafort.models.FacebookPost;

public class FacebookStatusView implements IListFacebookPostViewItem {
    private final FacebookPost post;

    public FacebookStatusView(FacebookPost post) {
        this.post = post;
    }

    @Override
    public FacebookPost getPost() {
        return post;
    }

    @Override
    public String getText() {
        return post.getMessage();
    }

    @Override
    public String getDate() {
        return post.getPublished();
    }

    @Override
    public String getId() {
        return post.getId();
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
