package com.elrito.zdnet.model.VOs;

import java.io.Serializable;

/**
 * One page of a multi-page story (a gallery photo with its caption and text). Stored serialized
 * inside StoryDetailVO and the pages column of the database.
 */
public class PageVO implements Serializable {

    private static final long serialVersionUID = -3920475112873620418L;
    private int number;
    private String subtitle;
    private String caption;
    private String image;
    private String position;
    private String story_body;

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getStory_body() {
        return story_body;
    }

    public void setStory_body(String story_body) {
        this.story_body = story_body;
    }
}
