package com.elrito.zdnet.model.VOs;

import com.elrito.zdnet.model.feedParsing.ValueObject;

import java.util.Date;

/**
 * One comment of a story. Two instances count as the same comment when their commentId matches,
 * so a vote or flag result finds the list's own copy.
 */
public class CommentVO implements ValueObject {

    private String commentId;
    private String title;
    private String text;
    private String author;
    private String imgUrl;
    private Date pubDate;
    private int vote;
    private int level;
    private boolean alreadyVoted = false;
    private boolean alreadyFlagged = false;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    /** Reply depth, 0 to 6, used to indent the cell. */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isAlreadyVoted() {
        return alreadyVoted;
    }

    public void setAlreadyVoted(boolean alreadyVoted) {
        this.alreadyVoted = alreadyVoted;
    }

    public boolean isAlreadyFlagged() {
        return alreadyFlagged;
    }

    public void setAlreadyFlagged(boolean alreadyFlagged) {
        this.alreadyFlagged = alreadyFlagged;
    }

    /**
     * Hashes only commentId, matching equals; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return commentId == null ? 0 : commentId.hashCode();
    }

    /**
     * Requires the exact same class. Two instances whose commentId is null are unequal unless they
     * are the same object.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        CommentVO cvo = (CommentVO) obj;
        return cvo.commentId != null && commentId != null && cvo.commentId.equals(commentId);
    }
}
