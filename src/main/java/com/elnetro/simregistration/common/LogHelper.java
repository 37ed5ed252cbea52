package com.elnetro.simregistration.common;

// Log of the face detection and verification steps.
public class LogHelper {
    public static void addVerificationLog(String log) {
        Logger.print("Verification", log);
    }
}
