/*
 * Base activity for a local photo album screen. It first checks the write-storage permission, then
 * loads the current folder through FolderBrowser into PhotoLocalAdapter, and lets subclasses
 * switch between a browse bar and a multi-select delete bar. showPreview lays a full-screen pager
 * over the list, with an index counter and a delete tool; deleting removes the file and its pager
 * entry. Closing the preview reloads the folder and keeps the adapter's selections. Back presses
 * unwind in order: preview first, then select mode, then a subfolder back to root. photoAdapter is
 * read here but never assigned, so a subclass has to set it before photos load or the mode
 * changes.
 */
package com.telravo.rapairedoutside.sdk.photos;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telravo.base.log.OcftLogger;
import com.telravo.base.util.StatusBarUtil;
import com.telravo.rapairedoutside.sdk.BaseActivity;
import com.telravo.rapairedoutside.sdk.R;
import com.telravo.rapairedoutside.sdk.base.dialog.ExitSubmitOnClickListener;
import com.telravo.rapairedoutside.sdk.base.dialog.MessageDialog;
import com.telravo.rapairedoutside.sdk.base.dialog.SubmitOnClickListener;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.rapairedoutside.sdk.base.permission.PermissionListener;
import com.telravo.rapairedoutside.sdk.base.permission.PermissionRequester;
import com.telravo.rapairedoutside.sdk.camera.dialog.ShowImagesAdapter;
import com.telravo.rapairedoutside.sdk.camera.dialog.ShowImagesViewPager;
import com.telravo.rapairedoutside.sdk.folder.FolderBrowser;
import com.telravo.rapairedoutside.sdk.photos.adapter.PhotoLocalAdapter;
import com.telravo.rapairedoutside.sdk.photos.image.FileBase;
import com.telravo.rapairedoutside.sdk.photos.image.ImageSelection;
import com.ixreza.agent.android.harvest.crash.CrashTrail;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相册管理Activity基类
 * <p/>
 * 封装了photo相关的功能
 */
public abstract class BasePhotoOutlineActivity extends BaseActivity {

    /**
     * Set to false in onStop whenever coarse-location permission is missing; otherwise it keeps
     * its value.
     */
    private boolean locationEnabled;

    /**
     * Intent extra key and the two values used for mode; handleBack compares mode with TYPE_EDIT
     * to skip the select-mode step and to keep the add-folder button hidden.
     */
    public static String EXTRA_ACTIVITY_TYPE = "extra_activity_type";
    public static int TYPE_VIEW = 1;
    public static int TYPE_EDIT = 2;
    /**
     * 相册模式
     */
    protected int mode;
    /**
     * 相册显示模式，编辑模式可选择多个图片进行删除等操作
     */
    protected int displayMode;

    /**
     * Built anew on each checkStoragePermission call, and requestStoragePermission uses it, so the
     * check must run before any request.
     */
    PermissionRequester permissionRequester;

    // 相册控件和相关辅助类
    protected ImageSelection photoData;
    protected PhotoLocalAdapter photoAdapter; // 适配器
    protected FolderBrowser folderManager; // 相册管理器
    // views
    protected RecyclerView imageList;
    protected LinearLayout emptyLayout;
    // 拍照Layout
    protected LinearLayout photoBottomLayout;
    // 照片选择删除Layout
    protected LinearLayout deleteBottomLayout;
    // 确认Layout
    protected LinearLayout confirmBottomLayout;
    protected TextView takePhotoText;
    protected TextView cancelText;
    protected CheckBox chooseAllBox;
    protected TextView deleteText;
    protected TextView confirmText;
    protected TextView exportText;
    protected TextView moveText;

