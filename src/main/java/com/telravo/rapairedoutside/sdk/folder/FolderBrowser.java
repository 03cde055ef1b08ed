/*
 * Resolves the camera image directory as the root and current path, and checks both it and the
 * camera temp directory through `FileUtil.checkPath`. `loadFolderInfo` lists the subfolders and
 * plain files of a path on a new thread and delivers them as an ImageSelection. Listeners are
 * called on that background thread, so UI work in them must be posted to the main thread. Separate
 * calls run on separate threads and can finish in any order. Static helpers copy listed images
 * into the system MediaStore gallery.
 */
package com.telravo.rapairedoutside.sdk.folder;

import android.content.Context;
import android.provider.MediaStore;

import com.telravo.base.log.OcftLogger;
import com.telravo.base.util.FileUtil;
import com.telravo.rapairedoutside.sdk.camera.CameraManager;
import com.telravo.rapairedoutside.sdk.photos.image.FileBase;
import com.telravo.rapairedoutside.sdk.photos.image.ImageSelection;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderBrowser {

    private String rootPath;
    private String currentPath;

    public FolderBrowser(Context context){
        initPaths(context);
    }

    private void initPaths(Context context) {

        rootPath = CameraManager.getImageDir(context);
        currentPath = rootPath;
        isValidPath(currentPath);

        String tempPath = CameraManager.getTempDir(context);
        isValidPath(tempPath);
    }

    private boolean isValidPath(String path){
        return FileUtil.checkPath(path);
    }

    public void setCurrentPath(String path){
        currentPath = path;
    }

    public String getRootPath(){
        return  rootPath;
    }

    public String getCurrentPath(){
        return currentPath;
    }

    /**
     * If listing or the listener throws, the exception is printed and the listener is never
     * called. If `path` is not a readable directory, both lists passed to the selection are null.
     */
    public void loadFolderInfo(final String path, final OnFolderLoadListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    ImageSelection imageSelection = new ImageSelection();
                    imageSelection.setFolders(listSubFolders(path));
                    imageSelection.setFiles(listFiles(path));
                    listener.onLoaded(imageSelection);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Keeps only non-directories and drops any file named exactly "temp". Sorting then reversing
     * yields FileBase's natural order, descending.
     */
    private static List<FileBase> listFiles(String filePath) {
        File file = new File(filePath);
        if (!(file.isDirectory())) {
            OcftLogger.error("获取子文件失败，当前路径不是一个文件夹，filePath=" + filePath);
            return null;
        }
        File[] files = file.listFiles();
        if(files == null){
            OcftLogger.error("获取子文件失败，当前路径子文件为空，filePath=" + filePath);
            return null;
        }
        List<FileBase> list = new ArrayList<FileBase>();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                String name = files[i].getName();
                String path = files[i].getAbsolutePath();
                FileBase item = new FileBase(name, path, files[i].lastModified());
                item.setDirectory(false);
                if(!"temp".equals(name))
                    list.add(item);
            }
        }
        Collections.sort(list);
        Collections.reverse(list);
        return list;
    }

    /**
     * Same listing as `listFiles` but for directories, with no "temp" exclusion, so a folder named
     * "temp" is returned.
     */
    public static List<FileBase> listSubFolders(String filePath) {
        File file = new File(filePath);
        if (!(file.isDirectory())) {
            OcftLogger.error("获取子文件失败，当前路径不是一个文件夹，filePath=" + filePath);
            return null;
        }
        File[] files = file.listFiles();
        if(files == null){
            OcftLogger.error("获取子文件失败，当前路径子文件为空，filePath=" + filePath);
            return null;
        }
        List<FileBase> list = new ArrayList<FileBase>();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                String name = files[i].getName();
                String path = files[i].getAbsolutePath();
                FileBase item = new FileBase(name, path, files[i].lastModified());
                item.setDirectory(true);
                list.add(item);
            }
        }
        Collections.sort(list);
        Collections.reverse(list);
        return list;
    }

    /**
     * MediaStore.Images.Media.insertImage copies the file into the shared gallery with its file
     * name as the title and no description; a missing file is only logged as a stack trace.
     */
    private static void insertImageToGallery(Context context, File file) {
        OcftLogger.info("saveImage file.getAbsolutePath()=" + file.getAbsolutePath() + "|file.getName()=" + file.getName());
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts items one by one in list order; a failure for one item does not stop the rest.
     */
    public static void insertImagesToGallery(Context context, List<FileBase> files){
        for(int i = 0; i < files.size(); i++){
            File file = new File(files.get(i).getPath());
            insertImageToGallery(context, file);
        }
    }

    public interface OnFolderLoadListener{
        public void onLoaded(ImageSelection selection);
    }
}
