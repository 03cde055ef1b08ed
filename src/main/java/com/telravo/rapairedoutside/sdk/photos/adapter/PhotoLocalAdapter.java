/*
 * Shows an ImageSelection as a sectioned grid: an optional folder section followed by an optional
 * image section, each preceded by a header row from the base class. setPhotoData decides which
 * sections exist by storing their tags in items. Every count, bind and click looks up the tag at a
 * section index to choose between the folder list and the file list. Selection state lives on the
 * FileBase objects themselves, so the check box listener, clearChoices, selectAll, selectFiles and
 * the getSelected methods all read or write the same choose flags. Clicks and check changes go out
 * through ItemActionListener with the index inside the section.
 */
package com.telravo.rapairedoutside.sdk.photos.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telravo.base.util.DateUtils;
import com.telravo.base.util.StringUtils;
import com.telravo.rapairedoutside.sdk.R;
import com.telravo.rapairedoutside.sdk.photos.image.FileBase;
import com.telravo.rapairedoutside.sdk.photos.image.ImageSelection;
import com.ixreza.agent.android.harvest.crash.CrashTrail;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：本地照片适配器
 */
public class PhotoLocalAdapter extends SectionedRecyclerViewAdapter {
    /**
     * Tags stored in items to mark which list a section shows. They are compared with equals, so
     * only these two values have meaning.
     */
    private final String folderTypeTag = "file_type_folder";
    private final String imageTypeTag = "file_type_image";

    private LayoutInflater inflater;

    private Context context;

    private TitleClickListener titleClickListener;
    private ItemActionListener itemListener;

    /**
     * Replaced wholesale by setPhotoData. hasFolders and hasImages accept null here and then yield
     * no sections.
     */
    private ImageSelection photoData = new ImageSelection();
    /**
     * Section tags in display order: at most one folder tag, then at most one image tag. Section
     * index n reads items.get(n).
     */
    private List<String> items = new ArrayList<>();

    /**
     * When false, every check box is hidden. When true, folder check boxes are still hidden if
     * folderCheckable is false.
     */
    private boolean selectable = false;
    private boolean folderCheckable = true;
    /**
     * Paths whose check boxes are shown but disabled. It may be set to null, which the bind code
     * tolerates.
     */
    private ArrayList<String> excludedPaths = new ArrayList<>();

    /**
     * Callbacks receive the item index inside its section, not the adapter position, plus whether
     * that section is the folder one.
     */
    public interface ItemActionListener {
        void onItemClick(int position, boolean isFolder);

        void onItemLongClick(int position, boolean isFolder);

        /**
         * Called before the model changes. Returning false stops both the choose flag update and
         * the onCheckChanged call.
         */
        boolean onCheckChanging(CompoundButton view, boolean isChecked, int position, boolean isFolder);

        void onCheckChanged(CompoundButton view, boolean isChecked, int position, boolean isFolder);
    }

    /**
     * The inflater is created once from context. Sections stay empty until setPhotoData is called,
     * because items starts empty.
     */
    public PhotoLocalAdapter(Context context, ItemActionListener listener) {
        this.itemListener = listener;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    public void setTitleOnclickListener(TitleClickListener listener) {
        this.titleClickListener = listener;
    }

    /**
     * The list is stored as given and checked again on every bind, so later changes to it show
     * once rows rebind.
     */
    public void setExcludedPaths(ArrayList<String> ids) {
        this.excludedPaths = ids;
    }

    /**
     * Rebuilds the section list. A folder section is added only if there are folders, then an
     * image section only if there are files. For example, 0 folders and 5 files
     * gives a single image section at index 0. notifyDataSetChanged makes the base class rebuild
     * its position index.
     */
    public void setPhotoData(ImageSelection photoData) {
        this.photoData = photoData;
        // Clearing first drops tags from an earlier call, so a section is not listed twice.
        items.clear();
        if (hasFolders()) {
            items.add(folderTypeTag);
        }
        if (hasImages()) {
            items.add(imageTypeTag);
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getSectionCount() {
        return items.size();
    }

    @Override
    protected int getSectionItemCount(int section) {
        // Sections are keyed by tag, not by index. The folder section reads getFolders and
        // the image section reads getFiles.
        if (folderTypeTag.equals(items.get(section))) {
            return photoData.getFolders().size();
        } else if (imageTypeTag.equals(items.get(section))) {
            return photoData.getFiles().size();
        } else {
            return 0;
        }
    }

    /**
     * True only for a non-null, non-empty folder list, so an empty list adds neither a section nor
     * a lone header.
     */
    private boolean hasFolders() {
        return photoData != null && photoData.getFolders() != null && photoData.getFolders().size() > 0;
    }

    private boolean hasImages() {
        return photoData != null && photoData.getFiles() != null && photoData.getFiles().size() > 0;
    }

    /**
     * Section headers are FolderHolders inflated from adapter_photo_folder_item, and
     * bindFolderHolder leaves them as inflated.
     */
    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return createFolderHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    /**
     * Not reached, because hasFooter always returns false, so no position is ever flagged as a
     * footer.
     */
    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected FolderHolder createFolderHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(inflater.inflate(R.layout.adapter_photo_folder_item, parent, false));
    }

    protected ImageHolder createImageHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(inflater.inflate(R.layout.adapter_photo_image_item, parent, false));
    }

    @Override
    protected boolean hasFooter(int section) {
        return false;
    }

    /**
     * The cast holds because createHeaderViewHolder returns a FolderHolder for the header type.
     */
    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        bindFolderHolder((FolderHolder) holder, section);
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    /**
     * Every non-header row is an ImageHolder, in the folder section as well as the image section,
     * so folders are drawn as grid cells too.
     */
    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, final int section, final int item) {
        bindImageHolder((ImageHolder) holder, section, item);
    }

