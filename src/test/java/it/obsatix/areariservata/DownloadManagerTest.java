/*
 * Checks that DownloadManager.download refuses a file name reaching outside the app's external
 * files folder: it must return null and write nothing beside the folder. The response is parsed by
 * Gson from JSON, as a server answer is.
 */
package it.obsatix.areariservata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import it.obsatix.areariservata.models.FileResponse;

/** DownloadManager: a name that leaves the folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = context.getExternalFilesDir("");

    private static FileResponse response(String nome, String content, String s3Key) {
        JsonObject o = new JsonObject();
        o.addProperty("Nome", nome);
        o.addProperty("FileContent", content);
        o.addProperty("S3Key", s3Key);
        o.addProperty("S3Bucket", "stub-bucket");
        o.addProperty("S3DownloadKey", "STUBACCESSKEY");
        o.addProperty("S3DownloadSecret", "stub-secret-key");
        return new Gson().fromJson(o, FileResponse.class);
    }

    @Test
    public void aNameOutsideTheFolderIsRefused() {
        // If the folder were named files, the name is ../files-altro.pdf, which lands beside the
        // folder. As text, its path starts with the folder's, so only a check on the resolved path
        // refuses it.
        String sibling = "../" + dir.getName() + "-altro.pdf"; // its path starts with the folder's path
        assertNull(DownloadManager.download(context, response(sibling, "JVBERi0=", null)));
        assertFalse(new File(dir.getParentFile(), dir.getName() + "-altro.pdf").exists());
    }
}
