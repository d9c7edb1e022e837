/*
 * Stand-in for android-pdfview (com.joanzapata.pdfview, a renderer not served by any registry): a
 * plain view that takes the file and the options given and shows the file's name.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;

public class PDFView extends TextView {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private boolean swipeVertical;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /**
         * The minimap and swipe flags are ignored, and load only shows the file's name and page in
         * text, where android-pdfview renders the PDF's pages.
         */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            this.swipeVertical = swipeVertical;
            return this;
        }

        public void load() {
            setText(file.getName() + " (page " + (defaultPage + 1) + (swipeVertical ? ", vertical" : "") + ")");
        }
    }
}
