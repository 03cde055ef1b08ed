/*
 * Shows the subfolders and photos of the current offline-album folder in a sectioned five-column
 * grid and runs two flows on it. Launched with TYPE_EDIT it is a picker: folders cannot be
 * checked, checked images are capped at maxSelect, the caller's earlier paths go to the adapter as
 * excluded, and confirm returns the checked image paths. Otherwise a long press moves displayMode
 * from 1 to 2, where delete, export and move act on the checked items and the title buttons create
 * or rename folders. The handlers share folderManager's current path, photoData and photoAdapter's
 * selection, and most actions end by returning to displayMode 1 and reloading.
 */
package com.telravo.rapairedoutside.sdk.photos;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.telravo.base.log.OcftLogger;
import com.telravo.base.util.DensityUtil;
import com.telravo.base.util.FileUtils;
import com.telravo.base.util.StringUtils;
import com.telravo.base.util.ThrottleUtils;
import com.telravo.rapairedoutside.sdk.R;
import com.telravo.rapairedoutside.sdk.base.ToastUtil;
import com.telravo.rapairedoutside.sdk.base.dialog.MessageDialog;
import com.telravo.rapairedoutside.sdk.base.dialog.SubmitOnClickListener;
import com.telravo.rapairedoutside.sdk.camera.PhotoWatermarker;
import com.telravo.rapairedoutside.sdk.folder.FolderBrowser;
import com.telravo.rapairedoutside.sdk.folder.tree.FolderTreeAdapter;
import com.telravo.rapairedoutside.sdk.folder.tree.FolderTreeItem;
import com.telravo.rapairedoutside.sdk.photos.adapter.PhotoLocalAdapter;
import com.telravo.rapairedoutside.sdk.photos.adapter.SectionedSpanSizeLookup;
import com.telravo.rapairedoutside.sdk.photos.image.FileBase;
import com.ixreza.agent.android.harvest.crash.CrashTrail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoOutlineActivity extends BasePhotoOutlineActivity {


    /**
     * Default cap. It is replaced by EXTRA_ACTIVITY_NUMBER in readIntentExtras, which also
     * defaults to 100.
     */
    private int maxSelect = 100;
    /**
     * Key for the selection cap, written by PhotoNavigator.startPhotoOutlineForResult next to
     * EXTRA_ACTIVITY_TYPE.
     */
    public static String EXTRA_ACTIVITY_NUMBER = "extra_activity_number";
    /**
     * Key for paths the caller chose earlier; in edit mode they are passed to the adapter's
     * setExcludedPaths.
     */
    public static String EXTRA_ACTIVITY_CHOOSE_IMAGE = "extra_activity_choose_image";
    /**
     * Starts empty, but readIntentExtras replaces it with the intent's list, which
     * getStringArrayListExtra returns as null when the extra is absent.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_photo_outline;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order matters: readIntentExtras sets mode from the intent before applyMode and
        // setUpViews read it, and setUpViews creates photoAdapter.
        super.onCreate(savedInstanceState);
        readIntentExtras();
        applyMode();
        setUpViews();
    }

    private void readIntentExtras() {
        // A launch without a type, such as PhotoNavigator.startPhotoOutline, falls back to
        // TYPE_VIEW, so all the edit-only setup below is skipped.
        mode = getIntent().getIntExtra(EXTRA_ACTIVITY_TYPE, TYPE_VIEW);
        maxSelect = getIntent().getIntExtra(EXTRA_ACTIVITY_NUMBER, 100);

        selectedPaths = getIntent().getStringArrayListExtra(EXTRA_ACTIVITY_CHOOSE_IMAGE);
    }


    private void applyMode() {
        // displayMode starts equal to mode; later setDisplayMode calls change displayMode, while
        // in this class only readIntentExtras assigns mode.
        displayMode= mode;

        // Edit mode swaps the photo action bar for the confirm bar and hides the second title
        // button, the one whose click runs renameSelected.
        if (mode == TYPE_EDIT) {
            photoBottomLayout.setVisibility(View.GONE);
            confirmBottomLayout.setVisibility(View.VISIBLE);
            refreshTitleButtons(displayMode);
            setRightVisible2(false);
        }
    }


    private void setUpViews() {

        /**
         * 拍照
         */
        takePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PhotoOutlineActivity.class);
                PhotoNavigator nav = new PhotoNavigator();

                // The camera is pointed at the folder currently shown and answers with request
                // code 99; without a current path nothing is launched and only a toast appears.
                String currentPath = folderManager.getCurrentPath();
                if (currentPath != null) {
                    nav.startCameraWithPath(getFragmentActivity(), currentPath);
                } else {
                    ToastUtil.show(getContext(), "获取文件夹失败");
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PhotoOutlineActivity.class);
                // Leaves multi-select by going back to displayMode 1.
                setDisplayMode(1);
            }
        });

        chooseAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The new state goes to selectAll and the grid redraws, then the box label flips
                // and the rename button is recomputed, since the selection may now be exactly one
                // folder.
                photoAdapter.selectAll(checked);
                photoAdapter.notifyDataSetChanged();
                if (checked) {
                    chooseAllBox.setText(getString(R.string.photo_outline_bottom_choose_no));
                } else {
                    chooseAllBox.setText(getString(R.string.photo_outline_bottom_choose));
                }
                updateRenameButton();
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PhotoOutlineActivity.class);
                // Delete uses getAllSelected, so checked folders are removed along with images,
                // unlike export and move, which refuse folders.
                List<FileBase> all = photoAdapter.getAllSelected();
                if (all == null || all.size() == 0) {
                    ToastUtil.show(getContext(), "请选择图片！");
                    return;
                }

                MessageDialog.builder().setMessage("离线相册删除后本地相册会一起删除，请提前导出到其他相册保存。此操作不可恢复，确认删除?")
                        .setPositiveText("确认删除")
                        .setNegativeText("取消")
                        .setSubmitListener(new SubmitOnClickListener() {
                            @Override
                            public void onClick() {
                                // Runs only after the user presses the dialog's positive button.
                                deleteSelected(all);
                            }
                        })
                        .show(getSupportFragmentManager());
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PhotoOutlineActivity.class);
                // Confirm proceeds only when getSelectedFolders yields null or empty and getSelectedImages
                // yields at least one item. Either failing check shows the same toast.
                List<FileBase> selectedFolders = photoAdapter.getSelectedFolders();
                if (selectedFolders != null && selectedFolders.size() > 0) {
                    ToastUtil.show(getContext(), "请选择图片！");
                    return;
                }
                List<FileBase> all = photoAdapter.getSelectedImages();
                if (all == null || all.size() == 0) {
                    ToastUtil.show(getContext(), "请选择图片！");
                    return;
                }

                returnSelectedPaths(all);
            }
        });

        exportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PhotoOutlineActivity.class);
                // Export and move repeat confirm's checks: any checked folder, or no checked
                // image, stops them with the same toast.
                List<FileBase> selectedFolders = photoAdapter.getSelectedFolders();
                if (selectedFolders != null && selectedFolders.size() > 0) {
                    ToastUtil.show(getContext(), "请选择图片！");
                    return;
                }
                List<FileBase> all = photoAdapter.getSelectedImages();
                if (all == null || all.size() == 0) {
                    ToastUtil.show(getContext(), "请选择图片！");
                    return;
                }

                exportToAlbum(all);
            }
        });

        moveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PhotoOutlineActivity.class);
                List<FileBase> selectedFolders = photoAdapter.getSelectedFolders();
                if (selectedFolders != null && selectedFolders.size() > 0) {
                    ToastUtil.show(getContext(), "请选择图片！");
                    return;
                }
                List<FileBase> all = photoAdapter.getSelectedImages();
                if (all == null || all.size() == 0) {
                    ToastUtil.show(getContext(), "请选择图片！");
                    return;
                }

                // Only opens the folder picker; files move once a destination is submitted there.
                moveToFolder(all);
            }
        });

        /**
         * 初始化适配器
         */
        photoAdapter = new PhotoLocalAdapter(getContext(), new PhotoLocalAdapter.ItemActionListener() {
            // onCheckChanging is asked before each checkbox change; returning false vetoes it, and
            // the box is unchecked by hand because the click has already toggled it.
            @Override
            public boolean onCheckChanging(CompoundButton view, boolean checked, int position, boolean isFolder) {
                // Only edit mode restricts checking: folders are refused, and a new check is
                // refused once getSelectedImages already holds maxSelect items. Example: with
                // maxSelect 9 and 9 images checked, the tenth check is undone with a toast, while
                // unchecking always returns true here.
                if (mode == TYPE_EDIT ) {
                    if (isFolder) {
                        ToastUtil.show(getContext(), "上传照片，不能选择文件夹");
                        view.setChecked(false);
                        return false;
                    }
                    if (checked) {
                        List<FileBase> all = photoAdapter.getSelectedImages();
                        if (all != null && all.size() >= maxSelect) {
                            ToastUtil.show(getContext(), "最多可选择" + maxSelect + "张");
                            view.setChecked(false);
                            return false;
                        }
                    }
                }
                return true;
            }

            @Override
            public void onCheckChanged(CompoundButton view, boolean checked, int position, boolean isFolder) {
                updateRenameButton();
            }

            @Override
            public void onItemClick(int position, boolean isFolder) {
                if (isFolder) {
                    // Folders open only in displayMode 1 or in edit mode, so during view-mode
                    // multi-select a folder tap changes nothing.
                    if (displayMode == 1 || mode == TYPE_EDIT) {
                        // For folder taps, position indexes getFolders. The new path is the
                        // current path plus "/" plus that folder's stored name.
                        folderManager.setCurrentPath(folderManager.getCurrentPath() + "/" + photoData.getFolders().get(position).getName());
                        setTitleText(PhotoLocalAdapter.formatName(photoData.getFolders().get(position).getName()));
                        reloadPhotos();
                        // After descending into a subfolder the first right title button is
                        // hidden.
                        setRightVisible(false);
                    }

                } else {

                    // For file taps, position indexes getFiles. The preview gets every file path
                    // in order, so position is also the starting page.
                    List<FileBase> files = photoData.getFiles();
                    List<String> images = new ArrayList<>();

                    for (FileBase file : files) {
                        images.add(file.getPath());
                    }
                    showPreview(images, position);

                    PhotoWatermarker.readExifInfo(files.get(position).getPath());
                }
            }

            @Override
            public void onItemLongClick(int position, boolean isFolder) {
                // Long press starts multi-select only from displayMode 1 and pre-checks the
                // pressed item; position indexes getFolders for folders and getFiles for files, as
                // in onItemClick.
                if (displayMode == 1) {
                    setDisplayMode(2);
                    if (isFolder) {
                        photoData.getFolders().get(position).setChoosed(true);
                    } else {
                        photoData.getFiles().get(position).setChoosed(true);
                    }
                    updateRenameButton();
                    photoAdapter.notifyDataSetChanged();
                }
            }
        });


        // Edit mode turns on selection, blocks folder checkboxes in the adapter as well as in
        // onCheckChanging, and hands over the caller's earlier paths as excluded.
        if (mode == TYPE_EDIT) {
            photoAdapter.setSelectable(true);
            photoAdapter.setFolderCheckable(false);
            photoAdapter.setExcludedPaths(selectedPaths);
        }

        /**
         * 初始化照片展示面板
         */
        imageList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(this, 2.0f)));
        // Five columns per row with span sizes from SectionedSpanSizeLookup over the adapter;
        // SpaceItemDecoration's arithmetic is written for the same five columns.
        GridLayoutManager layout = new GridLayoutManager(this, 5);
        layout.setSpanSizeLookup(new SectionedSpanSizeLookup(photoAdapter, layout));
        imageList.setLayoutManager(layout);
        imageList.setAdapter(photoAdapter);

        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Adds spacing between non-header cells, using the adapter's item index for a position as the
     * key for both the top and right checks.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        protected int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            int gridCol = ((PhotoLocalAdapter) parent.getAdapter()).getItemIndex(pos);
            ((PhotoLocalAdapter) parent.getAdapter()).getSectionIndex(pos);

            // 5列网格：非首行加上间距，非末列加右间距
            if (!((PhotoLocalAdapter) parent.getAdapter()).isHeader(pos)) {
                // Top spacing is added only when getItemIndex returns a value outside 0–4.
                if ((gridCol == 0) || (gridCol == 1) || (gridCol == 2) || (gridCol == 3) || (gridCol == 4)) {
                } else {
                    outRect.top = spacing;
                }
                // Right spacing goes on every non-header cell except those whose index is 4, 9, 14
                // and so on. Example: index 7 gets right spacing because 8 % 5 is 3, while index 9
                // gets none because 10 % 5 is 0.
                if ((gridCol + 1) % 5 == 0) {

                } else {
                    outRect.right = spacing;
                }
            }
        }
    }


    /**
     * Shows the rename button only when exactly one item is selected and it is a folder, the same
     * condition renameSelected checks again before acting.
     */
    private void updateRenameButton() {
        List<FileBase> list = photoAdapter.getAllSelected();
        if (list.size() == 1 && list.get(0).isDirectory()) {
            setRightVisible2(true);
        } else {
            setRightVisible2(false);
        }
    }

    /**
     * Shared callback for both dialogs: showFolderNameDialog passes the entered name,
     * showFolderTreeDialog passes the chosen folder's full path.
     */
    interface OnNameSubmitListener {
        void onNameSubmit(String name);
    }

    private void showFolderNameDialog(String folderName, OnNameSubmitListener listener) {
        // The dialog is shown first and filled by setContentView at the end of this method.
        Dialog dialog = new Dialog(PhotoOutlineActivity.this, R.style.Theme_AppCompat_Dialog);

        dialog.show();
        View contentView = LayoutInflater.from(PhotoOutlineActivity.this).inflate(R.layout.dialog_photo_title_dialog, null);
        TextView cancel = contentView.findViewById(R.id.dialog_cancel);
        TextView confirm = contentView.findViewById(R.id.dialog_confirm);
        TextView title = contentView.findViewById(R.id.tv_title);
        final EditText editText = contentView.findViewById(R.id.et_title);

        // An empty folderName means "new folder"; anything else is a rename with the field prefilled.
        if (StringUtils.isEmpty(folderName)) {
            title.setText(getResources().getString(R.string.photo_outline_add_folder));
        } else {
            title.setText(getResources().getString(R.string.photo_outline_update_folder));
        }

        editText.setText(folderName);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PhotoOutlineActivity.class);
                // A repeated tap inside ThrottleUtils' window is rejected before any validation or
                // callback runs.
                if (ThrottleUtils.isRepeatedClick()) {
                    ToastUtil.show(getContext(), "请不要点击过快！");
                    return;
                }
                // The name is trimmed and must be non-empty with no '_' or '/'. The slash rule
                // matters because callers append the name to the current path as one segment:
                // "a/b" would point into a nested folder.
                String name = editText.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    ToastUtil.show(getContext(), "文件夹名不能为空！");
                    return;
                }

                if (name.contains("_")) {
                    ToastUtil.show(getContext(), "文件夹命名不能有下划线！");
                    return;
                }

                if (name.contains("/")) {
                    ToastUtil.show(getContext(), "文件夹命名不能有斜杠！");
                    return;
                }

                // The dialog closes only after the listener runs, so a rejected name leaves it
                // open for correction.
                listener.onNameSubmit(name);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PhotoOutlineActivity.class);
                dialog.dismiss();
            }
        });

        dialog.setContentView(contentView);
    }

    private void showFolderTreeDialog(OnNameSubmitListener listener) {
        Dialog dialog = new Dialog(PhotoOutlineActivity.this, R.style.Theme_AppCompat_Dialog);

        dialog.show();
        View contentView = LayoutInflater.from(PhotoOutlineActivity.this).inflate(R.layout.dialog_photo_folder_list_dialog, null);
        TextView cancel = contentView.findViewById(R.id.dialog_cancel);
        TextView confirm = contentView.findViewById(R.id.dialog_confirm);
        RecyclerView recyclerViewList = contentView.findViewById(R.id.rv_folder_list);

        // Destinations are the root itself plus whatever listSubFolders returns for the root path.
        List<FileBase> folderList = FolderBrowser.listSubFolders(folderManager.getRootPath());

        OcftLogger.info("folderList.size()=" + folderList.size());

        final FolderTreeAdapter adapter = new FolderTreeAdapter(this);
        List<FolderTreeItem> data = new ArrayList<FolderTreeItem>();

        // A root entry is put first, so position 0 is the root and position n is folderList item
        // n-1, letting adapter positions index treeItems directly.
        data.add(new FolderTreeItem(new FileBase("离线相册", folderManager.getRootPath(), 0L), true));

        for (FileBase file : folderList) {
            data.add(new FolderTreeItem(file, false));
        }

        adapter.setItems(data);
        final List<FolderTreeItem> treeItems = data;

        recyclerViewList.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewList.setAdapter(adapter);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PhotoOutlineActivity.class);
                if (ThrottleUtils.isRepeatedClick()) {
                    ToastUtil.show(getContext(), "请不要点击过快！");
                    return;
                }
                // With no selection the adapter gives NO_POSITION (-1) and the move stops;
                // otherwise index picks the root or a subfolder path from treeItems.
                int index = adapter.getSelectedPosition();
                if (index == RecyclerView.NO_POSITION) {
                    ToastUtil.show(getContext(), "请选择目录！");
                    return;
                }
                String path = treeItems.get(index).getPath();

                // Choosing the folder already shown is refused, since the files are already there.
                if (folderManager.getCurrentPath().equals(path)) {
                    ToastUtil.show(getContext(), "已经在该目录下");
                    return;
                }

                listener.onNameSubmit(path);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PhotoOutlineActivity.class);
                dialog.dismiss();
            }
        });

        dialog.setContentView(contentView);
    }

    @Override
    protected void onRightClick() {

        // A second tap within 1000 ms is ignored, so a burst of taps opens one new-folder dialog.
        if (ThrottleUtils.isRepeatedClickWithin(1000)) {
            return;
        }

        showNewFolderDialog();
    }

    @Override
    protected void onRightSecondClick() {
        // The base handler runs before the throttle check, so it is not throttled; only the rename
        // step is.
        super.onRightSecondClick();

        if (ThrottleUtils.isRepeatedClickWithin(1000)) {
            return;
        }

        renameSelected();
    }

    /**
     * Paths are collected in the order getSelectedImages returned them.
     */
    private void returnSelectedPaths(List<FileBase> selected) {
        ArrayList<String> paths = new ArrayList<>();
        for (FileBase file : selected) {
            paths.add(file.getPath());
        }
        setResultAndFinish(paths);
    }

    private void setResultAndFinish(ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.putExtra("Images", paths);
        intent.putExtra("imageType", 2);
        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so the caller must test
        // for 1; the paths travel under "Images" with imageType 2.
        setResult(1, intent);
        finish();
    }

    /**
     * Unlike move and delete, this path returns to displayMode 1 without reloading the grid.
     */
    private void exportToAlbum(List<FileBase> list) {
        FolderBrowser.insertImagesToGallery(getContext(), list);
        ToastUtil.show(getContext(), "导出成功，请去手机相册查看");
        setDisplayMode(1);
    }

    private void moveToFolder(List<FileBase> list) {
        showFolderTreeDialog(new OnNameSubmitListener() {
            @Override
            public void onNameSubmit(String path) {
                boolean result = true;
                for (FileBase file : list) {
                    // Each file keeps its name and goes to path + "/" + name, e.g. a.jpg moved to
                    // /root/x becomes /root/x/a.jpg; the non-short-circuit &= still tries every
                    // file after a failure.
                    result &= FileUtils.renameFile(file.getPath(), path + "/" + file.getName());
                }
                ToastUtil.show(getContext(), result ? "移动成功" : "移动失败");
                setDisplayMode(1);
                reloadPhotos();
            }
        });
    }

    private void deleteSelected(List<FileBase> all) {
        // result stays true only if every item is deleted.
        boolean result = true;
        for (FileBase file : all) {
            // Files are removed with deletePicture, folders through FileUtils.deleteDirectory.
            if (!file.isDirectory()) {
                result &= deletePicture(file.getPath());
            } else {
                result &= deleteDirectory(file.getPath());
            }
        }

        if (result) {
            ToastUtil.show(getContext(), "批量删除成功！");
        } else {
            ToastUtil.show(getContext(), "批量删除异常，请刷新页面");
        }
        // Multi-select ends and the grid reloads whether or not every delete succeeded.
        setDisplayMode(1);
        reloadPhotos();
    }

    private boolean deleteDirectory(String folderPath) {
        return FileUtils.deleteDirectory(folderPath);
    }

    /**
     * Returns true only when the file existed and File.delete succeeded; a missing file, a failed
     * delete or any exception gives false, so a file already removed elsewhere counts as a
     * failure.
     */
    private boolean deletePicture(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.delete()) {
                    OcftLogger.info("deletePicture success, path=" + filePath);
                    return true;
                } else {
                    OcftLogger.info("deletePicture failed, path=" + filePath);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private void showNewFolderDialog() {
        showFolderNameDialog("", new OnNameSubmitListener() {
            @Override
            public void onNameSubmit(String name) {
                // The new folder is created directly under the folder currently shown, and the
                // reload makes it appear in the grid.
                FileUtils.createDirectory(folderManager.getCurrentPath() + "/" + name);
                ToastUtil.show(getContext(), "新建文件夹成功");
                setDisplayMode(1);
                reloadPhotos();
            }
        });
    }

    private void renameSelected() {
        final List<FileBase> selected = photoAdapter.getAllSelected();

        // Rename needs exactly one selection and it must be a folder; zero items, several items or
        // a single file all give the same toast.
        if (selected.size() > 1 || selected.size() == 0) {
            ToastUtil.show(getContext(), "请选择一个文件夹");
            return;
        }
        if (!selected.get(0).isDirectory()) {
            ToastUtil.show(getContext(), "请选择一个文件夹");
            return;
        }

        // The dialog is prefilled with formatName of the stored name, while the rename below uses
        // the stored name itself as its source.
        showFolderNameDialog(PhotoLocalAdapter.formatName(selected.get(0).getName()), new OnNameSubmitListener() {
            @Override
            public void onNameSubmit(String name) {
                final String parentFolder = folderManager.getCurrentPath();
                // Both old and new paths are built from the current path, so the folder is renamed
                // in place under the name exactly as the user typed it.
                if (FileUtils.renameFile(parentFolder + "/" + selected.get(0).getName(), parentFolder + "/" + name)) {
                    OcftLogger.info("重命名成功");
                    ToastUtil.show(getContext(), "重命名成功！");
                } else {
                    ToastUtil.show(getContext(), "重命名失败！");
                    OcftLogger.info("重命名失败");
                }
                setDisplayMode(1);
                reloadPhotos();
            }
        });
    }
}
