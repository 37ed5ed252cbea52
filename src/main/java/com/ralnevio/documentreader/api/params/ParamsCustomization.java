/*
 * Holds one display setting, whether the help animation is shown, which is true until changed.
 */
package com.ralnevio.documentreader.api.params;

// The scanner UI's look; changed through edit()...apply().
public class ParamsCustomization {
    private boolean showHelpAnimation = true;

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        /**
         * The editor copies the current value when it is created, and its changes are only written
         * back by apply, so an editor that is never applied changes nothing.
         */
        private boolean showHelpAnimation = ParamsCustomization.this.showHelpAnimation;

        public Editor setShowHelpAnimation(boolean show) {
            showHelpAnimation = show;
            return this;
        }

        public void apply() {
            ParamsCustomization.this.showHelpAnimation = showHelpAnimation;
        }
    }
}
