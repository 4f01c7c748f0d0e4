/*
 * Opens the camera as soon as the screen starts, requesting camera and storage permission first
 * where the platform needs it. When a photo arrives it fixes the file's EXIF rotation, shows the
 * photo and builds a text label from the location model passed in the intent. The user can then
 * change the label's colour and size, which updateTextAppearance applies to the label, app name
 * and logo. Share and Save both draw the whole photo-and-label layout into a bitmap with
 * loadDGBitmapFromView and write it out with saveImageDGToStorage. With a non-negative
 * "update_index", Save replaces that entry in the stored "locations" list; otherwise the model
 * goes to showAddDGEditLocationDialog.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import app.AppDGConfig;
import app.DataDGSavingPrefs;

import com.thebluealliance.spectrum.SpectrumDialog;

import db.TinyDGDB;

import helper.FilePathDG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import model.SavedDGLocationModel;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class TakePictureDGActivity extends ParentDGActivity {

    /**
     * Replaced in onCreate by the "location" extra, which is null when that extra is missing; a
     * null model leaves the photo unlabelled and stops Save on the new-entry path.
     */
    SavedDGLocationModel savedDGLocationModel = new SavedDGLocationModel();
    TextView textView;
    TextView tvAppDGName;
    ImageView ivDGLogo;
    private ImageView ivDGPhoto;
    public ConstraintLayout picConstraintDGLayout;
    EasyImage easyDGImage;
    TinyDGDB tinyDGdb;
    Handler handler;
    String name;

    Uri shareDGUri;
    /**
     * -1 means a new entry; a value of 0 or more is the position in the stored "locations" list
     * that Save overwrites.
     */
    int updateIndex = -1;
    private static final int MY_PERMISSION_CODE = 100;

    /**
     * Label palette from R.array.photoLabelColors; the colour dialog offers these values and maps
     * the chosen one back to its index here.
     */
    int[] colorsDG;
    int selectedTextSizeIndex;
    int labelDGColor;
    /**
     * Scale for the label text: 0.6, 0.8 or 1.0 by size index. If the index matches none of the
     * three cases it stays 0, and the text size becomes 0.
     */
    float sizeDGFactor;
    DataDGSavingPrefs dataDGSavingPrefs;
    /**
     * Screen width in pixels, the base from which updateTextAppearance derives the label text
     * size.
     */
    int screenDGWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_dg_picture);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        colorsDG = getResources().getIntArray(R.array.photoLabelColors);
        dataDGSavingPrefs = new DataDGSavingPrefs();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenDGWidth = displayMetrics.widthPixels;

        // The saved size index chooses the starting scale with the same mapping the Label size
        // dialog uses later.
        selectedTextSizeIndex = dataDGSavingPrefs.getIntPrefValue(context, "photoLabelSize");
        switch (selectedTextSizeIndex) {
            case AppDGConfig.PHOTO_LABEL_SIZE_SMALL:
                sizeDGFactor = 0.6f;
                break;
            case AppDGConfig.PHOTO_LABEL_SIZE_NORMAL:
                sizeDGFactor = 0.8f;
                break;
            case AppDGConfig.PHOTO_LABEL_SIZE_LARGE:
                sizeDGFactor = 1.0f;
                break;
        }

        // The saved colour preference is an index into the palette, so it must lie within the
        // array's bounds or this line throws.
        labelDGColor = getResources().getIntArray(R.array.photoLabelColors)[dataDGSavingPrefs.getIntPrefValue(TakePictureDGActivity.this, "photoLabelColor")];

        ivDGPhoto = findViewById(R.id.imageView2);
        picConstraintDGLayout = findViewById(R.id.picConstraintLayout);
        textView = findViewById(R.id.textView);
        ivDGLogo = findViewById(R.id.ivLogo);
        tvAppDGName = findViewById(R.id.tvAppName);
        savedDGLocationModel = (SavedDGLocationModel) getIntent().getSerializableExtra("location");
        updateIndex = getIntent().getIntExtra("update_index", -1);

        tinyDGdb = new TinyDGDB(this);

        handler = new Handler();
        // Configures the picker for a single image, kept in a folder named after the app and not
        // copied to the public gallery.
        easyDGImage = new EasyImage.Builder(this)
                .setCopyImagesToPublicGalleryFolder(false)
                .setFolderName(getResources().getString(R.string.app_name))
                .allowMultiple(false)
                .build();

        // The camera opens immediately. On M and later it needs CAMERA, and below Q also
        // WRITE_EXTERNAL_STORAGE (from Q the picture is saved through MediaStore, and from Android
        // 13 that permission is never granted); otherwise they are requested and
        // onRequestPermissionsResult opens it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Below Q both permissions must be granted; from Q on only CAMERA is checked.
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                easyDGImage.openCameraForImage(this);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_CODE);
            }

        } else {
            easyDGImage.openCameraForImage(this);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage reads the camera result and calls back exactly one of the three methods below;
        // both the error and the cancel path close the screen.
        easyDGImage.handleActivityResult(requestCode, resultCode, data,
                this, new DefaultCallback() {
                    @Override
                    public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                        if (imageFiles.length > 0) {

                            // The file is rewritten upright before it is decoded, so the displayed
                            // photo and the later rendered layout are not sideways.
                            applyRotationDGIfNeeded(imageFiles[0].getFile());

                            Bitmap myBitmap = BitmapFactory.decodeFile(imageFiles[0].getFile().getAbsolutePath());
                            ivDGPhoto.setImageBitmap(myBitmap);
                            // Without a location the photo shows unlabelled; Save then says so.
                            if (savedDGLocationModel == null)
                                return;

                            // The timestamp is taken when the photo arrives and stored on the
                            // model in both 24-hour and 12-hour form, so the saved model carries
                            // both whatever the display setting.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                            SimpleDateFormat sdf12H = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US);
                            Date resultdate = new Date();
                            savedDGLocationModel.date = sdf.format(resultdate);
                            savedDGLocationModel.date12H = sdf12H.format(resultdate);

                            // The model keeps altitude in metres as a string that must parse as a
                            // double. For "feet" or "mile" the value is converted and formatted to
                            // two decimals with a short unit, so a converted 328.084 shows as
                            // "328.08 ft". Any other unit keeps the raw string with " m".
                            String altitude = savedDGLocationModel.altitude;
                            String unit = MyDGUtility.getDGAltitudeUnit(TakePictureDGActivity.this);
                            if (unit.equals("feet")) {
                                double feet = MyDGUtility.meterDGToFeet(Double.parseDouble(altitude));
                                altitude = String.format(Locale.ENGLISH, "%.2f", feet);
                                unit = " ft";
                            } else if (unit.equals("mile")) {
                                double mile = MyDGUtility.meterDGToMile(Double.parseDouble(altitude));
                                altitude = String.format(Locale.ENGLISH, "%.2f", mile);
                                unit = " mi";
                            } else {
                                unit = " m";
                            }


                            String latitude = savedDGLocationModel.latitude;
                            String longitude = savedDGLocationModel.longitude;
                            // Coordinates default to the decimal strings, and the sexagesimal
                            // preference swaps in the degree form. If reading the preference
                            // throws, the decimal strings are kept.
                            try {
                                DataDGSavingPrefs dataDGSavingPrefs = new DataDGSavingPrefs();
                                int coordFormat = dataDGSavingPrefs.getIntPrefValue(TakePictureDGActivity.this, "gpsCoordFormat");
                                if (coordFormat == AppDGConfig.GPS_COORD_FORMAT_SEXAGESIMAL) {
                                    latitude = savedDGLocationModel.latitudeSexagesimal;
                                    longitude = savedDGLocationModel.longitudeSexagesimal;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // This first value is always overwritten by one of the two branches
                            // below.
                            String time = savedDGLocationModel.date;
                            DataDGSavingPrefs dataDGSavingPrefs = new DataDGSavingPrefs();
                            int timeFormat = dataDGSavingPrefs.getIntPrefValue(TakePictureDGActivity.this, "timeFormat");
                            if (timeFormat == AppDGConfig.TIME_FORMAT_12_HOURS) {
                                time = savedDGLocationModel.date12H;
                            } else {
                                time = savedDGLocationModel.date;
                            }

                            // Builds the five-line stamp, for example "Altitude: 120 m" followed
                            // by latitude, longitude, date/time and address lines.
                            String dgLabel = "Altitude: " + altitude + unit + "\nLatitude: " + latitude +
                                    "\nLongitude: " + longitude + "\nDate/Time: " + time +
                                    "\nAddress: " + savedDGLocationModel.address;
                            textView.setText(dgLabel);

                            // Called after setText so the colour and size apply to the newly set
                            // label.
                            updateTextAppearance();


                        } else {
                            // An empty pick is treated like a cancel.
                            Log.i("devlog", "finish 1");
                            finish();
                        }
                    }

                    @Override
                    public void onImagePickerError(Throwable error, MediaSource source) {

                        Log.i("devlog", "finish 2 "+error);
                        finish();
                    }

                    @Override
                    public void onCanceled(MediaSource source) {
                        finish();
                    }
                });
    }

    /**
     * Text size is screen width / 60 scaled by sizeDGFactor. For a 1080 px screen at normal size:
     * 1080 / 60 = 18, then 18 * 0.8 = 14.4. The cast applies before the multiply, so the logo side
     * is 14 * 3 = 42 px. The logo's layout params must be LinearLayout params or the cast throws.
     */
    public void updateTextAppearance() {
        float textSize = (float) screenDGWidth / 60;
        textSize = sizeDGFactor * textSize;
        textView.setTextColor(labelDGColor);
        tvAppDGName.setTextColor(labelDGColor);
        textView.setTextSize(textSize);
        tvAppDGName.setTextSize(textSize);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivDGLogo.getLayoutParams();
        int size = (int) textSize * 3;
        layoutParams.width = size;
        layoutParams.height = size;
        ivDGLogo.setLayoutParams(layoutParams);
    }

    /**
     * Draws the view at its current size into an ARGB_8888 bitmap. The view must already be laid
     * out, because a zero width or height makes createBitmap throw.
     */
    public static Bitmap loadDGBitmapFromView(View v) {
        Bitmap b =
                Bitmap.createBitmap(
                        v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Only the 90, 180 and 270 EXIF orientations trigger a rewrite; flipped or undefined
     * orientations leave the file as captured. The rotated bitmap replaces the same file as a
     * quality-100 JPEG. Bitmap.compress writes no EXIF, so the rewritten file carries no
     * orientation tag and is not rotated a second time. Any exception is only logged.
     */
    void applyRotationDGIfNeeded(File file) {
        try {
            ExifInterface ei = new ExifInterface(file.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int rotate = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotate = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotate = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotate = 270;

            if(rotate != 0){
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                Bitmap bmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                bitmap.recycle();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                bmp.recycle();
                fileOutputStream.close();
            }

        } catch (Exception e) {
            Log.i("devlog", ""+e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The current permission state is checked again rather than grantResults, and requestCode
        // is not compared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                easyDGImage.openCameraForImage(this);
            } else {
                // Refused: asking again would loop once the refusal is for good, so the screen
                // closes, as it does when the camera is cancelled.
                showDGToast("Please enable storage and camera permissions", Toast.LENGTH_LONG, Gravity.CENTER);
                finish();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_pic_dg_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Renders the stamped layout as Save does and shares it through the app's FileProvider.
        if (id == R.id.share) {
            try {
                // Writes a new image file each time and wraps its path in a content URI from the
                // "<package>.provider" authority; on the first share, a failure here leaves
                // shareDGUri null and nothing is sent.
                shareDGUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(saveImageDGToStorage(loadDGBitmapFromView(picConstraintDGLayout))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (shareDGUri != null) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, shareDGUri);
                // The receiving app gets read access to the URI only through this grant.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.setType("image/png");
                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(sendIntent);
                } else {
                    Toast.makeText(this, "No app found to start share process", Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.actionTextColor) {
            new SpectrumDialog.Builder(context)
                    .setColors(colorsDG)
                    .setTitle("Label color")
                    .setDismissOnColorSelected(true)
                    .setOnColorSelectedListener((positiveResult, color) -> {
                        if (positiveResult) {
                            // Maps the picked colour back to a palette index; -1 (not found)
                            // leaves the colour unchanged. The change applies to this screen only
                            // and is not written to preferences here.
                            int index = foundDGIndex(colorsDG, color);
                            if (index != -1) {
                                int[] colors = getResources().getIntArray(R.array.photoLabelColors);
                                labelDGColor = colors[index];
                                updateTextAppearance();
                            }
                        }
                    }).setSelectedColor(labelDGColor)
                    .setOutlineWidth(1)
                    .build()
                    .show(getSupportFragmentManager(), "colorsDialog");
        } else if (id == R.id.actionTextSize) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Label size");
            String[] items = getResources().getStringArray(R.array.photoLabelSize);
            // A one-element array lets the click lambda record the tapped row. Only OK commits it,
            // so CANCEL leaves the current size untouched. Like the colour, it is not saved to
            // preferences here.
            final int[] selectedItem = {selectedTextSizeIndex};
            builder.setSingleChoiceItems(items, selectedTextSizeIndex, (dialog, which) -> selectedItem[0] = which);
            builder.setPositiveButton("OK", (dialog, which) -> {
                selectedTextSizeIndex = selectedItem[0];
                switch (selectedTextSizeIndex) {
                    case AppDGConfig.PHOTO_LABEL_SIZE_SMALL:
                        sizeDGFactor = 0.6f;
                        break;
                    case AppDGConfig.PHOTO_LABEL_SIZE_NORMAL:
                        sizeDGFactor = 0.8f;
                        break;
                    case AppDGConfig.PHOTO_LABEL_SIZE_LARGE:
                        sizeDGFactor = 1.0f;
                        break;
                }
                updateTextAppearance();
            });
            builder.setNegativeButton("CANCEL", (dialog, which) -> {
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (id == R.id.save) {
            // The update path stores the rendered image path on the model. If saving throws,
            // the stored entry is kept as it was and an error shows.
            if (updateIndex >= 0) {
                String imagePath = "";
                try {
                    // The rendered layout, label included, is saved; on IOException the stored
                    // list is left untouched and the screen stays open.
                    imagePath = saveImageDGToStorage(loadDGBitmapFromView(picConstraintDGLayout));
                } catch (IOException e) {
                    e.printStackTrace();
                    showSomeDGThingWrongToast();
                    return true;
                }
                savedDGLocationModel.imagePath = imagePath;
                // Removing and reinserting at the same index keeps the order of the other entries;
                // updateIndex must be smaller than the list size.
                ArrayList<Object> locationDGModels = tinyDGdb.getListDGObject("locations", SavedDGLocationModel.class);
                locationDGModels.remove(updateIndex);
                locationDGModels.add(updateIndex, savedDGLocationModel);
                tinyDGdb.putListDGObject("locations", locationDGModels);
                Toast.makeText(this, "Image Updated Successfully", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (savedDGLocationModel == null){
                    showDGToast("Location not fetched",Toast.LENGTH_LONG, Gravity.CENTER);
                    return true;
                }
                // The new-entry path passes the model to showAddDGEditLocationDialog with the flag
                // true and index -1; no image is written here.
                showAddDGEditLocationDialog(true, savedDGLocationModel, sqLiteDBFGHelper, -1,
                        null, null);
            }
        } else if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * From Q on, a MediaStore row is inserted under Pictures/DGAWalkTracker/saved_images and the
     * path comes from FilePathDG.getDGPath. Below Q the same folder is created under public
     * Pictures and written directly. Names follow img_<millis>.jpg; the JPEG is quality 100 and
     * the stream is closed in finally even if compress throws.
     */
    public String saveImageDGToStorage(Bitmap finalBitmap) throws IOException {
        String imagePath;
        OutputStream fos = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();

            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "img_" + System.currentTimeMillis() + ".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/DGAWalkTracker/saved_images");
            Uri imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            imagePath = FilePathDG.getDGPath(this,imageUri);
            fos = getContentResolver().openOutputStream(imageUri);
        } else {
            File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString());
            File subDir = new File(myDir, "/DGAWalkTracker/saved_images");
            // mkdirs returns false when the folder already exists, and the result is not checked.
            subDir.mkdirs();
            String fname = "img_" + System.currentTimeMillis() + ".jpg";
            File file = new File(subDir, fname);
            fos = new FileOutputStream(file);
            imagePath = file.getAbsolutePath();
        }
        try {
            if (fos != null) {
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return imagePath;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
