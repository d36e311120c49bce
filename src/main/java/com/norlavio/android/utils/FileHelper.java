package com.norlavio.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.norlavio.android.Constants;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.utils.data.SharedPreferencesProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers for the files the app writes: images it stores, attachments it downloads, and
 * copies of those saved where the user can see them.
 */
public class FileHelper {

    /**
     * Told whether saveByteToFile managed to write the bytes.
     */
    public interface FileSavedListener {
        void onFileSuccessfullySaved();

        void onFileSaveFailed();
    }

    private FileHelper() {
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes the bytes over the file, making its folder first (a received attachment's file sits
     * under "<user>/received/").
     */
    public static void saveByteToFile(File file, byte[] bytes) throws IOException {
        File directory = file.getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory.getPath());
        }
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
    }

    /**
     * Same write, with the outcome reported to the listener instead of thrown.
     */
    public static void saveByteToFile(File file, byte[] bytes, FileSavedListener listener) {
        try {
            saveByteToFile(file, bytes);
            listener.onFileSuccessfullySaved();
        } catch (IOException e) {
            listener.onFileSaveFailed();
        }
    }

    /**
     * Copies a downloaded attachment into the public media folder of its type, unless the user
     * turned auto save off ("auto_save" = "off"; unset means on).
     */
    public static void copyToGallery(Context context, String messageType, String path) {
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        String autoSave = sharedPreferences.getString(Constants.AUTO_SAVE, "");

        if (!autoSave.equals("off") && isExternalStorageWritable()) {
            try {
                copyToExternalStorage(context, new File(path), messageType);
            } catch (IOException e) {
                // The attachment stays in the app's own storage.
            }
        }
    }

    public static void saveFileToExternalStorage(Context context, File file, String messageType) {
        try {
            copyToExternalStorage(context, file, messageType);
        } catch (IOException e) {
        }
    }

    public static void saveFileToExternalStorage(Context context, File file, String messageType, SaveFileListener listener) {
        try {
            copyToExternalStorage(context, file, messageType);
            listener.onFileSaved(context);
        } catch (IOException e) {
            listener.onFileSaveFailed(context);
        }
    }

    public static void saveFileToStorage(Context context, File file, String messageType) {
        try {
            copyToInternalStorage(context, file);
        } catch (IOException e) {
        }
    }

    public static void saveFileToStorage(Context context, File file, String messageType, SaveFileListener listener) {
        try {
            copyToInternalStorage(context, file);
            listener.onFileSaved(context);
        } catch (IOException e) {
            listener.onFileSaveFailed(context);
        }
    }

    /**
     * Copies the video into the app's files directory under the same name. Returns null when the
     * copy fails.
     */
    public static File copyVideoToInternalStore(Context context, String path) {
        File source = new File(path);
        File destination = new File(context.getFilesDir(), source.getName());

        try {
            copyFile(source, destination);
        } catch (IOException e) {
            return null;
        }
        return destination;
    }

    /**
     * Returns a new empty .jpg file in the app's cache directory, or null when none can be made.
     */
    public static File getTemporaryJpegFile(Context context) {
        try {
            return File.createTempFile("temp_", ".jpg", context.getCacheDir());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A new file in the public pictures folder for the camera app to write its photo into.
     */
    public static File createFileForCameraResult() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("Cannot create " + storageDir.getPath());
        }
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * Stores the bitmap as a JPEG with a new name, in the public pictures folder when
     * toExternalStorage is set and in the app's files directory otherwise. Returns null on failure.
     */
    public static File storeImage(Context context, Bitmap bitmap, boolean toExternalStorage) {
        File directory;
        if (toExternalStorage) {
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constants.EXTERNAL_CHEERS_MEDIA_DIR);
        } else {
            directory = context.getFilesDir();
        }
        return storeImage(bitmap, new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * Stores the bitmap as the preview of the file at originalPath: "photo.jpg" gives
     * "photo_preview.jpg" in the app's files directory. Returns null on failure.
     */
    public static File storeImage(Context context, Bitmap bitmap, String originalPath) {
        String[] nameSplit = new File(originalPath).getName().split("\\.");
        File previewFile = new File(context.getFilesDir(), nameSplit[0] + "_preview.jpg");
        return storeImage(bitmap, previewFile);
    }

    /**
     * The file system path behind a file: or content: URI, or null when a content URI has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = null;
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
                cursor.close();
            }
            return path;
        }
        return uri.getPath();
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it. Line breaks come back as "\n".
     */
    public static String convertStreamToString(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } finally {
            reader.close();
        }
        return stringBuilder.toString();
    }

    private static File storeImage(Bitmap bitmap, File imageFile) {
        File directory = imageFile.getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.IMAGE_QUALITY, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            return null;
        }
        return imageFile;
    }

    /**
     * Copies into <public folder of the type>/Cheers/ under the same name and tells the media
     * scanner, so the gallery and music apps list it.
     */
    private static void copyToExternalStorage(Context context, File file, String messageType) throws IOException {
        File directory = new File(Environment.getExternalStoragePublicDirectory(getPublicDirectoryType(messageType)), Constants.EXTERNAL_CHEERS_MEDIA_DIR);
        File destination = new File(directory, file.getName());
        copyFile(file, destination);

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(destination));
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Copies into the app's own files directory, under Cheers/, for when external storage is not
     * writable.
     */
    private static void copyToInternalStorage(Context context, File file) throws IOException {
        File directory = new File(context.getFilesDir(), Constants.EXTERNAL_CHEERS_MEDIA_DIR);
        copyFile(file, new File(directory, file.getName()));
    }

    private static String getPublicDirectoryType(String messageType) {
        if (MessageType.VIDEO.getMessageType().equals(messageType)) {
            return Environment.DIRECTORY_MOVIES;
        } else if (MessageType.AUDIO.getMessageType().equals(messageType)) {
            return Environment.DIRECTORY_MUSIC;
        }
        return Environment.DIRECTORY_PICTURES;
    }

    private static void copyFile(File source, File destination) throws IOException {
        File directory = destination.getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory.getPath());
        }
        // Copying a file onto itself would truncate it before reading.
        if (source.getCanonicalPath().equals(destination.getCanonicalPath())) {
            return;
        }

        InputStream inputStream = new FileInputStream(source);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destination);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } finally {
            inputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }
}
