/*
 * Unpacks a zip from the app's assets into the internal files directory on a background thread
 * while a modal progress dialog is shown. onPreExecute shows the non-cancelable dialog on the main
 * thread. doInBackground copies the asset into filesDir under its own name and extracts every
 * entry into filesDir. onPostExecute dismisses the dialog and calls the listener only when
 * extraction succeeded; like any AsyncTask, an instance can be executed once.
 */
package com.calteza.whatswallwtsappchatbg.extra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUnzipTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private String assetName;
    private String password;
    private OnExtractListener listener;
    private ProgressDialog progressDialog;

    /**
     * Callback run on the main thread after a successful extraction; a failure produces no call.
     */
    public interface OnExtractListener {
        void onExtracted();
    }

    public AssetUnzipTask(Context context, String assetName, String password, OnExtractListener listener) {
        this.context = context;
        this.assetName = assetName;
        this.password = password;
        this.listener = listener;
    }

    /**
     * Copies in 1 KB chunks and closes both streams. Returns null if an IOException occurs.
     */
    private File writeStreamToFile(InputStream input, String outputName) {
        // The copy goes straight into filesDir, and FileOutputStream replaces any existing file of
        // the same name.
        File outputZip = new File(context.getFilesDir() + "/" + outputName);
        // Listing input as a resource closes the caller's stream as well, even when copying fails.
        try (input; OutputStream output = new FileOutputStream(outputZip)) {
            byte buffer[] = new byte[1024];
            int length = 0;

            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            return outputZip;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true only when extraction completed. The password is applied only when
     * zipFile.isEncrypted() returns true.
     */
    private boolean extractAsset(String assetName, String password, String outputName) {
        boolean extracted = false;
        AssetManager assetManager = context.getAssets();

        try {
            // The asset is copied to a real file first because ZipFile works on a file, not on a
            // stream.
            InputStream inputStream = assetManager.open(assetName);
            File zip = writeStreamToFile(inputStream, outputName);
            if (zip == null)
                return false;

            try {
                ZipFile zipFile = new ZipFile(zip);
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(password.toCharArray());
                }
                // Entries land directly under filesDir, keeping the paths stored in the archive.
                zipFile.extractAll(context.getFilesDir()+"/");
                extracted = true;

            } catch (ZipException zipException) {
                zipException.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return extracted;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The copied archive reuses the asset name as its file name.
        return extractAsset(assetName, password, assetName);
    }

    /**
     * Runs on the main thread. The listener is called only when extraction succeeded.
     */
    @Override
    protected void onPostExecute(Boolean extracted) {
        super.onPostExecute(extracted);
        // Dismissed before the callback, on success or failure, so the listener runs with the
        // dialog already gone.
        progressDialog.dismiss();
        if (extracted)
            listener.onExtracted();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait preparing activity");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
