/*
 * Adapts a FacebookPost into a list item of view type 1, forwarding each getter to the wrapped
 * post and adding the image and thumbnail access that the status item lacks.
 */
package com.tormetia.culturarocafort.views.facebook;

import com.tormetia.culturarocafort.models.FacebookPost;

public class FacebookPictureView implements IListFacebookPostViewItem {
    private final FacebookPost post;

    /**
     * The post is stored without a null check, so a null post shows up later as a
     * NullPointerException from the delegating getters.
     */
    public FacebookPictureView(FacebookPost post) {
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
        return 1;
    }
}
