/*
 * Shows a captured photo for review and lets the user rotate it, try filters, then save or share
 * it. LoadTask resolves the image path from the launching intent on a worker thread, then decodes
 * the file into originalBitmap and workingBitmap on the UI thread. Rotation replaces
 * originalBitmap, and each filter is applied to a fresh copy of it. SaveTask and ShareTask run
 * saveImage and shareImage off the UI thread, write results to new files and post their toasts
 * back to the UI thread. pendingEdit and resultFailed, set by onActivityResult and thumbnail taps,
 * change what Save and Share do, and the bitmaps are recycled either in onDestroy or in a
 * cancelled task's onCancelled.
 */
package com.symedor.backcameraselfie.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.adapter.ThumbnailAdapter;
import com.symedor.backcameraselfie.presenter.AdAwareView;
import com.symedor.backcameraselfie.utils.AdHelper;
import com.symedor.backcameraselfie.utils.ActionUtils;
import com.symedor.backcameraselfie.utils.DialogUtils;
import com.symedor.backcameraselfie.utils.PathUtils;
import com.symedor.backcameraselfie.utils.customview.ZoomableImageView;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailCallback;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import java.io.File;
import java.util.List;

public class CameraPreviewScreen extends BaseScreen implements AdAwareView, ThumbnailCallback {

