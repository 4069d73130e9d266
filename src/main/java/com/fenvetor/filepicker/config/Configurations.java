/*
 * Holds the file picker's options as public fields, with defaults of one selectable file, an empty
 * suffix array and every flag false. The nested Builder creates one instance up front, and each
 * setter writes one field of it and returns the builder so calls chain. build() returns that same
 * instance, not a copy, so a setter called on the builder afterwards still changes it. The class
 * is Serializable, so the whole set of options can be written out and read back as one object.
 */
package com.fenvetor.filepicker.config;

import java.io.Serializable;

/**
 * What the file picker offers: the kinds of file, the suffixes, and how many may be picked.
 */
public class Configurations implements Serializable {
    public boolean checkPermission;
    /**
     * Starts at 1, so a picker built without setMaxSelection allows a single pick.
     */
    public int maxSelection = 1;
    public boolean skipZeroSizeFiles;
    /**
     * Starts as an empty array rather than null, so code reading it can loop over it without a
     * null check.
     */
    public String[] suffixes = new String[0];
    public boolean imageCapture;
    public boolean videoCapture;
    public boolean showImages;
    public boolean showVideos;
    public boolean showAudios;
    public boolean showFiles;

    public static class Builder {
        /**
         * Created with the builder, so each builder yields exactly one Configurations object
         * however often build() is called.
         */
        private final Configurations configurations = new Configurations();

        public Builder setCheckPermission(boolean checkPermission) {
            configurations.checkPermission = checkPermission;
            return this;
        }

        public Builder setMaxSelection(int maxSelection) {
            configurations.maxSelection = maxSelection;
            return this;
        }

        public Builder setSkipZeroSizeFiles(boolean skipZeroSizeFiles) {
            configurations.skipZeroSizeFiles = skipZeroSizeFiles;
            return this;
        }

        /**
         * Varargs: a call with no arguments stores an empty array, and an array passed in is
         * stored as it is, so later changes to that array show through here.
         */
        public Builder setSuffixes(String... suffixes) {
            configurations.suffixes = suffixes;
            return this;
        }

        public Builder enableImageCapture(boolean imageCapture) {
            configurations.imageCapture = imageCapture;
            return this;
        }

        public Builder enableVideoCapture(boolean videoCapture) {
            configurations.videoCapture = videoCapture;
            return this;
        }

        public Builder setShowImages(boolean showImages) {
            configurations.showImages = showImages;
            return this;
        }

        public Builder setShowVideos(boolean showVideos) {
            configurations.showVideos = showVideos;
            return this;
        }

        public Builder setShowAudios(boolean showAudios) {
            configurations.showAudios = showAudios;
            return this;
        }

        public Builder setShowFiles(boolean showFiles) {
            configurations.showFiles = showFiles;
            return this;
        }

        public Configurations build() {
            return configurations;
        }
    }
}
