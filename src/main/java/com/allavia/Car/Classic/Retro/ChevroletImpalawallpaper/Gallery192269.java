/*
 * Shows a scrollable grid of photo thumbnails read from bundled assets, opens a detail screen on
 * tap, and offers a long-press menu to set a photo as wallpaper or share it. Setting wallpaper
 * first makes sure external-storage write permission is granted. It then either copies the asset
 * into a public pictures folder, registers the copy with the media store and hands it to an
 * attach-data chooser, or, on older platforms, streams the asset straight to the wallpaper
 * manager. The selectedPosition field carries the chosen photo across the permission request. The
 * wallpaperPending flag links the direct wallpaper writes to the receiver that confirms a
 * wallpaper change with a toast.
 */
package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is the index activity for this gallery. We use a RecyclerView for that.
 */

public class Gallery192269 extends AndromoActivity implements ItemClickListener {
    /**
     * Read once when the class loads. When false, both wallpaper paths return at once and the
     * context menu leaves out the wallpaper entry. It is static, so the nested view holder can
     * read it without an activity reference.
     */
    static private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    /**
     * Always true in the shown code. It gates the share entry in the context menu and the share
     * branch in onContextItemSelected.
     */
    static private boolean canShare = true;
    /**
     * One instance shared by every instance of the activity; isFeatureEnabled asks it about the
     * permission name "none".
     */
    private static AndromoActivity.PermissionChecker permissionChecker = new AndromoActivity.PermissionChecker();
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Starts at -1 so onCreate fills it once from ColumnCountProvider. The grid's span count below
     * is worked out from the display size, not from this field.
     */
    int columnCount = -1;
    private int pendingIndex = -1;
    /**
     * Set just before a wallpaper stream is written and cleared on failure. WallpaperReceiver
     * shows its success toast only while this is true, then clears it.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while this activity
     * instance exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Thumbnail edge length in pixels, worked out in onCreate and passed to the adapter; it stays
     * 0 if the layout has no recycler view.
     */
    private int itemWidth = 0;
    /**
     * Photo position picked in the context menu, kept so onRequestPermissionsResult can resume the
     * wallpaper action after the permission dialog answers.
     */
    private int selectedPosition;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column list.
     * Only 1 is assigned in the shown code.
     */
    private int layoutMode = 1;
    private int spanCount = 0;
    /**
     * Created in onCreate; its positions are the photo indexes used by the wallpaper, share and
     * detail actions.
     */
    PhotoAdapter adapter;
    /**
     * Copies the photo's asset into a fixed subfolder of the public pictures directory under a
     * name that clashes with no existing file. It asks the media scanner to index the copy and
     * returns the copy's file Uri.
     */
    private Uri copyAssetToPictures(int photoIndex, boolean asWallpaper) {
        String assetFileName = getAssetPath(photoIndex);
        
        if (assetFileName != "") {
            Uri assetFile = Uri.parse(assetFileName);
            if (assetFile != null) {
                String fileName = assetFile.getLastPathSegment();
                // The extension keeps its dot, so a last path segment of "car.png" gives ".png".
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                // With asWallpaper the saved file is always named "wallpaper" and keeps the
                // asset's extension. Otherwise the asset's own name is kept. setAsImage passes
                // canSetWallpaper, which is always true at that point.
                if (asWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }

                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }

                File output = null;
                Uri out = null;
                File picturesDir = null;
                String pixExternalDir = null;

                // The public pictures directory call exists from Froyo on; earlier versions build
                // the same path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pixExternalDir = android.os.Environment.getExternalStoragePublicDirectory(
                            android.os.Environment.DIRECTORY_PICTURES).toString();
                } else {
                    pixExternalDir = android.os.Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures";
                }
                pixExternalDir = pixExternalDir + File.separator + "Cars Wallpaper For Chevrolet Impala";
                picturesDir = new File(pixExternalDir);

