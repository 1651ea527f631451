package com.brilara.utils.io;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

/**
 * Stream and file helpers; most methods swallow or log errors instead of throwing.
 */
public class IOUtils {
    private IOUtils() {
    }

    protected static String TAG = IOUtils.class.getName();

    private static final int DEFAULT_BUFFER_SIZE = 4096;

    private static final int EOF = -1;

    /**
     * Closes an object unconditionally.
     * <p/>
     * A <code>Closeable</code> is closed with {@link java.io.Closeable#close()}, any other non-null object
     * through its public <code>close()</code> method found by reflection. Exceptions are ignored or only logged.
     * This is typically used in finally blocks.
     * <p/>
     * Example code:
     * <pre>
     *   Closeable closeable = null;
     *   try {
     *       closeable = new FileReader("foo.txt");
     *       // process closeable
     *       closeable.close();
     *   } catch (Exception e) {
     *       // error handling
     *   } finally {
     *       IOUtils.closeSilently(closeable);
     *   }
     * </pre>
     *
     * @param closeable the object to close, may be null or already closed
     */
    public static void closeSilently(final Object closeable) {
        // Null is a no-op; a non-Closeable without a public close() leads to
        // NoSuchMethodException, which is logged as a warning.
        try {
            if (closeable instanceof Closeable) {
                final Closeable closeable1 = (Closeable) closeable;
                try {
                    // Close failures on a Closeable are ignored without logging.
                    closeable1.close();
                } catch (final Exception exception) {
                }
            } else if (closeable != null) {
                final Method method = closeable.getClass().getMethod("close");
                method.invoke(closeable);
            }
        } catch (final Throwable t) {
            UtilsLogger.warning("Error closing", t);
        }
    }

    /**
     * Executes the media scanner on the given file
     *
     * @param context
     * @param filePath the full (unquoted) path to the file.
     */
    public static void scanFile(final Context context, final String filePath) {
        try {
            // Executes the media scanner on the given file
            if (CompatibilityUtils.isScanAvailable()) {
                MediaScannerConnection.OnScanCompletedListener onScanCompletedListener = (path, uri) -> UtilsLogger.debug("Scanned path " + path + " -> URI = " + uri);
                MediaScannerConnection.scanFile(context, new String[]{filePath}, null, onScanCompletedListener);
            } else {

                if (CompatibilityUtils.isMediaMountedAvailable()) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            }
        } catch (final Throwable t) {
            UtilsLogger.warning("Error on scanFile: " + t.getMessage(), t);
        }
    }

    /**
     * Both streams are always closed, including the caller's inputStream; an IOException is only
     * logged, so a partial file may remain.
     */
    public static void writeToFile(final InputStream inputStream, final File file,
                                   boolean append) {
        OutputStream out = null;

        try {
            // write the inputStream to a FileOutputStream
            out = new FileOutputStream(file, append);
            int read;
            byte[] bytes = new byte[1024];
            while ((read = inputStream.read(bytes)) != EOF) {
                out.write(bytes, 0, read);
            }

        } catch (IOException e) {
            UtilsLogger.debug("writeToFile errorL " + e.getMessage(), e);

        } finally {
            closeSilently(inputStream);
            closeSilently(out);

        }
    }

    public static void writeFile(final Context localContext,
                                 final String fileName,
                                 final String message,
                                 final boolean append) {

        // MODE_APPEND adds to an existing private file; MODE_PRIVATE replaces it.
        final int mode = append ? Context.MODE_APPEND : Context.MODE_PRIVATE;
        FileOutputStream fos = null;
        try {
            fos = localContext.openFileOutput(fileName, mode);
            // getBytes() uses the platform default charset.
            fos.write(message.getBytes());
        } catch (Exception ex) {
            UtilsLogger.error(TAG,
                    ex);
        } finally {
            closeSilently(fos);
        }
    }

