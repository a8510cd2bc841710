/*
 * Stand-in for Firebase Storage (not served here), the storage behind shared route links: keeps
 * each shared file under a fresh id in a folder on this machine (Configuration.SHARE_LINK_STORAGE_DIR
 * in the app), so a link that carries the id lets a later start of the app load the same file.
 */
package linkstorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class LinkStorage {
    private final File folder;

    public LinkStorage(String folder) {
        this.folder = new File(folder);
    }

    /**
     * Stores data as a file called name and returns the id to fetch it with.
     */
    public String put(String name, byte[] data) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "");
        File dir = new File(folder, id);
        if (!dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        }
        return id;
    }

    /**
     * The file stored under id, or null when there is none. Ids are the hex strings put() returns.
     */
    public File get(String id) {
        if (id == null || !id.matches("[0-9a-f]+")) {
            return null;
        }
        File[] files = new File(folder, id).listFiles();
        return files != null && files.length == 1 ? files[0] : null;
    }
}