                // If the folder cannot be created, the copy below fails with an IOException and
                // the method returns null.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                String directory = picturesDir.getAbsolutePath();
                if (directory != null) {
                    directory = uniqueFileUri(directory, fileName, fileExt);
                }
                if (directory != null) {
                    out = Uri.parse(directory);
                    if (out != null) {
                        output = new File(out.getPath());
                    }
                }

                if (output != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which lands in the catch below.
                        copyAssetFile(getResources().getAssets().openFd(assetFileName), output);
                        // The scan broadcast lets the media store pick up the new file, so
                        // getMediaUri can later find its row by path.
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, out);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partly written file is removed, and null is returned so the caller
                        // shows its failure toast.
                        output.delete();
                        out = null;
                    }
                }
                // Null comes back when the copy fails, for an empty asset path or for a name that
                // cannot be parsed.
                return out;
            }
        }
        return null;
    }

    /**
     * Helper method to get the Uri for the given file path in the external
     * media database
     * @param context the current context
     * @param imageFile the image file
     * @return the Uri with the media
     */
    private static Uri getMediaUri(Context context, File imageFile) {
        // Looks up the media-store row whose DATA column equals the absolute path. The first
        // match's id is appended to the external images content Uri, so id 42 gives
        // EXTERNAL_CONTENT_URI/42.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {
                        filePath
                }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no matching row but the file on disk, a new row holding only the path is
            // inserted and its Uri returned. A missing file gives null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }

    }

    /**
     * Returns a unique file name for a file in a directory.
     *
     * @param directory the directory where the file will be created
     * @param filename the default file name (w/o extension)
     * @param extension the extension of the file (including the dot)
     * @return a unique path (within the directory) to a file
     */
    private static String uniqueFileUri(String directory, String filename,
                                        String extension) {
        String name = filename + extension;
        File file = new File(directory, name);
        int counter = 0;
        while (file.exists()) {
            counter++;
            name = filename + counter + extension;
            file = new File(directory, name);
        }
        return "file://" + directory + File.separator + name;
    }
    
    /**
     * Copies a given asset file to the specified file path.
     *
     * @param assetAfd the asset file descriptor for an asset file
     * @param output a file to write the asset
     * @throws IOException aborts further processing if an exception occurs
     */
    private static void copyAssetFile(AssetFileDescriptor assetAfd,
                                      File output) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks. Only the count that read returns is written, so the last
            // partial chunk carries no stale bytes from earlier reads.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetAfd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(output));
            
            int read = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing runs even when the copy throws. Closing the buffered output stream flushes
            // its last bytes, and a failure there is rethrown so copyAssetToPictures deletes the
            // file.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * Builds the asset path by putting the gallery folder before the photo-files array entry at
     * that position, so entry "a.jpg" gives "Gallery192269/gallery_0/a.jpg". The position comes
     * from the adapter, which lists a different array (the index files), so both arrays are read
     * with the same position.
     */
    private String getAssetPath(int photoIndex) {
        String ret = "";
        String[] images = getResources().getStringArray(R.array.Gallery192269_photo_files);
        String folder = "Gallery192269/gallery_0/";
        if (images[photoIndex] != "") {
            ret = folder + images[photoIndex];
        }
        
        return ret;
    }
    
    /**
     * From Gingerbread on, or when WallpaperHelper forces it, the work goes through setAsImage's
     * chooser. Older versions write the asset stream directly as the wallpaper.
     */
    private void setWallpaper(int position) {
        if (!canSetWallpaper) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.forceChooser()) {
            setAsImage(position);
        } else {
            String asset = getAssetPath(position);
            if (asset != "") {
                try {
                    // Raised before setStream so the wallpaper-changed broadcast that follows
                    // shows the success toast; a failure lowers it again.
                    wallpaperPending = true;
                    InputStream in = getResources().getAssets().open(asset);
                    try {
                        WallpaperManager.getInstance(this).setStream(in);
                    } finally {
                        // Closed in finally so the asset stream is released whether or not
                        // setStream throws.
                        in.close();
                    }
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    /**
     * Sets the photo as a contact image.
     *
     * @param position The position for the photo.
     */
    private void setAsImage(final int position) {
        // Copies the asset to public storage, resolves a media-store content Uri for the copy and
        // offers it through an attach-data chooser, where the user picks the app that receives the
        // image.
        String asset;
        if (!canSetWallpaper) return;
        
        asset = getAssetPath(position);
        if (asset != "") {
            Uri outUri = copyAssetToPictures(position, canSetWallpaper);
            if (outUri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            // The chooser gets the media-store content Uri rather than the file Uri. If none can
            // be found, the method ends with no toast or chooser.
            Uri inUri = getMediaUri(Gallery192269.this, new File(outUri.getPath()));
            if (inUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(inUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Lets whichever app the user picks read the media Uri without holding its own
                // storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    // When no activity can handle the chooser, WallpaperHelper's fallback opens if
                    // it has one. Otherwise the asset is streamed straight to the wallpaper
                    // manager, the same way as the pre-Gingerbread branch of setWallpaper.
                    if (WallpaperHelper.hasFallback()) {
                        WallpaperHelper.openFallback(Gallery192269.this);
                    } else {
                        try {
                            if (asset != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream in = getResources().getAssets().open(asset);
                                    try {
                                        WallpaperManager.getInstance(Gallery192269.this).setStream(in);
                                    } finally {
                                        in.close();
                                    }
                                } catch (IOException eio) {
                                    wallpaperPending = false;
                                    Toast.makeText(Gallery192269.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        } catch (NullPointerException enp){
                        }
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void openPhotoDetail(int position) {
        // Opens the detail screen for the tapped position, passed as the "index_position" extra.
        // The class is looked up by name at run time, and if it cannot be found the tap does
        // nothing. CLEAR_TOP brings an existing detail instance forward and clears the activities
        // above it.
        Intent i;
        try {
            Class<?> content = Class.forName("com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper.Gallery192269_Content");
            i = new Intent(this, content);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);
            Navigator.startActivity(this, i);
        } catch (ClassNotFoundException e) {}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isAdEnabled() {
        // Ads are still shown in the content ad layout by onCreate and loadAd, which call AdHelper
        // directly.
        return false;
    }

    /**
     * Return a list of all class names for this module.
     *
     * @return a String array of class names
     */
    @Override
    public final String[] getClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityName() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery192269_activity_title);
    }

    @Override
    protected final boolean isFeatureEnabled() {
        return permissionChecker.isGranted(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }
    
    @Override
    public final void loadAd() {
        super.loadAd();
        // Runs the base loading first, then shows the ad in the same content layout that onCreate
        // uses.
        AdHelper.showAd(this,
                findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id carries the adapter position and the group id carries the action, as
        // set in PhotoViewHolder.onCreateContextMenu: group 1 is wallpaper, 3 is share, and 2 is
        // accepted but does nothing. An item id equal to NO_POSITION (-1) goes to the base class.
        int itemId = item.getItemId();
        if (itemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Request code 2 matches the case in onRequestPermissionsResult.
                        // selectedPosition is saved first because the permission answer arrives in
                        // a later callback.
                        permissionRequestCode = 2;
                        selectedPosition = itemId;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            // When the user has refused before, an explanation dialog is shown.
                            // Only its OK button goes on to request the permission; Cancel leaves
                            // the wallpaper unset.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(
                                                    Gallery192269.this,
                                                    new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    }
                                };
                                AlertDialog dialog = new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, dialogListener)
                                        .setNegativeButton(android.R.string.cancel, dialogListener).create();
                                dialog.show();
                            } else {
                                ActivityCompat.requestPermissions(
                                        this,
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set right away.
                            setWallpaper(selectedPosition);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (canShare) {
                        Intent shareIntent = null;

                        if (canShare) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String path = getAssetPath(itemId);
                            if (path != "") {
                                Uri uri = Uri.parse("content://com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper.provider.FileAssetProvider/"
                                        .concat(path));
                                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                                shareIntent = Intent.createChooser(
                                        shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        // An empty asset path leaves shareIntent null, so no activity is started.
                        if (shareIntent != null)  {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // All three known groups count as handled, even when their action was switched off or
            // did nothing.
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wallpaper-change receiver is registered before the layout is built and stays
        // registered until onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        if (columnCount == -1) {
            columnCount = ColumnCountProvider.get(this);
        }
        setupActivity();
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            //noinspection deprecation
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemWidth;
            //noinspection deprecation
            if (spanCount < (double)display.getWidth() / (double)itemWidth) {
                spanCount++;
            }
            //noinspection deprecation
            itemWidth = display.getWidth() / spanCount;

            // The recycler's own size does not depend on its items, which lets RecyclerView skip
            // re-measuring itself when items change.
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                case 0:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity is passed as the click listener, so taps on a cell come back to
            // openPhotoDetail.
            adapter = new PhotoAdapter(Gallery192269.this, itemWidth, Gallery192269.this);
            if (layoutMode == 1) {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(
                        new GridSpacingDecoration(Gallery192269.this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        AdHelper.showAd(this,
                findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Set to 2 before a wallpaper permission request and handed back as requestCode in the result
     * callback.
     */
    int permissionRequestCode;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Resumes the wallpaper action saved in selectedPosition once write permission is
            // granted. A denial or an empty, cancelled result does nothing.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(selectedPosition);
                }
                return;
            }
            default:
                // Request codes other than 2 belong to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                return;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Binds one thumbnail cell per entry of the photo index array. The adapter position also
     * serves as the photo index for the activity's wallpaper, share and detail actions.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ItemClickListener clickListener;
        private ImageLoader imageLoader = null;
        private int thumbnailWidth;
        String[] photoFiles;
        Resources resources;
        int photoIndexArrayRes = R.array.Gallery192269_photo_index_files;
        public PhotoAdapter(Context context, int width, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Read once at construction, so the item count stays fixed for the adapter's lifetime.
            photoFiles = resources.getStringArray(photoIndexArrayRes);
            this.thumbnailWidth = width;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // The path is stored as the view's tag before loading and cleared only when
                // loadDrawable hands back a drawable at once, so a still-tagged thumbnail is one
                // whose image was not set here. The request object gives the loader both the view
                // and the path.
                String imageFile = "Gallery192269/gallery_0/" + photoFiles[position];
                ImageLoadRequest request = new ImageLoadRequest(
                        viewHolder.thumbnail, imageFile);
                viewHolder.thumbnail.setTag(imageFile);
                BitmapDrawable drawable = imageLoader.loadDrawable(imageFile, request);
                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, thumbnailWidth, clickListener);
        }

        /**
         * Makes the thumbnail a square of the computed width and sends taps and long-press menus
         * back to the activity.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;
            public PhotoViewHolder(View rowView, int thumbnailWidth, ItemClickListener listener) {
                super(rowView);
                clickListener = listener;
                rowView.setOnClickListener(this);
                // The context menu is registered only when at least one of its two actions is
                // enabled.
                if (canSetWallpaper || canShare) {
                    rowView.setOnCreateContextMenuListener(this);
                }
                thumbnail = rowView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // New LinearLayout params replace any size set in the layout file, giving a
                    // square thumbnailWidth pixels on each side.
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                            thumbnailWidth, thumbnailWidth);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at click time, so it reflects the holder's current
                    // place in the adapter rather than the one it had when bound.
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu,
                                                  View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Puts the action in the group id (1 wallpaper, 3 share) and the photo position in
                // the item id; onContextItemSelected reads both back.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, position, 0 /*order*/, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, position, 0 /*order*/, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner class rather than a static one, so it can read and clear the activity's
     * wallpaperPending flag.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Only the direct setStream paths raise the flag, so a change made through the chooser
            // or by another app shows no toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
