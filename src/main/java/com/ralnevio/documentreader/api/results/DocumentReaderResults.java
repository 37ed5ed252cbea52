package com.ralnevio.documentreader.api.results;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

// Text fields: 2 document number, 3 expiry, 5 birth date, 8 surname, 9 given names, 51 MRZ, 159 CAN.
// Graphic fields: 201 portrait, 207 document image.
public class DocumentReaderResults {
    public String videoCaptureSessionId;
    public int chipPage;
    public DocumentReaderTextResult textResult;
    public final Map<Integer, Bitmap> graphicFields = new HashMap<>();

    public void clear() {
        videoCaptureSessionId = null;
        chipPage = 0;
        textResult = null;
        graphicFields.clear();
    }

    // lcid 0: the field's default (Latin) value.
    public String getTextFieldValueByType(int type) {
        return getTextFieldValueByType(type, 0);
    }

    public String getTextFieldValueByType(int type, int lcid) {
        if (textResult != null)
            for (DocumentReaderTextField field : textResult.fields)
                if (field.fieldType == type && field.lcid == lcid) return field.value;
        return null;
    }

    public Bitmap getGraphicFieldImageByType(int type) {
        return graphicFields.get(type);
    }
}
