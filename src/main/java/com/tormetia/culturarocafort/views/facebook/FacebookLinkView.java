/*
 * Adapts a FacebookPost into a list item of view type 2; every getter forwards to the wrapped
 * post, and unlike the status item it also exposes the image, thumbnail and link.
 */
package com.tormetia.culturarocafort.views.facebook;

import com.tormetia.culturarocafort.models.FacebookPost;

public class FacebookLinkView implements IListFacebookPostViewItem {
    private final FacebookPost post;

    public FacebookLinkView(FacebookPost post) {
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

    public String getLink() {
        return post.getLink();
    }

    /**
     * The date is the post's published value, passed through without any formatting.
     */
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
        return 2;
    }
}
