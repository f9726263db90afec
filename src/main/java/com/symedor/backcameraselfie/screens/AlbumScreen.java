/*
 * Shows the images in the album directory as a selectable list, newest first, and lets the user
 * preview, share or delete them. onCreate binds the views and starts ad loads. Only when the
 * camera and both storage permissions are granted does it build the adapter and fill images from
 * disk. Selection is tracked in three places that must change together: the selected flag on each
 * ImageItem, selectedPositions keyed by list index, and selectedImages. updateActionButtons reads
 * selectedPositions alone to show or hide the select-all box and the share and delete icons. A
 * non-OK preview result sets needsReload, which makes onResume rebuild the list from disk.
 */
package com.symedor.backcameraselfie.screens;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.adapter.ImageAdapter;
import com.symedor.backcameraselfie.model.ImageItem;
import com.symedor.backcameraselfie.presenter.AdAwareView;
import com.symedor.backcameraselfie.utils.ActionUtils;
import com.symedor.backcameraselfie.utils.AdHelper;
import com.symedor.backcameraselfie.utils.PathUtils;
import com.symedor.backcameraselfie.utils.PermissionUtils;
import com.symedor.backcameraselfie.utils.customview.CustomRecyclerView;
import com.facebook.ads.NativeAdLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AlbumScreen extends BaseScreen implements AdAwareView {

    /**
     * Created only in initAdapter, so it stays null when permissions were missing and onCreate
     * finished the screen.
     */
    ImageAdapter adapter;
    @BindView(R.id.rvDisplayImages)
    CustomRecyclerView rvDisplayImages;
    @BindView(R.id.rlToolbarDetail)
    RelativeLayout rlToolbarDetail;
    @BindView(R.id.ivEmptyImage)
    ImageView ivEmptyImage;
    @BindView(R.id.tvEmptyDescription)
    TextView tvEmptyDescription;
    @BindView(R.id.btnEmpty)
    Button btnEmpty;
    @BindView(R.id.llEmptyViewMain)
    LinearLayout llEmptyViewMain;
    @BindView(R.id.fb_native_ad_container)
    NativeAdLayout fb_native_ad_container;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivShareData)
    ImageView ivShareData;
    @BindView(R.id.ivDeleteData)
    ImageView ivDeleteData;
    @BindView(R.id.cbSelectionAll)
    CheckBox cbSelectionAll;
    /**
     * The list the adapter displays; onActivityResult replaces it with the list returned by the
     * preview screen.
     */
    ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Request code that openPreview passes to startActivityForResult.
     */
    int previewRequestCode = 456;
    private Toast toast;

    /**
     * Counts preview openings for the interstitial ad. Starting at 1, the first ad comes on the
     * second preview, because the count is incremented to 3 and then reset to 0. After that an ad
     * comes on every third preview.
     */
    int previewCount = 1;
    /**
     * Selected list indices; its size alone decides whether the action icons are visible.
     */
    private Map<Integer, Boolean> selectedPositions = new HashMap<>();
    /**
     * The items handed to share and delete.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    // Set when a single item changes the select-all box, so its listener does not clear every selection
    private boolean selectionChanged = false;
    String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set when the preview returns a result other than RESULT_OK; onResume then reloads the list
     * from disk and clears the flag.
     */
    boolean needsReload;


    @Override
    protected Integer getLayoutId() {
        return R.layout.screen_album;
    }


    /**
     * Static, so it is shared by every instance; when true, a back press opens HomeScreen and
     * resets it.
     */
    public static boolean shouldOpenHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        AdHelper.loadNativeAd(fb_native_ad_container, false, this);
        AdHelper.loadInterstitialAd(this);
        // User taps and the programmatic setChecked calls elsewhere in this class both arrive here
        // and go through setAllSelected.
        cbSelectionAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlbumScreen.this.setAllSelected(isChecked);
            }
        });

        // Without all three permissions the screen shows a long toast and closes, and adapter stays
        // null.
        if (PermissionUtils.hasPermissions(this, permissions)) {
            initAdapter();
        } else {
            ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_warning, getString(R.string.permission_denied), Toast.LENGTH_LONG, context.getResources().getDrawable(R.drawable.drwable_custom_toast_bg), ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN).show();
            finish();
        }
    }


    /**
     * When checked, empties both selection collections and then marks every item selected. When
     * unchecked by the user, deselects every item. When unchecked because one item was deselected
     * (selectionChanged true), it only resets the flag and keeps the other selections. Example:
     * three items are all selected and the user deselects item 1. selectionChanged is set,
     * setChecked(false) lands here, and items 0 and 2 stay selected.
     */
    private void setAllSelected(boolean isChecked) {
        if (isChecked) {
            selectionChanged = false;
            selectedImages.clear();
            selectedPositions.clear();
            for (ImageItem item : images) {
                int i = images.indexOf(item);
                images.get(i).setSelected(true);
                selectedPositions.put(i, true);
                selectedImages.add(item);
                adapter.notifyDataSetChanged();
            }
            updateActionButtons();

        } else if (!selectionChanged) {
            for (ImageItem item : images) {
                int i = images.indexOf(item);
                images.get(i).setSelected(false);
                selectedPositions.remove(i);
                selectedImages.remove(item);
                adapter.notifyDataSetChanged();
            }
            updateActionButtons();
        } else {
            selectionChanged = false;
        }
    }

    /**
     * Inserts each file at index 0, which reverses the listFiles order; the sort below then
     * decides the final order. If the album path is not a directory, listFiles returns null and
     * the outer catch swallows the resulting exception, so the list stays as it was. A failure on
     * one file skips only that file.
     */
    private void loadImages() {
        try {
            File directory = new File(PathUtils.albumDirectory.getAbsolutePath());
            File[] files = directory.listFiles();

            for (int i = 0; i < files.length; i++) {
                try {
                    ImageItem img = new ImageItem(files[i].getAbsolutePath(), files[i].length(), files[i].getName(), files[i].lastModified());
                    images.add(0, img);
                    adapter.notifyItemRangeInserted(0, images.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty result skips both the sort and setImages.
        if (images.size() > 0) {
            Collections.sort(images, ImageItem.DATE_COMPARATOR);
            adapter.setImages(images);
        }
    }

    /**
     * The empty view is set up first so that, with no images, its button leads to SelfieScreen.
     * loadImages runs before setAdapter so the list is already filled when it is attached.
     */
    private void initAdapter() {
        rvDisplayImages.setEmptyView(llEmptyViewMain);
        rvDisplayImages.setEmptyViewData(getString(R.string.click_here_for_add_images), "", R.drawable.ic_navigate_camera_screen_btn, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSelfieScreen();
            }
        });

        // Routes checkbox changes to the selection bookkeeping and item taps to the preview.
        adapter = new ImageAdapter(images, this) {
            @Override
            public void onItemCheckedChanged(int idx, boolean isChecked, ImageItem item) {
                AlbumScreen.this.onItemSelectionChanged(isChecked, idx, item);
            }

            @Override
            public void onItemClick(int idx, View v) {
                openPreview(idx);
            }

        };

        loadImages();
        rvDisplayImages.setAdapter(adapter);
    }

    /**
     * Updates the item's flag, then scans every item to see whether all are now selected.
     * selectionChanged is set before setChecked so that, if the box flips from checked to
     * unchecked, setAllSelected keeps the remaining selections. Example: with two items, item 0 is
     * selected and the user checks item 1. isAllSelected becomes true, and setChecked(true) calls
     * setAllSelected(true), which rebuilds both collections from all items.
     */
    private void onItemSelectionChanged(boolean isChecked, int idx, ImageItem item) {
        images.get(idx).setSelected(isChecked);
        boolean isAllSelected = true;

        for (ImageItem im : images) {
            if (!im.isSelected()) {
                isAllSelected = false;
            }
        }

        selectionChanged = true;
        if (isChecked) {
            selectedPositions.put(idx, isChecked);
            selectedImages.add(item);
        } else {
            selectedPositions.remove(idx);
            selectedImages.remove(item);

        }

        cbSelectionAll.setChecked(isAllSelected);

        updateActionButtons();
    }

    /**
     * Passes a string extra naming this screen under the shared intent key.
     */
    private void openSelfieScreen() {
        Intent i = new Intent(this, SelfieScreen.class);
        i.putExtra(getString(R.string.shared_intent_id), getString(R.string.shared_folder_screen));
        startActivity(i);
    }


    /**
     * Sends the tapped position and the whole image list as a Serializable extra. The possibly
     * changed list comes back through onActivityResult.
     */
    private void openPreview(int position) {
        Intent i = new Intent(this, ImagePreviewScreen.class);
        i.putExtra(getString(R.string.shared_click_image_position), position);
        i.putExtra(getString(R.string.prefres_image_list), images);
        startActivityForResult(i, previewRequestCode);
        previewCount++;
        if (previewCount % 3 == 0) {
            previewCount = 0;
            AdHelper.showInterstitialAd(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the returned list replaces both images and the adapter's data; any other
        // result marks the list stale for onResume.
        if (resultCode == RESULT_OK) {
            images = (ArrayList<ImageItem>) data.getSerializableExtra(getString(R.string.prefres_image_list));
            adapter.setImages(images);
            if (requestCode == 56) {
                needsReload = false;
            }
        } else {
            needsReload = true;
        }
    }

    /**
     * When nothing is selected it also unchecks the select-all box, which reaches
     * setAllSelected(false) only if the box was checked.
     */
    private void updateActionButtons() {
        if (selectedPositions.size() > 0) {
            cbSelectionAll.setVisibility(View.VISIBLE);
            ivDeleteData.setVisibility(View.VISIBLE);
            ivShareData.setVisibility(View.VISIBLE);
        } else {
            cbSelectionAll.setVisibility(View.GONE);
            ivDeleteData.setVisibility(View.GONE);
            ivShareData.setVisibility(View.GONE);
            cbSelectionAll.setChecked(false);
        }
    }


    /**
     * Builds the confirmation dialog. Only the delete button acts, and it deletes whatever
     * selectedImages holds at the moment of the click.
     */
    public void showDeleteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_for_delete);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.object_rotate_reverse);
        ImageView ivWarningDialog = dialog.findViewById(R.id.ivWarning);
        ivWarningDialog.clearAnimation();
        ivWarningDialog.startAnimation(anim);


        TextView message = dialog.findViewById(R.id.tvWarningMsg);

        ImageView btnDelete = dialog.findViewById(R.id.ivDelete);
        ImageView btnCancel = dialog.findViewById(R.id.ivCancel);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.enter_from_left);
        btnDelete.clearAnimation();
        btnCancel.clearAnimation();
        btnDelete.startAnimation(animation);
        btnCancel.startAnimation(animation);
        message.setText(R.string.ask_for_delete_images);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImages(selectedImages);
                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });


        dialog.show();

    }


    /**
     * With more than one image loaded, it handles each selected item in turn. It deletes the file,
     * asks the media scanner to rescan that path, and removes the item from images and its index
     * from selectedPositions. With a single image loaded, it deletes images.get(0) and empties the
     * list. Both branches finish with clearSelection and updateActionButtons, which hide the
     * action icons.
     */
    public void deleteImages(ArrayList<ImageItem> selectedItems) {
        if (images.size() > 1) {

            for (ImageItem item : selectedItems) {
                File file = new File(item.getPath());
                file.delete();
                Uri data = Uri.fromFile(file);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));

                // The index is looked up again for each item because every removal shifts later
                // items down. Example: deleting items 1 and 3 of five; after item 1 goes, the old
                // item 3 sits at index 2.
                int idx = images.indexOf(item);

                images.remove(idx);
                selectedPositions.remove(idx);
                adapter.notifyItemRemoved(idx);
                adapter.notifyDataSetChanged();
            }


            // One selected item gives the singular message and more than one the plural; an empty
            // selection shows no toast.
            if (selectedItems.size() == 1) {
                toast = ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_delete, getString(R.string.msg_image_deleted), Toast.LENGTH_SHORT, context.getResources().getDrawable(R.drawable.drwable_custom_toast_bg), ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                toast.show();
            } else if (selectedItems.size() > 1) {
                toast = ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_delete, getString(R.string.msg_selected_images_are_deleted), Toast.LENGTH_SHORT, context.getResources().getDrawable(R.drawable.drwable_custom_toast_bg), ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                toast.show();
            }
        } else {
            ImageItem item = images.get(0);
            File file = new File(item.getPath());
            file.delete();
            Uri data = Uri.fromFile(file);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
            images.clear();
            adapter.notifyDataSetChanged();
            selectedPositions.clear();
            toast = ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_delete, getString(R.string.msg_image_deleted), Toast.LENGTH_SHORT, context.getResources().getDrawable(R.drawable.drwable_custom_toast_bg), ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            toast.show();

        }
        clearSelection();
        updateActionButtons();
    }


    /**
     * Unselects every item and empties both selection collections. The closing setChecked(false)
     * reaches setAllSelected only if the box was checked, and then it finds nothing left to
     * unselect.
     */
    private void clearSelection() {
        if (images.size() > 0) {
            for (ImageItem item : images) {
                if (item.isSelected()) {
                    item.setSelected(false);
                    adapter.notifyDataSetChanged();

                }
            }
        }
        selectedPositions.clear();
        selectedImages.clear();
        ivDeleteData.setVisibility(View.GONE);
        ivShareData.setVisibility(View.GONE);

        cbSelectionAll.setChecked(false);

    }


    /**
     * Share and delete both need at least one selected image; otherwise a long warning toast is
     * shown instead.
     */
    @OnClick({R.id.ivBack, R.id.ivShareData, R.id.ivDeleteData})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:

                onBackPressed();
                break;
            case R.id.ivShareData:
                if (selectedImages.size() > 0) {
                    ActionUtils.shareImages(this, selectedImages);
                } else {
                    toast = ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_warning, getString(R.string.please_select_image_first), Toast.LENGTH_LONG, context.getResources().getDrawable(R.drawable.drwable_custom_toast_bg), ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                    toast.show();
                }


                break;

            case R.id.ivDeleteData:
                if (selectedImages.size() > 0) {
                    showDeleteDialog();
                } else {
                    toast = ActionUtils.makeCustomToast(getApplicationContext(), R.drawable.ic_warning, getString(R.string.please_select_image_first), Toast.LENGTH_LONG, context.getResources().getDrawable(R.drawable.drwable_custom_toast_bg), ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                    toast.show();
                }
                break;
        }
    }


    @Override
    protected void onResume() {
        if (needsReload) {
            needsReload = false;
            if (adapter != null) {
                // loadImages only adds entries, so the old ones are cleared first to avoid
                // duplicates.
                images.clear();
                adapter.notifyDataSetChanged();

                loadImages();


            }
        // Runs whenever a reload was requested, even when adapter is null; with an empty list,
        // clearSelection does not touch the adapter.
        clearSelection();
            updateActionButtons();
        }
        super.onResume();
    }

    /**
     * Cancels any showing toast and shows an interstitial ad before leaving. When shouldOpenHome
     * is set, HomeScreen is started and this screen finished before the normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (toast != null)
            toast.cancel();
        AdHelper.showInterstitialAd(this);
        if(shouldOpenHome){
            goToHome();
        }
        super.onBackPressed();
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeScreen to the front by removing the
     * activities above it in the task.
     */
    private void goToHome() {
        Intent intent = new Intent(this, HomeScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        shouldOpenHome = false;
        finish();
    }

    /**
     * Ad callback that reloads both the native and the interstitial ad.
     */
    @Override
    public void onAdReady() {
        AdHelper.loadNativeAd(fb_native_ad_container, false, this);
        AdHelper.loadInterstitialAd(this);
    }

    /**
     * Supplies this screen as the AdAwareView that the base class asks for.
     */
    @Override
    protected AdAwareView getAdCallback() {
        return this;
    }
}