    // Native code used by the photo filters
    static {
        // Runs once when the class is initialized, before any Filter.processFilter call on this
        // screen; if the library cannot be found, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Filled in by ButterKnife.bind in onCreate; the five clickable ones also route their clicks
     * to onViewClicked.
     */
    @BindView(R.id.ivImage)
    ZoomableImageView ivImage;
    @BindView(R.id.relativeSave)
    RelativeLayout relativeSave;
    @BindView(R.id.relativeCancel)
    RelativeLayout relativeCancel;
    @BindView(R.id.relativeShare)
    RelativeLayout relativeShare;
    @BindView(R.id.rlBannerAd)
    RelativeLayout rlBannerAd;
    @BindView(R.id.rvThumbnails)
    RecyclerView rvThumbnails;
    @BindView(R.id.ivSave)
    AppCompatImageView ivSave;
    @BindView(R.id.ivDntSave)
    AppCompatImageView ivDntSave;
    @BindView(R.id.ivShare)
    AppCompatImageView ivShare;
    @BindView(R.id.ivRotate)
    AppCompatImageView ivRotate;
    @BindView(R.id.ivNext)
    AppCompatImageView ivNext;
    @BindView(R.id.rlRotateAndNext)
    RelativeLayout rlRotateAndNext;
    @BindView(R.id.rlFilters)
    RelativeLayout rlFilters;
    @BindView(R.id.rlRotate)
    RelativeLayout rlRotate;
    /**
     * True after a successful result for request code 56, which turns Save into the go-to-album
     * dialog; a thumbnail tap or a non-OK result clears it.
     */
    boolean pendingEdit;
    /**
     * Set by any non-OK activity result; while a filter is chosen it makes shareImage share the
     * existing savedFile instead of filtering again.
     */
    boolean resultFailed;
    /**
     * File being previewed: loadImage sets it from the intent, and save and share replace it with
     * each newly written file. Null means no image was passed in.
     */
    File savedFile;
    /**
     * Bitmap used for the save and share checks: decoded from savedFile on load, pointed at
     * originalBitmap by rotation or the no-filter paths, or re-decoded from a newly written file.
     * Null after a failed decode.
     */
    Bitmap workingBitmap;
    /**
     * Unfiltered source for rotation, thumbnails and filtering; every processFilter call in this
     * class gets a copy of it.
     */
    Bitmap originalBitmap;
    /**
     * Latest dialog from showProgress or showCancelableProgress; only this latest one is dismissed
     * by the tasks and onBackPressed.
     */
    ProgressDialog progressDialog;
    /**
     * Latest SaveTask or ShareTask, kept so onDestroy can cancel it; LoadTask is never stored
     * here, and a second tap replaces the reference.
     */
    AsyncTask runningTask;
    /**
     * Filter from the last thumbnail tap, or null for none; save and share apply it to
     * originalBitmap again.
     */
    Filter currentFilter;
    /**
     * Static, so it outlives this screen; it is set only in onBackPressed and never reset in this
     * class.
     */
    public static boolean backPressed;
    @Override
    protected Integer getLayoutId() {
        return R.layout.screen_camera_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdHelper.loadBannerAd(rlBannerAd, this);
        // Binds views and click handlers through CameraPreviewScreen_ViewBinding; the view fields
        // are null before this.
        ButterKnife.bind(this);
        recycleBitmaps();
        showRotateAndNext();
        // Loading runs in the background; originalBitmap stays null until LoadTask's onPostExecute
        // decodes the file.
        new LoadTask().execute();
    }

    private void showRotateAndNext() {
        rlRotateAndNext.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the rotate/next bar for the filter bar and builds the thumbnail strip; runs each time
     * Next is tapped.
     */
    private void showFilters() {
        rlRotateAndNext.setVisibility(View.GONE);
        rlFilters.setVisibility(View.VISIBLE);
        setupThumbnails();
    }

    @Override
    public void onAdReady() {
        AdHelper.loadBannerAd(rlBannerAd, this);
    }

    /**
     * Spinner the user can dismiss with Back; used by SaveTask and ShareTask.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Spinner that Back cannot dismiss, used while LoadTask resolves the image.
     */
    public void showCancelableProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Runs on LoadTask's worker thread and only sets savedFile, leaving decoding to onPostExecute.
     * Without the extra, savedFile stays null and the warning toast is posted to the UI thread,
     * since a toast needs a looper thread.
     */
    private void loadImage() {
        if (getIntent().hasExtra(getString(R.string.save_image_path))) {

            // The File is not checked for existence here, so a bad path only shows up when
            // decoding returns null.
            String originalPath = PathUtils.resolveImagePath(CameraPreviewScreen.this, getIntent().getStringExtra(getString(R.string.save_image_path)));
            savedFile = new File(originalPath);

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_warning, getString(R.string.no_preview_available), Toast.LENGTH_SHORT, context.getResources().getDrawable(R.drawable.drwable_custom_toast_bg), ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN).show();
                }
            });
        }
    }

    /**
     * Runs on SaveTask's worker thread, so its toasts are posted to the UI thread. With no filter,
     * originalBitmap is saved as is, including any rotation. With a filter, the filter runs on a
     * mutable ARGB_8888 copy of originalBitmap, so filters never stack. The result goes to a new
     * file named after the current epoch milliseconds and is read back from disk.
     */
    private void saveImage() {

        // Null means LoadTask found no image, so only the no_image_file toast is shown.
        if (savedFile != null) {

            if (currentFilter == null) {

                workingBitmap = originalBitmap;

            } else {

                // Both branches filter a copy of originalBitmap; the check only decides whether
                // workingBitmap is first reset to originalBitmap.
                if (workingBitmap != null) {

                    savedFile = ActionUtils.saveBitmapToFile(CameraPreviewScreen.this, currentFilter.processFilter(originalBitmap.copy(Bitmap.Config.ARGB_8888, true)), System.currentTimeMillis() + "");
                    // Reading the written file back leaves workingBitmap null if the write or
                    // decode failed, which the check below turns into the something_wrong toast.
                    workingBitmap = BitmapFactory.decodeFile(savedFile.getAbsolutePath());

                } else {
                    workingBitmap = originalBitmap;
                    savedFile = ActionUtils.saveBitmapToFile(CameraPreviewScreen.this, currentFilter.processFilter(workingBitmap.copy(Bitmap.Config.ARGB_8888, true)), System.currentTimeMillis() + "");
                    workingBitmap = BitmapFactory.decodeFile(savedFile.getAbsolutePath());
                }
            }

            if (workingBitmap != null) {
                // In the filtered case the same image has just been written to savedFile as well;
                // here the decoded bitmap is passed on to ActionUtils.saveBitmap.
                ActionUtils.saveBitmap(workingBitmap, this);
            } else {
                runOnUiThread(() -> ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_warning, getString(R.string.something_wrong), Toast.LENGTH_SHORT, context.getResources().getDrawable(R.drawable.drwable_custom_toast_bg), ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN).show());
            }
        } else {
            runOnUiThread(() -> ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_warning, getString(R.string.no_image_file), Toast.LENGTH_SHORT, context.getResources().getDrawable(R.drawable.drwable_custom_toast_bg), ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN).show());
        }
    }

    /**
     * Uses the same filtering path as saveImage, except when resultFailed is set. Only the file at
     * savedFile is shared; workingBitmap is checked solely to detect a failed decode. Without a
     * filter, originalBitmap is written out first, so a rotation is shared too.
     */
    private void shareImage() {
        if (savedFile != null) {
            // Without a filter, the current originalBitmap, rotation included, is written to a new
            // file named by the epoch milliseconds before sharing.
            if (currentFilter == null) {
                workingBitmap = originalBitmap;
                if (workingBitmap != null)
                    savedFile = ActionUtils.saveBitmapToFile(CameraPreviewScreen.this, workingBitmap, System.currentTimeMillis() + "");
            } else {
                // After a failed activity result the chosen filter is not reapplied, so the share
                // uses whatever savedFile already holds, for example the unfiltered loaded photo
                // if nothing was written yet.
                if (!resultFailed) {
                    resultFailed = false;
                    if (workingBitmap != null) {
                        savedFile = ActionUtils.saveBitmapToFile(CameraPreviewScreen.this, currentFilter.processFilter(originalBitmap.copy(Bitmap.Config.ARGB_8888, true)), System.currentTimeMillis() + "");
                        workingBitmap = BitmapFactory.decodeFile(savedFile.getAbsolutePath());
                    } else {
                        workingBitmap = originalBitmap;
                        savedFile = ActionUtils.saveBitmapToFile(CameraPreviewScreen.this, currentFilter.processFilter(workingBitmap.copy(Bitmap.Config.ARGB_8888, true)), System.currentTimeMillis() + "");
                        workingBitmap = BitmapFactory.decodeFile(savedFile.getAbsolutePath());
                    }
                }
            }
            if (workingBitmap != null) {
                ActionUtils.shareImage(CameraPreviewScreen.this, savedFile.getAbsolutePath());
            } else {
                runOnUiThread(() -> ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_warning, getString(R.string.something_wrong), Toast.LENGTH_SHORT, getResources().getDrawable(R.drawable.drwable_custom_toast_bg), ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN).show());
            }
        } else {
            runOnUiThread(() -> ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_warning, getString(R.string.no_image_to_send), Toast.LENGTH_SHORT, getResources().getDrawable(R.drawable.drwable_custom_toast_bg), ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN).show());
        }
    }

    /**
     * One handler for all five bound clickable views, dispatched by view id.
     */
    @OnClick({R.id.relativeSave, R.id.relativeCancel, R.id.relativeShare, R.id.ivNext, R.id.rlRotate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.relativeSave:
                // A pending edit turns Save into a prompt to open the album instead of saving
                // again; tapping a thumbnail clears it.
                if (!pendingEdit) {
                    runningTask = new SaveTask().execute();
                } else {
                    DialogUtils.showGoToAlbumDialog(CameraPreviewScreen.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAlbum();
                        }
                    });
                }
                break;

            case R.id.relativeCancel:
                // Cancel behaves exactly like Back, including cleanUp and the backPressed flag.
                onBackPressed();
                break;

            case R.id.relativeShare:
                // Share does not look at pendingEdit; runningTask keeps only the newest task.
                runningTask = new ShareTask().execute();
                break;

            case R.id.ivNext:
                showFilters();
                break;

            case R.id.rlRotate:
                rotateImage();
                break;
        }
    }

    /**
     * Rotation replaces originalBitmap, so thumbnails built afterwards, later filters and saves
     * all start from the rotated image; workingBitmap becomes the same object, and the view shows
     * it in place of the Glide-loaded image.
     */
    private void rotateImage() {
        originalBitmap = ActionUtils.rotateBitmap(originalBitmap);
        workingBitmap = originalBitmap;
        ivImage.setImageBitmap(workingBitmap);
    }

    /**
     * CLEAR_TOP reuses an AlbumScreen already in the task and closes the activities above it; the
     * static shouldOpenHome flag is then set and this screen finishes.
     */
    private void openAlbum() {
        Intent intent = new Intent(CameraPreviewScreen.this, AlbumScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        AlbumScreen.shouldOpenHome = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ActionUtils.cleanUp();
        backPressed = true;
        super.onBackPressed();
    }

    private void setupThumbnails() {
        setupThumbnailList();
    }

    /**
     * Horizontal strip; setHasFixedSize lets the RecyclerView skip relayout of itself when adapter
     * contents change.
     */
    private void setupThumbnailList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(CameraPreviewScreen.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        rvThumbnails.setLayoutManager(layoutManager);
        rvThumbnails.setHasFixedSize(true);

        loadThumbnails();
    }

    /**
     * The Handler is created on the UI thread, so the posted work runs on the main looper after
     * the current click returns; filter thumbnails are still computed on the UI thread.
     */
    private void loadThumbnails() {

        final Context context = getApplication();
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ThumbnailItem thumbnailItem;
                // ThumbnailsManager is used through static calls, so clearing first keeps
                // thumbnails queued by an earlier Next tap out of this batch.
                ThumbnailsManager.clearThumbs();
                List<Filter> filters = FilterPack.getFilterPack(getApplicationContext());

                for (Filter filter : filters) {
                    thumbnailItem = new ThumbnailItem();
                    // Every item starts from originalBitmap, so the previews show any rotation
                    // done before Next.
                    thumbnailItem.image = originalBitmap;
                    thumbnailItem.filter = filter;
                    ThumbnailsManager.addThumb(thumbnailItem);
                }

                // Uses the application context captured above; the adapter reports taps back
                // through onThumbnailClick because this screen is passed as its callback.
                List<ThumbnailItem> thumbs = ThumbnailsManager.processThumbs(context);

                ThumbnailAdapter adapter = new ThumbnailAdapter(CameraPreviewScreen.this, thumbs, CameraPreviewScreen.this);
                rvThumbnails.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        };

        handler.post(r);
    }

    /**
     * Each filter starts from a copy of originalBitmap, so filters never stack. workingBitmap
     * stays unchanged; save and share apply the chosen filter to originalBitmap again.
     */
    @Override
    public void onThumbnailClick(Filter filter) {
        // Choosing a filter clears pendingEdit, so the next Save runs SaveTask instead of the
        // album dialog.
        pendingEdit = false;
        ivImage.setImageBitmap(filter.processFilter(originalBitmap.copy(Bitmap.Config.ARGB_8888, true)));
        currentFilter = filter;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The isRecycled checks cover both fields pointing at one bitmap: after rotateImage they are
     * the same object, so the first recycle covers both and the second check skips it.
     */
    private void recycleBitmaps() {
        if (workingBitmap != null && !workingBitmap.isRecycled()) {
            workingBitmap.recycle();
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
    }

    /**
     * A save or share still running is cancelled and keeps its bitmaps; its onCancelled recycles
     * them once the worker is done.
     */
    @Override
    protected void onDestroy() {
        // cancel(true) returns false when the task already finished or was already cancelled, and
        // then nothing else will recycle, so it happens here; with no task started, recycling is
        // direct.
        if (runningTask == null || !runningTask.cancel(true)) {
            recycleBitmaps();
        }
        super.onDestroy();
    }

    /**
     * Shows the spinner Back cannot dismiss, resolves the path off the UI thread, then decodes on
     * the UI thread in onPostExecute.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCancelableProgress(getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadImageInBackground(voids);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onImageLoaded(aVoid);
        }

        protected Void loadImageInBackground(Void... params) {
            loadImage();
            return null;
        }

        /**
         * Decodes savedFile twice so workingBitmap and originalBitmap start as separate bitmaps,
         * while Glide loads the view from the same file. Nothing is decoded if no path was found
         * or the views were already unbound.
         */
        protected void onImageLoaded(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (savedFile != null) {
                if (ivImage != null) {
                    Glide.with(CameraPreviewScreen.this).load(savedFile).into(ivImage);
                    workingBitmap = BitmapFactory.decodeFile(savedFile.getAbsolutePath());
                    originalBitmap = BitmapFactory.decodeFile(savedFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Wraps saveImage with the cancelable spinner; if cancelled, onCancelled recycles the bitmaps
     * in place of onDestroy.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            saveInBackground(voids);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaveFinished(aVoid);
        }

        protected Void saveInBackground(Void... params) {
            saveImage();
            return null;
        }

        @Override
        protected void onCancelled() {
            recycleBitmaps();
        }

        /**
         * Once saved, shows the "saved" toast, then leaves through onBackPressed, which also
         * dismisses the progress dialog. When nothing was saved, saveImage's toast stays and so
         * does the screen.
         */
        protected void onSaveFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            if (savedFile != null && workingBitmap != null) {
                ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_save, getString(R.string.photo_saved), Toast.LENGTH_SHORT, context.getResources().getDrawable(R.drawable.drwable_custom_toast_bg), ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN).show();
                onBackPressed();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Same shape as SaveTask, but it stays on this screen afterwards and only dismisses the
     * spinner.
     */
    public class ShareTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            shareInBackground(voids);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onShareFinished(aVoid);
        }

        protected Void shareInBackground(Void... params) {
            shareImage();
            return null;
        }

        @Override
        protected void onCancelled() {
            recycleBitmaps();
        }

        protected void onShareFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Request code 56 with RESULT_OK and a loaded bitmap marks a pending edit and passes
     * workingBitmap to ActionUtils.saveBitmap. Any non-OK result, for any request code, sets
     * resultFailed and clears pendingEdit; an OK result with another request code changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 56 && workingBitmap != null) {
                pendingEdit = true;
                resultFailed = false;
                ActionUtils.saveBitmap(workingBitmap, CameraPreviewScreen.this);
            }
        } else {
            resultFailed = true;
            pendingEdit = false;
        }
    }

    @Override
    protected AdAwareView getAdCallback() {
        return this;
    }
}
