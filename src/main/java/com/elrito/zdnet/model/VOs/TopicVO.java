package com.elrito.zdnet.model.VOs;

import com.elrito.zdnet.model.feedParsing.ValueObject;

import java.io.Serializable;

/**
 * Two instances count as the same topic when their topicId matches; the other fields are ignored
 * for equality and hashing.
 */
public class TopicVO implements ValueObject, Serializable {

    private static final long serialVersionUID = 4187526310956614729L;
    private String topicId;
    private String topicName;
    private boolean isSelected = false;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Hashes only topicId, matching equals. topicId must be non-null before the object is hashed.
     */
    @Override
    public int hashCode() {
        return topicId.hashCode();
    }

    /**
     * Requires the exact same class. Two instances whose topicId is null are unequal unless they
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
        TopicVO tvo = (TopicVO) obj;
        return tvo.topicId != null && topicId != null && tvo.topicId.equals(topicId);
    }
}
