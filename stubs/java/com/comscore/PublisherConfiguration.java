// Plain stand-in for the comScore SDK's publisher configuration, which is not served; written from
// the app's call in ZDNetApp. It keeps the id and secret it is built with.
package com.comscore;

public class PublisherConfiguration {

    public final String publisherId;
    public final String publisherSecret;

    private PublisherConfiguration(String publisherId, String publisherSecret) {
        this.publisherId = publisherId;
        this.publisherSecret = publisherSecret;
    }

    public static class Builder {
        private String publisherId;
        private String publisherSecret;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            this.publisherSecret = publisherSecret;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(publisherId, publisherSecret);
        }
    }
}
