package com.ralnevio.documentreader.api.params;

import com.ralnevio.documentreader.api.utils.Common;

import org.json.JSONObject;

public class ProcessParam {
    // The field and get/setScenario are the same storage.
    public String scenario;
    // Format of the dates in the results, e.g. "dd/MM/yyyy"; the core uses dd/MM/yyyy when null.
    public String dateFormat;
    public String sessionLogFolder;
    public boolean logs;
    public boolean manualCrop;
    public boolean uvTorchEnabled;
    public FaceMetaData[] faceMetaData;

    public String getScenario() {
        return scenario;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public boolean isManualCropAvailable() {
        return manualCrop;
    }

    public boolean isLogEnable() {
        return logs;
    }

    public JSONObject getCoreJson() {
        JSONObject o = new JSONObject();
        Common.safePutKeyValue(o, "scenario", scenario);
        Common.safePutKeyValue(o, "dateFormat", dateFormat);
        Common.safePutKeyValue(o, "logs", logs);
        Common.safePutKeyValue(o, "uvTorchEnabled", uvTorchEnabled);
        return o;
    }
}
