// Stand-in for com.longtailvideo.jwplayer.configuration.PlayerConfig (JW Player SDK, not served): the file and poster image of a player.
package com.longtailvideo.jwplayer.configuration;

public class PlayerConfig {
    private final String file;
    private final String image;

    private PlayerConfig(Builder builder) {
        file = builder.file;
        image = builder.image;
    }

    public String getFile() {
        return file;
    }

    public String getImage() {
        return image;
    }

    public static class Builder {
        private String file;
        private String image;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder image(String image) {
            this.image = image;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
