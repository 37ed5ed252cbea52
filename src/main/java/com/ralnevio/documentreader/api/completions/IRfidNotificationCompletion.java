package com.ralnevio.documentreader.api.completions;

import android.os.Bundle;

import androidx.annotation.Nullable;

// Sent while the chip is read: 1 the chip is connected and reading starts, 2 the chip has been read (no bundle).
public interface IRfidNotificationCompletion {
    void onRfidNotification(int notification, @Nullable Bundle bundle);
}
