/*
 * Saves the file described by a FileResponse under the app's external files directory and returns
 * it, or returns null on any failure. When the response carries inline content, that text is
 * base64-decoded and written directly. When the content is empty, the file is fetched from S3
 * using the bucket, key and credentials in the response. Both paths first check that the target
 * name resolves inside the base directory.
 */
package it.obsatix.areariservata;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.Download;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;

import it.obsatix.areariservata.models.FileResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadManager {

    /**
     * On the S3 path this blocks the calling thread until the transfer ends.
     */
    public static File download(Context context, FileResponse fileResponse) {
        File baseDir = context.getExternalFilesDir("");
        File targetFile = new File(baseDir, fileResponse.getNome());
        // Rejects any name whose canonical path is not inside the base directory, such as one
        // climbing out with "..".
        if (!isWithin(baseDir, targetFile)) {
            return null;
        }
        // TextUtils.isEmpty treats null and "" alike, so either one sends the request to S3.
        if (TextUtils.isEmpty(fileResponse.getFileContent())) {
            AWSCredentials credentials = new BasicAWSCredentials(fileResponse.getS3DownloadKey(),fileResponse.getS3DownloadSecret());
            TransferManager tm = new TransferManager(credentials);
            Download download = tm.download(fileResponse.getS3Bucket(), fileResponse.getS3Key(), targetFile);
            try {
                download.waitForCompletion();
                return targetFile;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Each call makes its own manager, so its threads end with the call.
                tm.shutdownNow();
            }
        } else {
            if (base64ToFile(context, fileResponse.getFileContent(), targetFile)) {
                return targetFile;
            } else {
                return null;
            }

        }
    }

    private static boolean isWithin(File baseDir, File targetFile) {
        try {
            String basePath = new File(String.valueOf(baseDir)).getCanonicalPath();
            // Appending the separator makes "/base/files2/x" fail for the base "/base/files". It
            // also rejects a name that resolves to the base directory itself.
            return targetFile.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean base64ToFile(Context applicationContext, String encodedFile, File targetFile) {
        boolean saved = false;
        try {
            if (encodedFile != null) {
                try (FileOutputStream os = new FileOutputStream(targetFile)) {
                    os.write(Base64.decode(encodedFile, Base64.DEFAULT));
                    os.flush();
                }
                // Reached only after the stream has closed without error. Any exception, including
                // bad base64, leaves this false.
                saved = true;
            }
        } catch (Exception e) {
        }
        return saved;
    }

}
