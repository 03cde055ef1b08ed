/*
 * Stores a photo's coordinates and address inside the image file's EXIF user-comment tag as a
 * JSON-serialised ImageItem, and reads them back. saveLocation packs the values into ImageItem
 * fields: latitude in title, longitude in path, URL-encoded address in url, and save time in
 * milliseconds in thumbPath. loadLocation parses the same JSON, so both methods must keep that
 * field mapping in step. Failures in either direction are logged and swallowed.
 */
package com.telravo.rapairedoutside.sdk.base;

import android.media.ExifInterface;

import com.telravo.base.log.OcftLogger;
import com.telravo.base.util.GsonProvider;
import com.telravo.base.util.StringUtils;
import com.telravo.rapairedoutside.sdk.photos.image.ImageItem;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class ExifLocationUtil {


    /**
     * 保存经纬度和地址到照片文件
     * @param fileName  文件完整路径
     * @param lat       纬度
     * @param lon       经度
     * @param address   地址
     */
    public static void saveLocation(String fileName,String lat,String lon,String address){
        OcftLogger.info("fileName="+fileName+"|lat="+lat +"|lon="+lon+"|addr="+address);
        try {
            ExifInterface exifInterface = new ExifInterface(fileName);
            ImageItem imageItem = new ImageItem();
            imageItem.setTitle(lat);
            imageItem.setPath(lon);
            // The address is URL-encoded before serialising; loadLocation decodes url to get it
            // back.
            imageItem.setUrl(URLEncoder.encode(address));
            imageItem.setThumbPath("" + System.currentTimeMillis());
            exifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT,GsonProvider.getInstance().toJson(imageItem));
            // Nothing is written to the file until this call, so an exception before it leaves the
            // photo unchanged.
            exifInterface.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
            OcftLogger.info("Exception e="+e.getMessage());
        }
    }

    /**
     * 获取照片经纬度
     * @param photoPath 照片路径
     * @return          照片经纬度信息
     */
    public static ImageItem loadLocation(String photoPath){
        OcftLogger.info("getPhotoLocation=="+photoPath);
        // An empty ImageItem is the result when the tag is missing or the file or JSON cannot be
        // read.
        ImageItem imageItem = new ImageItem();
        try{
            ExifInterface exifInterface = new ExifInterface(photoPath);
            String userComment = exifInterface.getAttribute(ExifInterface.TAG_USER_COMMENT);
            if(StringUtils.hasText(userComment)){
                imageItem = GsonProvider.getInstance().fromJson(userComment,ImageItem.class);
                OcftLogger.info("|comment="+userComment+"|lon="+imageItem.getPath() +"|lat="+imageItem.getTitle()+"|addr="+URLDecoder.decode(imageItem.getUrl())+"|time="+imageItem.getThumbPath());
            }else {
                OcftLogger.info("comment is empty");
            }
        }catch(Exception e){
            e.printStackTrace();
            OcftLogger.info("Exception e="+e.getMessage());
        }
        // If parsing succeeded but the log line then threw, the parsed item is still returned
        // because it was assigned first.
        return imageItem;
    }
}
