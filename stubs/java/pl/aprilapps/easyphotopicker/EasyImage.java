// Stand-in for EasyImage (pl.aprilapps.easyphotopicker; the library is not available here). It
// asks the device camera for one photo: openCameraForImage creates an empty file
// <cache dir>/<folder name>/IMG_<time>.jpg, passes its content Uri (FileProvider authority
// <package>.provider) as EXTRA_OUTPUT of MediaStore.ACTION_IMAGE_CAPTURE and keeps the file until
// handleActivityResult reports it.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EasyImage {

    private static final int REQUEST_TAKE_PHOTO = 7459;

    private final Context context;
    private final String folderName;
    private File pendingFile;

    private EasyImage(Context context, String folderName) {
        this.context = context;
        this.folderName = folderName;
    }

    public void openCameraForImage(Activity activity) {
        File folder = new File(context.getCacheDir(), folderName);
        folder.mkdirs();
        pendingFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            pendingFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", pendingFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /** Ignores results of other requests. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                     DefaultCallback callback) {
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }
        File file = pendingFile;
        pendingFile = null;
        if (resultCode != Activity.RESULT_OK) {
            if (file != null && file.length() == 0) {
                file.delete();
            }
            callback.onCanceled(MediaSource.CAMERA_IMAGE);
        } else if (file == null || !file.exists() || file.length() == 0) {
            callback.onImagePickerError(new FileNotFoundException("No photo was written to " + file),
                    MediaSource.CAMERA_IMAGE);
        } else {
            callback.onMediaFilesPicked(new MediaFile[]{new MediaFile(file)}, MediaSource.CAMERA_IMAGE);
        }
    }

    public static class Builder {

        private final Context context;
        private String folderName = "EasyImage";

        public Builder(Context context) {
            this.context = context;
        }

        /** The stand-in never copies photos to the public gallery. */
        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            return this;
        }

        public Builder setFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        /** The stand-in always takes a single photo. */
        public Builder allowMultiple(boolean allowMultiple) {
            return this;
        }

        public EasyImage build() {
            return new EasyImage(context, folderName);
        }
    }
}