    /**
     * Copies bytes from a large {@code InputStream} to an {@code OutputStream} using an internal buffer.
     * <p/>
     * This method uses the provided buffer, so there is no need to use a {@code BufferedInputStream}.
     *
     * @param input  the {@code InputStream} to read from
     * @param output the {@code OutputStream} to write to
     * @param buffer the buffer to use for the copy
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(final InputStream input,
                                 final OutputStream output,
                                 final byte[] buffer)
            throws IOException {
        long count = 0;
        int n = 0;
        // read returns -1 only at end of stream; a zero-length read just loops again.
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Copies bytes from a large {@code InputStream} to an {@code OutputStream}.
     * <p/>
     * This method buffers the input internally, so there is no need to use a {@code BufferedInputStream}.
     * <p/>
     * The buffer size is given by {@link #DEFAULT_BUFFER_SIZE}.
     *
     * @param input  the {@code InputStream} to read from
     * @param output the {@code OutputStream} to write to
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(final InputStream input,
                                 final OutputStream output)
            throws IOException {

        return copyLarge(input, output, new byte[DEFAULT_BUFFER_SIZE]);
    }

    /**
     * Copies bytes from an {@code InputStream} to an {@code OutputStream}.
     * <p/>
     * This method buffers the input internally, so there is no need to use a {@code BufferedInputStream}.
     * <p/>
     * Large streams (over 2GB) will return a bytes copied value of {@code -1} after the copy has completed
     * since the correct number of bytes cannot be returned as an int. For large streams use the {@link #copyLarge(InputStream, OutputStream)} method.
     *
     * @param input  the {@code InputStream} to read from
     * @param output the {@code OutputStream} to write to
     * @return the number of bytes copied, or -1 if > Integer.MAX_VALUE
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static int copy(final InputStream input,
                           final OutputStream output)
            throws IOException {

        final long count = copyLarge(input, output);
        // Over 2 GB the int cannot hold the count, so -1 is returned, although the copy has still
        // completed.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Copies bytes from an {@code InputStream} to chars on a {@code Writer}
     * using the specified character encoding.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * {@code BufferedInputStream}.
     *
     * @param input    the <code>InputStream</code> to read from
     * @param output   the <code>Writer</code> to write to
     * @param encoding the encoding to use
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static void copy(final InputStream input,
                            final Writer output,
                            final Charset encoding)
            throws IOException {

        // The reader is not closed here; the caller keeps ownership of the input stream.
        final InputStreamReader in = new InputStreamReader(input, encoding);
        copy(in, output);
    }

    /**
     * Copies bytes from an {@code InputStream} to chars on a {@code Writer}
     * using the named character encoding.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * {@code BufferedInputStream}.
     * <p/>
     * This method uses {@link java.io.InputStreamReader}.
     *
     * @param inputStream the <code>InputStream</code> to read from
     * @param writer      the <code>Writer</code> to write to
     * @param inputCharsetName    the name of the input encoding to be used
     * @throws NullPointerException     if the input or output is null
     * @throws IOException              if an I/O error occurs
     */
    public static void copy(final InputStream inputStream,
                            final Writer writer,
                            final String inputCharsetName)
            throws IOException {

        // An unknown charset name makes Charset.forName throw before anything is copied.
        copy(inputStream, writer, Charset.forName(inputCharsetName));
    }

    /**
     * Copies chars from a {@code Reader} to a {@code Writer}.
     * <p/>
     * This method buffers the input internally, so there is no need to use a {@code BufferedReader}.
     * <p/>
     * Large streams (over 2GB) will return a chars copied value of {@code -1} after the copy has completed
     * since the correct number of chars cannot be returned as an int. For large streams use the {@link #copyLarge(Reader, Writer)} method.
     *
     * @param input  the {@code Reader} to read from
     * @param output the {@code Writer} to write to
     * @return the number of characters copied, or -1 if > Integer.MAX_VALUE
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static int copy(final Reader input,
                           final Writer output)
            throws IOException {
        final long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Copies chars from a {@code Reader} to a {@code Writer}.
     * <p/>
     * This method buffers the input internally, so there is no need to use a {@code BufferedReader}.
     * <p/>
     * The buffer size is given by {@link #DEFAULT_BUFFER_SIZE}.
     *
     * @param input  the {@code Reader} to read from
     * @param output the {@code Writer} to write to
     * @return the number of characters copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(final Reader input,
                                 final Writer output)
            throws IOException {

        return copyLarge(input, output, new char[DEFAULT_BUFFER_SIZE]);
    }

    /**
     * Copies chars from a {@code Reader} to a {@code Writer}.
     * <p/>
     * This method uses the provided buffer, so there is no need to use a {@code BufferedReader}.
     *
     * @param input  the {@code Reader} to read from
     * @param output the {@code Writer} to write to
     * @param buffer the buffer to be used for the copy
     * @return the number of characters copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          if an I/O error occurs
     */
    public static long copyLarge(final Reader input,
                                 final Writer output,
                                 final char[] buffer)
            throws IOException {

        long count = 0;
        int n = 0;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

}
