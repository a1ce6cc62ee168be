/*
 * Base AsyncTask whose subclasses call downloadFile from background work to save a URL's content
 * in the app's private storage. The body is read fully into memory. The target folder and file are
 * then resolved under the directory returned by getDir, and both are checked by canonical path to
 * lie inside it before the folder is created and the bytes are written. The result is the file's
 * absolute path on success or the IOException message on failure, so callers must tell the two
 * apart.
 */
package devTools;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import com.global.PaptapApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Descargar archivos de internet
 */
@SuppressWarnings("unchecked")
public abstract class DownloadFileAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {



    /**
     * Descargar archivos
     *
     * @param url      URL del archivo
     * @param fileName Nombre del archivo a descargar
     * @param folder   Carpeta donde guardar el archivo
     * @return Ruta del archivo en el dispositivo, o el mensaje de error si falla
     */
    public String downloadFile(String url, String fileName, String folder) {
        String result;
        try {
            URL u = new URL(url);
            URLConnection c = u.openConnection();

            // The whole body is buffered before anything else happens, so the download completes
            // before the path is checked.
            InputStream stream = c.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] chunk = new byte[8192];
                int read;
                while ((read = stream.read(chunk)) != -1) {
                    bytes.write(chunk, 0, read);
                }
            } finally {
                stream.close();
            }
            byte buffer[] = bytes.toByteArray();

            ContextWrapper cw = new ContextWrapper(PaptapApplication.getAppContext());
            File directory = cw.getDir("PapTap", Context.MODE_PRIVATE);

            File subDirectory = new File(directory, folder);
            File fileDescriptor = new File(subDirectory, fileName);
            // Both checks compare canonical paths, so a folder or file name with '..' segments, or
            // one resolving through a symlink outside the private directory, is rejected.
            if (!isInside(directory, subDirectory) || !isInside(subDirectory, fileDescriptor)) {
                throw new IOException("Invalid file path: " + fileName);
            }

            if (!subDirectory.exists()) {
                subDirectory.mkdirs();
            }

            DataOutputStream fos = new DataOutputStream(new FileOutputStream(fileDescriptor));
            try {
                fos.write(buffer);
                fos.flush();
            } finally {
                fos.close();
            }
            result = fileDescriptor.getAbsolutePath();

        } catch (IOException e) {
            // Callers get this message in place of a path; it can be null when the exception
            // carries none.
            result = e.getMessage();
        }

        return result;
    }

    private static boolean isInside(File base, File child) throws IOException {
        String basePath = base.getCanonicalPath();
        String childPath = child.getCanonicalPath();
        // Appending the separator makes /d/fonts count as inside base /d while /d2 does not; the
        // base itself also counts as inside.
        return childPath.equals(basePath) || childPath.startsWith(basePath + File.separator);
    }



}
