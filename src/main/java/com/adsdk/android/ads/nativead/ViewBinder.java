/*
 * Holds the layout resource id and the view ids that a native ad is bound into. The Builder
 * collects them through chained setters, and build() copies them into the final fields of a new
 * ViewBinder, so a binder cannot change once it is built.
 */
package com.adsdk.android.ads.nativead;

/**
 * The layout of a native ad and the ids of its views; an id that is not set is 0.
 */
public class ViewBinder {
    private final int layoutId;
    private final int mediaId;
    private final int iconId;
    private final int titleId;
    private final int bodyId;
    private final int actionId;
    private final int optionViewId;

    /**
     * Only build() calls this constructor, so each binder holds the builder's values as they were
     * at that call. Setter calls made on the same builder afterwards do not reach binders that
     * were already built.
     */
    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        mediaId = builder.mediaId;
        iconId = builder.iconId;
        titleId = builder.titleId;
        bodyId = builder.bodyId;
        actionId = builder.actionId;
        optionViewId = builder.optionViewId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getBodyId() {
        return bodyId;
    }

    public int getActionId() {
        return actionId;
    }

    /**
     * No binder names an advertiser view, so its id is unset.
     */
    public int getAdvertiserId() {
        return 0;
    }

    public int getOptionViewId() {
        return optionViewId;
    }

    /**
     * Fields start at the int default 0, so an id whose setter is never called stays unset.
     * Calling a setter twice keeps the last value. Each setter returns this same builder so that
     * calls can be chained.
     */
    public static class Builder {
        private int layoutId;
        private int mediaId;
        private int iconId;
        private int titleId;
        private int bodyId;
        private int actionId;
        private int optionViewId;

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setMediaId(int mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setTitleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setBodyId(int bodyId) {
            this.bodyId = bodyId;
            return this;
        }

        public Builder setActionId(int actionId) {
            this.actionId = actionId;
            return this;
        }

        public Builder setOptionViewId(int optionViewId) {
            this.optionViewId = optionViewId;
            return this;
        }

        /**
         * A builder can be reused to build several binders. Each one copies the builder's values
         * at the moment it is built.
         */
        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
