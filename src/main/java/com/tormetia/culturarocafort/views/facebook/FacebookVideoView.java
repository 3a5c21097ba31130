/*
 * Adapts a FacebookPost into a list item of view type 3; its members match the picture item's, and
 * the two differ only in the view type they report.
 */
package com.tormetia.culturarocafort.views.facebook;

import com.tormetia.culturarocafort.models.FacebookPost;

public class FacebookVideoView implements IListFacebookPostViewItem {
    private final FacebookPost post;

    public FacebookVideoView(FacebookPost post) {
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

    public String getImage() {
        return post.getImage();
    }

    public String getThumbnail() {
        return post.getThumbnail();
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
        // The value 3 keeps it distinct from status 0, picture 1 and link 2 in this package.
        return 3;
    }
}
