/*
 * Holds a non-cancelable progress dialog and a Handler-posted runnable that closes it, plus a
 * static helper that turns an image file into JPEG bytes for upload. detect decodes the file,
 * shrinks images wider than 600 pixels to that width while keeping the aspect ratio, and
 * compresses them at quality 70. It returns the result as an in-memory stream, or null if anything
 * fails.
 */
package com.elnetro.simregistration;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Microsoftlib {

    Context appcontaxt;
    ProgressDialog progressDialog;
    Handler handler = new Handler();

    public Microsoftlib(Context mainact) {
        this.appcontaxt = mainact;
        // The dialog is tied to the Context passed in and cannot be closed by the user.
        progressDialog = new ProgressDialog(appcontaxt);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

    }

    public static ByteArrayInputStream detect(String filePath, int require) {
        Bitmap bm, orgbm;
        try {

            // decodeFile returns null for an unreadable file; the next line then throws, and the
            // catch returns null.
            bm = BitmapFactory.decodeFile(filePath);
            int MyWidth = bm.getWidth();
            int MyHeight = bm.getHeight();
            orgbm = bm;
            Bitmap myImg;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ByteArrayInputStream arrayInputStream;
            if (MyWidth > 600) {

                int newwidth = 600;
                // keep the aspect ratio when scaling down to the new width
                int newheight = (int) ((long) MyHeight * newwidth / MyWidth);
                Bitmap resized = Bitmap.createScaledBitmap(orgbm, newwidth, newheight, false);
                resized.compress(Bitmap.CompressFormat.JPEG, 70, bos);

                byte[] array = bos.toByteArray();
                arrayInputStream = new ByteArrayInputStream(array);

            } else {

                myImg = Bitmap.createScaledBitmap(orgbm, 600, 600, false);
                // Images 600 pixels wide or less are compressed from the original decoded bitmap
                // at their own size.
                bm.compress(Bitmap.CompressFormat.JPEG, 70, bos); // 70 is the selected compression quality
                byte[] array = bos.toByteArray();
                arrayInputStream = new ByteArrayInputStream(array);

            }

            return arrayInputStream;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    Runnable runnable = new Runnable() {
        public void run() {
            // Dismisses the dialog only while it is showing, then removes any further pending
            // posts of this runnable from the handler.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                handler.removeCallbacks(runnable);
            }
        }
    };
}
