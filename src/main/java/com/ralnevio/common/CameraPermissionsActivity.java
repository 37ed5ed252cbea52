package com.ralnevio.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.ralnevio.documentreader.api.DocumentReader;

/**
 * Gets the CAMERA permission, then starts the activity class in "camActivityType" with "cameraID".
 */
public class CameraPermissionsActivity extends FragmentActivity {
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            startCamActivity(new Intent());
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamActivity(new Intent());
        } else {
            // This package cannot reach DocumentReader.notifyClient: the camera activity (in the
            // reader's package) ends the session with this action and error instead of scanning.
            startCamActivity(new Intent(DocumentReader.DOCUMENT_READER_CALLBACK)
                    .putExtra(DocumentReader.DOC_READER_ACTION, 3)
                    .putExtra(DocumentReader.DOC_READER_ERROR_MSG, "Camera permission denied"));
        }
    }

    private void startCamActivity(Intent intent) {
        intent.setClass(this, (Class<?>) getIntent().getSerializableExtra("camActivityType"));
        intent.putExtra("cameraID", getIntent().getIntExtra("cameraID", -1));
        startActivity(intent);
        finish();
    }
}
