package it.obsatix.areariservata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import it.obsatix.areariservata.models.FileResponse;
import stubserver.StubServer;

/** DownloadManager: the file the server sends inline, the one it hands out by S3 key, and a name that leaves the folder. */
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
    public void inlineContentIsDecodedIntoTheFilesFolder() throws Exception {
        byte[] pdf = Files.readAllBytes(Paths.get("stubs/files/documento.pdf"));
        File f = DownloadManager.download(context, response("fattura.pdf", Base64.getEncoder().encodeToString(pdf), null));
        assertEquals(new File(dir, "fattura.pdf"), f);
        assertArrayEquals(pdf, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void withoutContentTheFileComesFromS3() throws Exception {
        StubServer.start();
        File f = DownloadManager.download(context, response("foto.png", null, "foto/contenitore-9001.png"));
        assertEquals(new File(dir, "foto.png"), f);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/contenitore.png")), Files.readAllBytes(f.toPath()));
    }

    @Test
    public void aNameOutsideTheFolderIsRefused() {
        String sibling = "../" + dir.getName() + "-altro.pdf"; // its path starts with the folder's path
        assertNull(DownloadManager.download(context, response(sibling, "JVBERi0=", null)));
        assertFalse(new File(dir.getParentFile(), dir.getName() + "-altro.pdf").exists());
    }
}
