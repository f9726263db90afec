/*
 * Full-screen pager over the image list and start index received in the launching intent, with a
 * native ad loaded into its container. The pager's delete callback leads to a confirmation dialog
 * that removes the file, asks the media scanner to update, and drops the page; share passes the
 * file's absolute path on. On resume the current page is dropped if its file no longer exists. On
 * back the current list is returned as the activity result under the same key it arrived with.
 */
package com.symedor.backcameraselfie.screens;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.adapter.ImagePagerAdapter;
import com.symedor.backcameraselfie.model.ImageItem;
import com.symedor.backcameraselfie.presenter.AdAwareView;
import com.symedor.backcameraselfie.utils.AdHelper;
import com.symedor.backcameraselfie.utils.ActionUtils;
import com.facebook.ads.NativeAdLayout;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewScreen extends BaseScreen implements AdAwareView {

    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.fb_native_ad_container)
    NativeAdLayout fb_native_ad_container;
    /**
     * Page to show first; stays 0 when the intent carries no position.
     */
    int position;
    private ImagePagerAdapter adapter;
    /**
     * The activity itself, passed to the adapter and used for resource lookups in deleteImage.
     */
    private Context hostContext;

    /**
     * Empty by default, so without the list extra the pager shows no pages.
     */
    private ArrayList<ImageItem> imageList = new ArrayList<>();
    /**
     * Holds the most recently deleted file.
     */
    private File currentFile = null;

    @Override
    protected Integer getLayoutId() {
        return R.layout.screen_image_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        AdHelper.loadNativeAd(fb_native_ad_container, false, this);
        hostContext = this;
        readIntentExtras();
        setupPager();
    }

    /**
     * Builds the confirmation dialog from dialog_for_delete, with a transparent window background
     * so only the layout's own drawing shows. One animation instance is started on both buttons so
     * they enter together.
     */
    public void showDeleteDialog(int position) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_for_delete);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Animation warningAnimation = AnimationUtils.loadAnimation(this, R.anim.object_rotate_reverse);
        ImageView iv_warning_icon = dialog.findViewById(R.id.ivWarning);
        iv_warning_icon.clearAnimation();
        iv_warning_icon.startAnimation(warningAnimation);

        TextView tv_warning_msg = dialog.findViewById(R.id.tvWarningMsg);
        ImageView iv_delete = dialog.findViewById(R.id.ivDelete);
        ImageView iv_cancel = dialog.findViewById(R.id.ivCancel);

        final Animation buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.enter_from_left);

        iv_delete.clearAnimation();
        iv_cancel.clearAnimation();

        iv_delete.startAnimation(buttonAnimation);
        iv_cancel.startAnimation(buttonAnimation);
        tv_warning_msg.setText(R.string.ask_for_delete_images);


        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is deleted before the dialog is dismissed; the cancel button only
                // closes it.
                deleteImage(position);
                dialog.cancel();
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();

    }


    /**
     * Resolves the file from the list entry at position and deletes it when present.
     */
    private void deleteImage(int position) {
        currentFile = new File(imageList.get(position).getPath());
        if (currentFile.exists()) {
            currentFile.delete();
        }
        // The scan broadcast for the file's URI lets the media store notice that the file is gone.
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(currentFile)));


        ActionUtils.makeCustomToast(getApplicationContext(),
                R.drawable.ic_delete,
                getString(R.string.msg_image_deleted),
                Toast.LENGTH_SHORT,
                this.hostContext.getResources().getDrawable(R.drawable.drwable_custom_toast_bg),
                ContextCompat.getColor(this.hostContext, R.color.white),
                ContextCompat.getColor(this.hostContext, R.color.white),
                PorterDuff.Mode.SRC_IN
        ).show();

        // The page is removed through the adapter, and the pager is then told to refresh.
        adapter.removeItem(position);
        adapter.notifyDataSetChanged();

        // When the last image is deleted the screen backs out, which returns the now empty list as
        // the result.
        if (imageList.size() == 0) {
            onBackPressed();
        }

    }

    /**
     * Both extras are optional and keyed by string resources; the list extra is read as a
     * serializable ArrayList of ImageItem.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra(getString(R.string.shared_click_image_position))) {
                position = intent.getIntExtra(getString(R.string.shared_click_image_position), 0);
            }

            if (intent.hasExtra(getString(R.string.prefres_image_list))) {
                this.imageList = (ArrayList<ImageItem>) intent.getSerializableExtra(getString(R.string.prefres_image_list));
            }
        }
    }

    private void setupPager() {
        // The adapter's delete and share hooks are overridden here so they can use this activity's
        // dialog and share helper.
        this.adapter = new ImagePagerAdapter(hostContext, this.imageList) {
            @Override
            public void onDeleteClicked(int position) {
                ImagePreviewScreen.this.showDeleteDialog(position);
            }

            @Override
            public void onShareClicked(int position) {
                File file = new File(ImagePreviewScreen.this.imageList.get(position).getPath());
                ActionUtils.shareImage(ImagePreviewScreen.this, file.getAbsolutePath());
            }
        };

        viewPager.setAdapter(adapter);
        // Keeps every page alive off screen; for example, 12 images means all 12 pages are
        // retained.
        viewPager.setOffscreenPageLimit(this.imageList.size());
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onResume() {
        // Checks only the page currently shown. If its file was removed elsewhere, that page is
        // dropped, and an empty list closes the screen.
        if (imageList != null && imageList.size() > 0) {
            if (!new File(imageList.get(viewPager.getCurrentItem()).getPath()).exists()) {
                adapter.removeItem(viewPager.getCurrentItem());
                adapter.notifyDataSetChanged();
                if (imageList.size() == 0) {
                    onBackPressed();
                }
            }
        }

        super.onResume();
    }

    /**
     * Does not call super; the result is set before finish so the caller receives the list,
     * including deletions.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(getString(R.string.prefres_image_list), imageList);
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Reloads the native ad once the ad layer reports readiness.
     */
    @Override
    public void onAdReady() {
        AdHelper.loadNativeAd(fb_native_ad_container, false, this);
    }

    @Override
    protected AdAwareView getAdCallback() {
        return this;
    }
}
