package com.ralnevio.documentreader.api;

import com.ralnevio.documentreader.api.results.DocumentReaderScenarioFull;

final class ProxyParamsCustomization {
    // Long side / short side of an ID-1 card (85.60 x 53.98 mm) or of an opened ID-3 passport (176 x 125 mm).
    private static double ratio(boolean doublePage) {
        return doublePage ? 176 / 125.0 : 85.60 / 53.98;
    }

    static double getCameraFramePortraitAspectRatio(String cropFrame, boolean doublePage, DocumentReaderScenarioFull s) {
        return ratio(doublePage);
    }

    static double getCameraFrameLandscapeAspectRatio(String cropFrame, boolean doublePage, DocumentReaderScenarioFull s) {
        return ratio(doublePage);
    }
}
