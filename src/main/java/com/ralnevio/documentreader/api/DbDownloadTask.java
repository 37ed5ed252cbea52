package com.ralnevio.documentreader.api;

import android.os.AsyncTask;

import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.utils.Common;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Fetches <id>/db.json, then the database file it names, to <applicationPath>/db.dat (through temp/).
class DbDownloadTask extends AsyncTask<Void, Object, DbDownloadTask.DbDownloadTaskResult> {
    static class DbDownloadTaskResult {
        final DocumentReaderException error;

        DbDownloadTaskResult(DocumentReaderException error) {
            this.error = error;
        }
    }

    private final String url;
    private volatile IDocumentReaderPrepareCompletion completion;
    private final boolean reportProgress;

    DbDownloadTask(String url, IDocumentReaderPrepareCompletion completion, boolean reportProgress) {
        this.url = url;
        this.completion = completion;
        this.reportProgress = reportProgress;
    }

    void setNewCompletion(IDocumentReaderPrepareCompletion completion) {
        this.completion = completion;
    }

    private static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
        return c;
    }

    // false when cancelled on the way
    private boolean copy(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buf = new byte[8192];
        long done = 0;
        int percent = -1;
        for (int n; (n = in.read(buf)) > 0; ) {
            if (isCancelled()) return false;
            out.write(buf, 0, n);
            done += n;
            if (reportProgress && total > 0 && done * 100 / total != percent)
                publishProgress(percent = (int) (done * 100 / total));
        }
        return true;
    }

    @Override
    protected DbDownloadTaskResult doInBackground(Void... voids) {
        String root = DocumentReader.Instance().applicationPath;
        File temp = new File(root, "temp/db.dat");
        try {
            HttpURLConnection c = open(new URL(url));
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                copy(in, json, 0);
            }
            URL dbUrl = new URL(new URL(url), new JSONObject(json.toString("UTF-8")).getString("file"));
            c = open(dbUrl);
            temp.getParentFile().mkdirs();
            boolean complete;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                complete = copy(in, out, c.getContentLength());
            }
            if (!complete) return null; // onCancelled reports it
            if (!Common.moveFile(temp.getParent(), "db.dat", root)) throw new IOException("Cannot move " + temp);
            return new DbDownloadTaskResult(null);
        } catch (Exception e) {
            return new DbDownloadTaskResult(new DocumentReaderException(e));
        } finally {
            temp.delete();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        completion.onPrepareProgressChanged((Integer) values[0]);
    }

    @Override
    protected void onPostExecute(DbDownloadTaskResult result) {
        completion.onPrepareCompleted(result.error == null, result.error);
    }

    @Override
    protected void onCancelled(DbDownloadTaskResult result) {
        completion.onPrepareCompleted(false, new DocumentReaderException(1, "Database download cancelled"));
    }
}