    // 显示图片相关
    private ShowImagesViewPager imagePager;
    private ShowImagesAdapter imagePagerAdapter;
    private List<String> imageUrls;
    private RelativeLayout toolLayout;
    private TextView toolDeleteText;
    private TextView toolBackText;
    private TextView toolIndexText;
    private int currentIndex;
    /**
     * Holds only the write-storage permission and serves both the granted check and the request,
     * so the two always agree on what is asked.
     */
    String[] storagePermissions =
            new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, R.color.colorWhite, true);
        // Views are bound before titles or modes are set, and this call also wires the preview's
        // delete and back tools.
        initViews();
        setTitleText(getString(R.string.photo_outline_title));
        setRightText(getString(R.string.photo_outline_add_folder));
        setRightText2(getString(R.string.photo_outline_update_folder));
        // checkStoragePermission runs last because a grant reloads photos through folderManager,
        // which must exist by then.
        folderManager = new FolderBrowser(getActivityContext());

        checkStoragePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * displayMode 1 shows the take-photo bar and hides the delete bar; any other value does the
     * reverse, and the confirm bar is left untouched.
     */
    protected void switchBottomBar(int displayMode) {
        photoBottomLayout.setVisibility(displayMode == 1 ? View.VISIBLE : View.GONE);
        deleteBottomLayout.setVisibility(displayMode == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Title buttons change only at the root folder: the first right button shows in browse mode
     * (1), the second in any other mode; inside a subfolder both keep their current visibility.
     */
    protected void refreshTitleButtons(int displayMode) {
        if (folderManager.getCurrentPath().equals(folderManager.getRootPath())) {
            setRightVisible(displayMode == 1);
            setRightVisible2(displayMode != 1);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OcftLogger.debug("onActivityResult requestCode=" + requestCode + "|resultCode=" + resultCode);
        // The two request codes are tested separately: a cancelled result for 100 repeats the
        // permission check, and a cancelled result for 99 reloads the current folder.
        if (requestCode == 100 && resultCode == RESULT_CANCELED) {
            checkStoragePermission();
        }
        if (requestCode == 99 && resultCode == RESULT_CANCELED) {
            reloadPhotos();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Checked on every stop, so the flag drops as soon as coarse location is no longer
        // granted.
        if (!AndPermission.hasPermission(getActivityContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationEnabled = false;
        }
    }

    /**
     * 检查存储权限，未授权时先弹窗提示再申请
     */
    public void checkStoragePermission() {
        List<String> perms = new ArrayList();
        Collections.addAll(perms, storagePermissions);

        permissionRequester = new PermissionRequester(getFragmentActivity());

        // When the permission is missing, a rationale dialog comes first: accepting requests it,
        // refusing shows a toast and finishes the activity. When it is already granted, the
        // request still runs, so the grant callback calls reloadPhotos and the first folder load
        // happens the same way in both cases.
        if (!AndPermission.hasPermission((Context) this, perms)) {
            String strPermissions = permissionRequester.buildRationaleMessage(BasePhotoOutlineActivity.this, storagePermissions);
            MessageDialog.builder()
                    .setTitle("提示", true)
                    .setMessage(strPermissions)
                    .setPositiveText("去授权")
                    .setNegativeText("拒绝")
                    .setSubmitListener(new SubmitOnClickListener() {
                        @Override
                        public void onClick() {
                            requestStoragePermission();
                        }
                    })
                    .setExitListener(new ExitSubmitOnClickListener() {
                        @Override
                        public void onClick() {
                            ToastUtil.show(getActivityContext(), "请允许访问文件权限");
                            finish();
                        }
                    })
                    .show(getSupportFragmentManager());
        } else {
            requestStoragePermission();
        }

    }

    private void requestStoragePermission() {
        // The callback is registered before the request, so the outcome reaches it.
        permissionRequester.setCallback(new PermissionListener() {
            @Override
            public void onGranted(List<String> permissions) {
                reloadPhotos();
            }

            @Override
            public void onRejected(List<String> permissions) {
                // Only write storage is requested, so a rejected list that names it shows a toast
                // and skips the reload. For example, ["WRITE_EXTERNAL_STORAGE"] gives a toast and
                // no reload, while an empty list still reloads the folder.
                boolean isPermanentlyDenied = false;
                for (String permission : permissions) {
                    OcftLogger.debug("onFailed,permission=" + permission);
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        isPermanentlyDenied = true;
                        ToastUtil.show(getActivityContext(), "请允许访问文件权限");
                    }
                }
                if (!isPermanentlyDenied) {
                    reloadPhotos();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDenied() {
            }
        });

        permissionRequester.requestPermissions(
                storagePermissions);

    }


    /**
     * 获取默认布局
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_photo_outline;
    }

    // 初始化控件
    private void initViews() {
        takePhotoText = (TextView) findViewById(R.id.tv_take_photo);
        imageList = (RecyclerView) findViewById(R.id.rv_image);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        photoBottomLayout = (LinearLayout) findViewById(R.id.layout_bottom_photo);
        deleteBottomLayout = (LinearLayout) findViewById(R.id.layout_bottom_delete);
        confirmBottomLayout = (LinearLayout) findViewById(R.id.layout_bottom_confirm);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        chooseAllBox = (CheckBox) findViewById(R.id.cb_all_choose);
        deleteText = (TextView) findViewById(R.id.tv_delete);

        confirmText = (TextView) findViewById(R.id.tv_confirm);
        exportText = (TextView) findViewById(R.id.tv_export);
        moveText = (TextView) findViewById(R.id.tv_move);

        imagePager = (ShowImagesViewPager) findViewById(R.id.vp_images);
        toolLayout = (RelativeLayout) findViewById(R.id.layout_tool);

        toolDeleteText = (TextView) findViewById(R.id.tv_tool_delete);

        // Deletes the page that is showing, read from currentIndex at tap time, and only after the
        // confirm dialog.
        toolDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, BasePhotoOutlineActivity.class);
                showDeleteConfirm(currentIndex);
            }
        });

        toolBackText = (TextView) findViewById(R.id.tv_tool_back);

        // Goes through onBackPressed, so while the preview is visible it closes the preview rather
        // than leaving the screen.
        toolBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, BasePhotoOutlineActivity.class);
                onBackPressed();
            }
        });

        toolIndexText = (TextView) findViewById(R.id.tv_tool_image_index);

    }

    /**
     * Order matters: bars and title buttons follow the new mode, the adapter becomes selectable
     * only in mode 2, and choices are cleared, so every mode switch drops the current selection.
     * photoAdapter and folderManager must already exist.
     */
    protected void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        switchBottomBar(this.displayMode);
        refreshTitleButtons(this.displayMode);
        photoAdapter.setSelectable(this.displayMode == 2);
        photoAdapter.clearChoices();
        photoAdapter.notifyDataSetChanged();
    }


    // 相册点击相应BACK键
    @Override
    public void onBackPressed() {
        if (!handleBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it consumed the press; the checks run from the innermost state outward.
     */
    private boolean handleBack() {
        if (imagePager.getVisibility() == View.VISIBLE) {
            hidePreview();
            return true;
        }
        // Outside edit mode, select mode (2) falls back to browse mode and unchecks select-all;
        // any other display mode falls through to the folder check.
        if (mode != TYPE_EDIT) {
            switch (displayMode) {
                case 2:
                    setDisplayMode(1);
                    chooseAllBox.setChecked(false);
                    return true;
                default:
            }
        }
        // In a subfolder it jumps straight to the root, resets the title, shows the add-folder
        // button unless in edit mode, and reloads. It returns false only at the root with no
        // preview and no select mode, so the system handles the press.
        if (!folderManager.getCurrentPath().equals(folderManager.getRootPath())) {
            folderManager.setCurrentPath(folderManager.getRootPath());
            setTitleText("离线相册");
            if (mode != TYPE_EDIT) {
                setRightVisible(true);
            }
            reloadPhotos();
            return true;
        }
        return false;
    }


    // 删除照片确认
    private void showDeleteConfirm(final int index) {
        // The dialog cannot be cancelled, and only the positive button deletes; the index is fixed
        // when the tool was tapped.
        MessageDialog.builder()
                .setTitle("确定删除当前照片？")
                .setMessage("确定删除当前照片？")
                .setPositiveText("删除")
                .setPositiveColor(getResources().getColor(R.color.dialog_btn_confirm_exit))
                .setNegativeText("取消")
                .setCancelable(false)
                .setSubmitListener(new SubmitOnClickListener() {
                    @Override
                    public void onClick() {
                        deleteImageFile(index);
                    }
                }).show(getSupportFragmentManager());
    }

    /**
     * Only the upper bound is checked, so a position at or past the end is ignored. imageUrls is
     * the list passed to showPreview, so removal also changes the caller's list.
     */
    public void removeImageAt(int position) {
        OcftLogger.debug("deletePictureRenew, position=" + position + "|mImgUrls.size()=" + imageUrls.size());
        if (position < imageUrls.size()) {
            imageUrls.remove(position);
            updateIndexText();
            imagePagerAdapter.setImageUrls(imageUrls);
            imagePagerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * A missing file is not an error: the entry is still removed from the pager, and a failed
     * delete is only logged. With one image left the preview closes with a toast instead of
     * leaving an empty pager, and hidePreview then reloads the folder. Any exception, such as a
     * bad index, is printed and swallowed.
     */
    private void deleteImageFile(int index) {
        //1.删除图片文件
        File file = null;
        try {
            file = new File(imageUrls.get(index));
            boolean isdelete = false;
            if (file.exists()) {
                isdelete = file.delete();
                if (isdelete) {
                    OcftLogger.debug("file deleteImage success");
                } else {
                    OcftLogger.debug("file deleteImage failed");
                }
            }
            //2.从适配器中更新数据源
            if (imageUrls.size() == 1) {
                ToastUtil.show(this, "照片已删除");
                hidePreview();
            } else {
                removeImageAt(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 重新加载相册目录
    protected void reloadPhotos() {
        // Reloads the current folder without keeping the adapter's selections.
        loadFolderPhotos(false);
    }

    // 加载相册目录
    protected void loadFolderPhotos(boolean pickBack) {
        // Always loads the folder in getCurrentPath, and the result is applied on the UI thread
        // through runOnUiThread. With pickBack true, the selections are read before setPhotoData
        // replaces the data and reapplied afterwards, so returning from the preview keeps them.
        folderManager.loadFolderInfo(folderManager.getCurrentPath(), new FolderBrowser.OnFolderLoadListener() {
            @Override
            public void onLoaded(ImageSelection loadedData) {
                BasePhotoOutlineActivity.this.photoData = loadedData;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<FileBase> selectedFiles = photoAdapter.getAllSelected();
                        photoAdapter.setPhotoData(photoData);
                        if (pickBack) {
                            photoAdapter.selectFiles(selectedFiles);
                        }
                        // The empty view appears only when both the folder and the file lists
                        // are null or empty; one file in either list hides it.
                        if ((photoData.getFolders() == null || photoData.getFolders().size() == 0)
                                && (photoData.getFiles() == null || photoData.getFiles().size() == 0)) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    private void updateIndexText() {
        // The addition runs before the string join, so currentIndex 0 with five pages reads "1/5",
        // not "01/5".
        toolIndexText.setText(currentIndex + 1 + "/" + imagePagerAdapter.getCount());

    }

    /**
     * 显示照片原图
     */
    protected void showPreview(List<String> urls, int position) {
        // The toolbar is hidden so the pager and tool layout cover the whole screen.
        toolbar.setVisibility(View.GONE); // 标题栏隐藏
        imagePager.setVisibility(View.VISIBLE); // ImageShow
        toolLayout.setVisibility(View.VISIBLE); // 操作View
        setupPreview(urls, position);

    }


    private void hidePreview() {
        // ImageShow视图隐藏，显示主界面
        toolbar.setVisibility(View.VISIBLE);
        // handleBack only tests for VISIBLE, so INVISIBLE counts as closed.
        imagePager.setVisibility(View.INVISIBLE);
        // The adapter is dropped here; showPreview builds a new one on each call.
        imagePagerAdapter = null;
        toolLayout.setVisibility(View.GONE);
        // 更新界面适配器数据
        loadFolderPhotos(true);
    }

    /**
     * The adapter is set before setCurrentItem so the requested page exists. currentIndex is
     * stored before the listener is added so the delete tool has a valid index even if no page
     * event fires.
     */
    private void setupPreview(List<String> urls, int position) {
        imageUrls = urls;
        // 设置PagerAdapter
        imagePagerAdapter = new ShowImagesAdapter(urls, getActivityContext());
        imagePager.setAdapter(imagePagerAdapter);

        currentIndex = position;

        // The previous preview's listener goes, so only one runs per page change.
        imagePager.clearOnPageChangeListeners();
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CrashTrail.getInstance().onPageSelectedEnter(position, BasePhotoOutlineActivity.class);
                currentIndex = position;

                updateIndexText();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // updateIndexText is also called directly, so the counter is right even when no
        // page-selected event arrives.
        imagePager.setCurrentItem(position);
        updateIndexText();


        // Tapping an image toggles the tool layout between visible and gone, so the picture can be
        // seen without the controls.
        imagePagerAdapter.setImageOnClickListener(new ShowImagesAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(int position) {
                if (toolLayout.getVisibility() == View.GONE) {
                    toolLayout.setVisibility(View.VISIBLE);
                } else {
                    toolLayout.setVisibility(View.GONE);
                }
            }
        });
    }


}