    protected void bindFolderHolder(FolderHolder holder, final int section) {
    }

    /**
     * Binds one cell for either section. It picks the folder or file list by the section tag, sets
     * up the check box, attaches click handlers, and then loads the thumbnail or the folder icon.
     */
    protected void bindImageHolder(ImageHolder holder, final int section, final int item) {
        ImageView imageView = holder.photoView;
        CheckBox checkBox = holder.checkBox;
        TextView name = holder.nameView;

        // Copying the chosen list lets models.get(item) work for both sections. The listener below
        // reads photoData again at tap time rather than this copy.
        List<FileBase> models = new ArrayList<>();
        if (folderTypeTag.equals(items.get(section))) {
            models.addAll(photoData.getFolders());
        } else if (imageTypeTag.equals(items.get(section))) {
            models.addAll(photoData.getFiles());
        }

        if (selectable) {
            if (!folderCheckable && folderTypeTag.equals(items.get(section))) {//不能选择文件夹
                checkBox.setVisibility(View.INVISIBLE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                // A recycled holder still carries the previous row's listener at this point, so
                // this setChecked reaches that old listener, which the isPressed check below
                // ignores.
                checkBox.setChecked(models.get(item).isChoosed());
                checkBox.setEnabled(true);
                // An excluded path still shows its current choose state but cannot be toggled.
                if (excludedPaths != null && excludedPaths.size() > 0 && excludedPaths.contains(models.get(item).getPath())) {
                    checkBox.setEnabled(false);
                }
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only user taps pass. setChecked calls made during binding also fire this
                        // listener and must not change the model.
                        if (!buttonView.isPressed()) {
                            return;
                        }

                        // The tag is read again at tap time, so it reflects items as they are when
                        // the user taps.
                        boolean isFolder = folderTypeTag.equals(items.get(section));

                        if (itemListener != null && !itemListener.onCheckChanging(buttonView, isChecked, item, isFolder)) {
                            return;
                        }

                        if (isFolder) {
                            photoData.getFolders().get(item).setChoosed(isChecked);
                        } else {
                            photoData.getFiles().get(item).setChoosed(isChecked);
                        }

                        if (itemListener != null) {
                            itemListener.onCheckChanged(buttonView, isChecked, item, isFolder);
                        }
                    }
                });
            }
        } else {
            checkBox.setVisibility(View.INVISIBLE);
        }

        // Clicks are attached to the image, not the whole row, and report the in-section index
        // with the folder flag.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, PhotoLocalAdapter.class);
                if (itemListener != null) {
                    itemListener.onItemClick(item, folderTypeTag.equals(items.get(section)));
                }
            }
        });

        // Long clicks report the same in-section index and folder flag as a normal click.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(item, folderTypeTag.equals(items.get(section)));
                }
                // The long click is consumed, so lifting the finger delivers no normal click.
                return true;
            }
        });

        // The thumbnail is requested at the size set in the item layout, so changing that layout
        // also changes the load size.
        int width = imageView.getLayoutParams().width;
        int height = imageView.getLayoutParams().height;
        // The same default picture covers both loading and failure. encodeQuality 20 applies when
        // Glide encodes bitmaps for its disk cache.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_pic) // 加载成功之前占位图
                .error(R.drawable.default_pic) // 加载错误之后的错误图
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(width, height)
                .encodeQuality(20);


        // Images load from their path and hide the name. Folders show a fixed icon plus a name
        // built by formatName.
        if (imageTypeTag.equals(items.get(section))) {
            Glide.with(context).load(models.get(item).getPath()).apply(options).into(imageView);
            name.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(Integer.valueOf(R.drawable.photo_folder)).apply(options).into(imageView);
            name.setText(formatName(models.get(item).getName()));
            name.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does not notify, so visible rows keep their old check box state until they are rebound.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Only read during binding, so it takes effect on the next bind.
     */
    public void setFolderCheckable(boolean folderCheckable) {
        this.folderCheckable = folderCheckable;
    }


    /**
     * Clears every choose flag without notifying, so shown check boxes keep their old state until
     * rows rebind.
     */
    public void clearChoices() {
        if (photoData != null) {
            for (FileBase item : photoData.getFolders()) {
                item.setChoosed(false);
            }
            for (FileBase item : photoData.getFiles()) {
                item.setChoosed(false);
            }
        }
    }

    /**
     * Returns only the chosen files, in list order; folders are left out.
     */
    public List<FileBase> getSelectedImages() {
        List<FileBase> selected = new ArrayList<FileBase>();
        for (FileBase item : photoData.getFiles()) {
            if (item.isChoosed()) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * Returns the chosen folders in list order, or an empty list when there is no folder list.
     */
    public List<FileBase> getSelectedFolders() {
        List<FileBase> selected = new ArrayList<>();
        if (photoData.getFolders() != null) {
            for (FileBase item : photoData.getFolders()) {
                if (item.isChoosed()) {
                    selected.add(item);
                }
            }
        }
        return selected;

    }



    /**
     * Returns chosen files first, then chosen folders. A null list is skipped.
     */
    public List<FileBase> getAllSelected() {
        List<FileBase> selected = new ArrayList<>();
        if (photoData.getFiles() != null) {
            for (FileBase item : photoData.getFiles()) {
                if (item.isChoosed()) {
                    selected.add(item);
                }
            }
        }
        if (photoData.getFolders() != null) {
            for (FileBase item : photoData.getFolders()) {
                if (item.isChoosed()) {
                    selected.add(item);
                }
            }
        }
        return selected;

    }

    /**
     * Marks as chosen every file or folder whose path equals a path in itemlists. Entries with no
     * match are ignored, nothing is unchosen, and nothing is redrawn.
     */
    public void selectFiles(List<FileBase> itemlists) {
        for (FileBase item : itemlists) {
            for (FileBase it : photoData.getFiles()) {
                if (it.getPath().equals(item.getPath())) {
                    it.setChoosed(true);
                }
            }
            for (FileBase it : photoData.getFolders()) {
                if (it.getPath().equals(item.getPath())) {
                    it.setChoosed(true);
                }
            }
        }
    }

    /**
     * Sets every folder and file to isSelected, excluded paths included, then redraws all rows.
     */
    public void selectAll(boolean isSelected) {
        for (FileBase file : photoData.getFolders()) {
            file.setChoosed(isSelected);
        }
        for (FileBase file : photoData.getFiles()) {
            file.setChoosed(isSelected);
        }
        notifyDataSetChanged();
    }


    // 名称以"_"分段：第三段为空时，按第一段的时间戳格式化显示
    public static String formatName(String pathName) {
        // split drops trailing empty strings, so "1600_x_" gives two segments and an empty label,
        // which leads to the timestamp branch, while "a_b_c" returns "c".
        String[] segments = pathName.split("_");
        // A name without an underscore, such as "photo", is returned unchanged.
        if (segments.length < 2) {
            return pathName;
        }
        String timestamp, secondSegment, label;
        timestamp = secondSegment = label = "";
        timestamp = segments[0];
        if (segments.length >= 2) {
            secondSegment = segments[1];
        }
        if (segments.length >= 3) {
            label = segments[2];
        }

        if (StringUtils.isEmpty(label)) {
            try {
                return DateUtils.format(Long.parseLong(timestamp), "yyyy-MM-dd HH:mm:ss EEEE");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return label;
    }


}
