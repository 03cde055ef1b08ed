/*
 * Prepares camera photos for upload by copying the shot, stamping up to three right-aligned text
 * lines into its bottom-right corner, shrinking the JPEG toward 300 KB and writing location and
 * time into its EXIF tags. processPhoto drives that path: it reads the source orientation, copies
 * the file, takes coordinates and address from BaiduLocationManager, then calls watermarkImage,
 * which re-encodes the copy and ends with writeExifInfo. saveCroppedPhoto separately rotates and
 * crops a photo to the part of the screen left between a top and a bottom layout. The last two
 * methods keep a per-image JSON record of the location in SpUtil storage under one shared key.
 */
package com.telravo.rapairedoutside.sdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telravo.base.util.FileUtil;
import com.telravo.base.util.IdGenerator;
import com.telravo.base.util.IoUtil;
import com.telravo.base.util.SpUtil;
import com.telravo.base.util.StringUtils;
import com.telravo.base.util.DensityUtil;
import com.telravo.base.util.GsonProvider;
import com.telravo.base.log.OcftLogger;
import com.telravo.rapairedoutside.sdk.base.ImageUtil;
import com.telravo.rapairedoutside.sdk.base.location.BaiduLocationManager;
import com.telravo.rapairedoutside.sdk.photos.image.ImageItem;
import com.telravo.rapairedoutside.sdk.web.WebConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PhotoWatermarker {

    /**
     * Needed by the instance methods for SpUtil storage and for the screen height used when
     * cropping.
     */
    private Context context;

    public PhotoWatermarker(Context context) {
        this.context = context;

    }

    /**
     * Preference key whose value is a JSON object mapping image path to that image's JSON-encoded
     * ImageItem location record.
     */
    private static final String KEY_IMAGE_ADDRESS_MAP = "KEY_IMAGE_ADDRESS_MAP";

    /**
     * 设置水印图片到右下角
     *
     * @param pathPicture  图片路径
     * @param light        水印文字，与timeStamp显示在同一行
     * @param textSize     水印文字大小
     * @param markString   水印文字内容
     * @param timeStamp    时间戳
     * @param quality      生成图片的质量
     * @param latitude     拍照时的纬度
     * @param longitude    拍照时的经度
     * @param address      拍照时的地址信息
     * @param orientation  图片方向
     */
    public void watermarkImage(String pathPicture, String light, int textSize, String markString, String timeStamp, int quality, String latitude, String longitude, String address, String orientation) throws IOException {
        // Decodes at most about 960 px wide, draws text over a copy, and overwrites pathPicture in
        // place; if the file cannot be decoded it returns without writing or throwing, so callers
        // see success.
        Bitmap bitmap;
        Typeface typeface;
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the sample
        // size can be picked before the real decode.
        factoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathPicture, factoryOptions);
        int imageWidth = 960;
        // Keeps the source aspect ratio at width 960, e.g. a 4000 x 3000 photo gives 3000 * 960 /
        // 4000 = 720; a height that rounds down to 0 falls back to 720.
        int imageHeight = factoryOptions.outHeight * 960 / factoryOptions.outWidth;
        if (imageHeight == 0) {
            imageHeight = 720;
        }

        OcftLogger.info("watermarkBitmap width=" + imageWidth + "|" + "height=" + imageHeight);
        int insampleSize = calculateInSampleSize(factoryOptions, imageWidth, imageHeight);
        factoryOptions.inJustDecodeBounds = false;
        factoryOptions.inSampleSize = insampleSize;

        bitmap = BitmapFactory.decodeFile(pathPicture, factoryOptions);
        if (bitmap == null) {
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Draws onto a fresh mutable ARGB_8888 copy because a bitmap decoded from a file is not
        // necessarily mutable and a Canvas needs a mutable target.
        Bitmap bmpWaterMark = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmpWaterMark);
        canvas.drawBitmap(bitmap, 0, 0, null);

        typeface = Typeface.create("宋体", Typeface.BOLD);

        TextPaint textGeneralPaint = new TextPaint();

        textGeneralPaint.setColor(Color.rgb(239, 239, 239));
        textGeneralPaint.setTypeface(typeface);
        textGeneralPaint.setTextSize(textSize);


        // Lines are stacked upward from the bottom edge one text height apart and right-aligned 10
        // px from the right edge, since drawText takes x as the left end and y as the baseline;
        // with a text height of 24 on a 750 px tall image the baselines fall at 726, 702 and 678.
        float widthTime0 = textGeneralPaint.measureText(markString);
        float textHeight0 = textGeneralPaint.getFontMetrics().descent - textGeneralPaint.getFontMetrics().ascent;

        canvas.drawText(markString, width - widthTime0 - 10, height - textHeight0, textGeneralPaint);

        String position = light + " " + timeStamp;

        float widthTime = textGeneralPaint.measureText(position);
        float textHeight = textGeneralPaint.getFontMetrics().descent - textGeneralPaint.getFontMetrics().ascent;
        // The second and third lines are drawn only when markString is non-empty, so an empty mark
        // leaves just the bottom line, drawn with empty text.
        if (StringUtils.isNotEmpty(markString)) {
            canvas.drawText(position, width - widthTime - 10, height - textHeight * 2, textGeneralPaint);
        }
        widthTime = textGeneralPaint.measureText(address);
        textHeight = textGeneralPaint.getFontMetrics().descent - textGeneralPaint.getFontMetrics().ascent;
        if (StringUtils.isNotEmpty(markString)) {
            canvas.drawText(address, width - widthTime - 10, height - textHeight * 3, textGeneralPaint);
        }
        canvas.save();
        canvas.restore();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(pathPicture);
            bmpWaterMark.compress(Bitmap.CompressFormat.JPEG, quality, out);
            IoUtil.close(out);

            //生成的图片小于300KB
            int imageSize = FileUtil.readBytes(new File(pathPicture)).length;
            OcftLogger.info("before while 图片大小，FileUtil.readBytes(new File(pathPicture)).length=" + imageSize + "|" + "quality=" + quality);
            // Steps quality down by 5 while the file exceeds 300 KB; from 95 this tries 90, 85 and
            // so on, and because the test is quality >= 10 the last attempt is at 5, so a file can
            // still end above 300 KB.
            while (imageSize > 300 * 1024 && quality >= 10) {
                quality -= 5;
                FileOutputStream rewriteOut = new FileOutputStream(pathPicture);
                bmpWaterMark.compress(Bitmap.CompressFormat.JPEG, quality, rewriteOut);
                imageSize = FileUtil.readBytes(new File(pathPicture)).length;
                OcftLogger.info("while 图片大小，FileUtil.readBytes(new File(pathPicture)).length=" + FileUtil.readBytes(new File(pathPicture)).length + "|" + "quality=" + quality);
                IoUtil.close(rewriteOut);
            }
            //写入经纬度等Exif信息
            writeExifInfo(pathPicture, latitude, longitude, orientation);
            OcftLogger.info("image path =" + pathPicture);
        } catch (Exception e) {
            e.printStackTrace();
            OcftLogger.info("exception:" + e.getMessage());
            // Any failure in writing, size checks or EXIF is rethrown as IOException, and the
            // finally block recycles both bitmaps either way, so neither may be used after this
            // method.
            throw new IOException(e);
        } finally {
            bitmap.recycle();
            bmpWaterMark.recycle();
        }
    }

    /**
     * 根据目标高度和宽度计算实际缩放值
     *
     * @return 缩放比例
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Picks the larger rounded ratio so both sides end up near or below the target; 4000 x
        // 3000 against 960 x 720 gives round(4.17) = 4 for each, and a source already within
        // bounds keeps 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 读取图片的指定信息
     *
     * @param pathName 图片路径
     * @return 图片的指定信息
     */
    public static Map<String, String> readExifInfo(String pathName) {
        // Always returns a map; keys are Make, DateTime and Orientation, and values are null when
        // a tag is absent. If opening the file fails the map is returned empty.
        Map<String, String> map = new HashMap<String, String>();
        try {
            ExifInterface exifInterface = new ExifInterface(pathName);

            String make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            map.put("Make", make);
            String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            map.put("DateTime", dateTime);
            String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            map.put("Orientation", orientation);
            OcftLogger.info("ExifInterface.TAG_MAKE=" + exifInterface.getAttribute(ExifInterface.TAG_MAKE));
            OcftLogger.info("ExifInterface.TAG_DATETIME=" + exifInterface.getAttribute(ExifInterface.TAG_DATETIME));

        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 添加自定义的Exif信息
     *
     * @param pathName    图片路径
     * @param latitude    纬度
     * @param longitude   经度
     * @param orientation 图片方向
     */
    public void writeExifInfo(String pathName, String latitude, String longitude, String orientation) {
        // Stores longitude, latitude and the current time in milliseconds joined by commas in
        // TAG_MAKE, which readExifInfo returns as Make; with no coordinates it holds two commas
        // and the time.
        try {
            ExifInterface exifInterface = new ExifInterface(pathName);
            if (TextUtils.isEmpty(latitude)) {
                //没有获取到当前的坐标
                latitude = "";
            }
            if (TextUtils.isEmpty(longitude)) {
                longitude = "";
            }
            String timeStamp = String.valueOf(System.currentTimeMillis());
            exifInterface.setAttribute(ExifInterface.TAG_MAKE, (longitude + "," + latitude + "," + timeStamp));
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME, timeStamp);
            // Restores the orientation read from the source, since the re-encoded JPEG does not
            // carry the original EXIF; a null orientation is passed straight to setAttribute.
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            OcftLogger.info("RepairedOutside," + latitude + "," + longitude + "," + timeStamp);
            // GPS tags are set only when both coordinates are present; toExifDegrees drops the
            // sign, so the hemisphere goes in the REF tags, and a value of exactly 0 is labelled S
            // or W.
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                //设置图片的经纬度
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifDegrees(latitude));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
                        (Double.parseDouble(latitude) > 0) ? "N" : "S");
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifDegrees(longitude));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                        (Double.parseDouble(longitude) > 0) ? "E" : "W");
            }
            // Nothing reaches the file until saveAttributes; a non-numeric coordinate throws from
            // parseDouble first, and the exception is only printed, so no attribute is saved.
            exifInterface.saveAttributes(); // 保存
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GPS tags hold degrees, minutes and seconds as rationals: 31.2304 gives "31/1,13/1,49440/1000".
     */
    private static String toExifDegrees(String decimal) {
        // The sign is dropped here because the GPS REF tags carry the hemisphere.
        double value = Math.abs(Double.parseDouble(decimal));
        int degrees = (int) value;
        double minutes = (value - degrees) * 60;
        long seconds = Math.round((minutes - (int) minutes) * 60 * 1000);
        return degrees + "/1," + (int) minutes + "/1," + seconds + "/1000";
    }

    /**
     * 裁剪照片
     *
     * @param imgPath        图片路径
     * @param rotate         为true时旋转照片
     * @param frontCamera    为true时旋转270度，否则旋转90度
     * @throws IOException
     */
    public void saveCroppedPhoto(String imgPath, boolean rotate, boolean frontCamera, RelativeLayout topRelativeLayout, RelativeLayout bottomRelativeLayout) throws IOException {
        // Overwrites imgPath with the rotated and cropped image at JPEG quality 100; no EXIF is
        // written here.
        Bitmap bitmap = ImageUtil.decodeSampledBitmap(imgPath, 1080, 1920);

        OcftLogger.info("图片大小：bitmap=" + bitmap.getByteCount());
        if (rotate) {
            Matrix matrix = new Matrix();
            // When rotate is set, the back-camera result is the decoded image turned 90 degrees;
            // with frontCamera it is the decoded image turned 270 degrees instead.
            matrix.setRotate(90F, 0F, 0F);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            if (frontCamera) {
                matrix.setRotate(270F);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            } else {
                bitmap = rotatedBitmap;
            }
        }
        int bottomLayoutHeight = bottomRelativeLayout.getLayoutParams().height;
        int topTextViewHeight = topRelativeLayout.getLayoutParams().height;
        // Maps the screen band between the two layouts onto bitmap rows in proportion to screen
        // height; with a 1920 px screen and bitmap, a 100 px top and a 300 px bottom, it keeps
        // 1520 rows starting at row 100.
        int bitMapCutHeight = bitmap.getHeight() * (DensityUtil.getScreenHeight(context) - bottomLayoutHeight - topTextViewHeight) / DensityUtil.getScreenHeight(context);
        int bitmapCutTopHeight = bitmap.getHeight() * topTextViewHeight / DensityUtil.getScreenHeight(context);

        Bitmap croppedBitmap = cropBitmap(bitmap, 0, bitmapCutTopHeight, bitmap.getWidth(), bitMapCutHeight);

        FileOutputStream out = new FileOutputStream(imgPath);
        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        IoUtil.close(out);
    }

    /**
     * 裁剪照片
     *
     * @param bitmap      原图
     * @param firstPixelX 起点横坐标
     * @param firstPixelY 起点纵坐标
     * @param width       裁剪宽度
     * @param height      裁剪高度
     * @return 裁剪后的图片
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int firstPixelX, int firstPixelY, int width, int height) {
        // Clamps width and height so the region never runs past the right or bottom edge, e.g. x
        // 100 with width 1000 on a 1080 wide bitmap becomes width 980.
        Bitmap afterBitmap = Bitmap.createBitmap(bitmap, firstPixelX, firstPixelY, (firstPixelX + width) > bitmap.getWidth() ? (bitmap.getWidth() - firstPixelX) : width, (firstPixelY + height) > bitmap.getHeight() ? (bitmap.getHeight() - firstPixelY) : height);
        OcftLogger.verbose("cropBitmap after width=" + afterBitmap.getWidth() + "|height=" + afterBitmap.getHeight() + "|firstPixelX=" + firstPixelX + "|firstPixelY=" + firstPixelY);
        return afterBitmap;
    }

    /**
     * 拍照后 为了避免原图被修改，所以先拷贝一份，在对复件进行修改
     *
     * @param srcFile 原图
     * @param desFile 复件路径
     * @return 错误信息，成功时为空字符串
     */
    public String processPhoto(File srcFile, String desFile) {
        // Returns an empty string on success or a user-facing message; the orientation is read
        // from the source first so it can be written back after watermarkImage re-encodes the
        // copy.
        String result = "";
        if (!srcFile.exists()) {
            result = "照片为空，请重新拍照";
        } else {
            String orientation = null;
            String srcFilePath = srcFile.getPath();
            try {
                ExifInterface exifInterface = new ExifInterface(srcFilePath);
                orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                FileUtil.copyFile(srcFile.getAbsolutePath(), desFile);
                // Uses whatever coordinates and address the location singleton currently holds; an
                // empty address is replaced with a fixed message so the address line still shows
                // text.
                String latitude = BaiduLocationManager.getInstance().latitude;
                String longitude = BaiduLocationManager.getInstance().longitude;
                String address = BaiduLocationManager.getInstance().address;
                if (StringUtils.isEmpty(address)) {
                    address = "无法定位";
                }
                OcftLogger.info("拍照位置：" + latitude + "," + longitude + "," + address);
                String timeStamp = IdGenerator.generate();
                // Argument mapping: the config tag goes on the middle line before the config data,
                // the generated id is the bottom line, text size is 20 and compression starts at
                // quality 95.
                watermarkImage(desFile, WebConfig.getInstance().getTag(), 20, timeStamp, WebConfig.getInstance().getData(), 95, latitude, longitude, address, orientation);
            } catch (IOException e) {
                e.printStackTrace();
                result = "照片处理异常，请重新拍摄";
                OcftLogger.error(e.getMessage());
            }
        }
        // An empty result means success. A failed copy, or a failed write inside watermarkImage,
        // produces a message.
        return result;
    }


    /**
     * 缓存照片的地址信息
     *
     * @param path 图片路径
     */
    public void cacheAddressForImage(String path) {
        // Saves the current location for path, replacing any earlier record for the same path.
        String latitude = BaiduLocationManager.getInstance().latitude;
        String longitude = BaiduLocationManager.getInstance().longitude;
        String address = BaiduLocationManager.getInstance().address;
        String timeStamp = System.currentTimeMillis() + "";

        // ImageItem fields hold the location record: title is latitude, path is longitude, url is
        // address and thumbPath is the time in milliseconds.
        ImageItem addressInfo = new ImageItem();
        addressInfo.setTitle(latitude);
        addressInfo.setPath(longitude);
        addressInfo.setUrl(address);
        addressInfo.setThumbPath(timeStamp);

        String addressInfoMapString = (String) SpUtil.get(context, KEY_IMAGE_ADDRESS_MAP, "");
        // An empty stored string makes Gson return null, handled below by starting a new map.
        Map<String, String> addressInfoMap = new Gson().fromJson(addressInfoMapString, new TypeToken<Map<String, String>>() {
        }.getType());
        if (addressInfoMap == null) {
            addressInfoMap = new HashMap<String, String>();
        }
        if (addressInfoMap.size() > 0) {
            Set<String> keySet = addressInfoMap.keySet();
            for (String key : keySet) {
                OcftLogger.info("key=" + key + "|value=" + addressInfoMap.get(key));
            }
        }
        String addressInfoString = GsonProvider.getInstance().toJson(addressInfo);
        // The record is parsed back only for logging; the stored value is addressInfoString.
        ImageItem parsedAddressInfo = GsonProvider.getInstance().fromJson(addressInfoString, ImageItem.class);
        OcftLogger.info("addressInfoString=" + addressInfoString);
        OcftLogger.info("parsedAddressInfo.getLat()=" + parsedAddressInfo.getTitle());
        OcftLogger.info("parsedAddressInfo.getLon()=" + parsedAddressInfo.getPath());
        OcftLogger.info("parsedAddressInfo.getAdr()=" + parsedAddressInfo.getUrl());
        OcftLogger.info("parsedAddressInfo.getTime()=" + parsedAddressInfo.getThumbPath());
        // Each value is itself a JSON string, so the saved map is JSON nested inside JSON and must
        // be decoded twice when read.
        addressInfoMap.put(path, addressInfoString);
        SpUtil.put(context, KEY_IMAGE_ADDRESS_MAP, GsonProvider.getInstance().toJson(addressInfoMap));
    }

    /**
     * 获取照片的地址信息
     *
     * @param path 图片路径
     * @return 照片的地址信息
     */
    public ImageItem getAddressForImage(String path) {
        // Returns the record cacheAddressForImage stored for path, decoded from its JSON; when no
        // entry matches, a new empty ImageItem is returned.
        String addressInfoString = "";

        String addressInfoMapString = (String) SpUtil.get(context, KEY_IMAGE_ADDRESS_MAP, "");
        Map<String, String> addressInfoMap = new Gson().fromJson(addressInfoMapString, new TypeToken<Map<String, String>>() {
        }.getType());
        if (addressInfoMap == null) {
            addressInfoMap = new HashMap<String, String>();
        }
        if (addressInfoMap.size() > 0) {
            // Matches keys with exact string equality, so a path differing in any character, such
            // as an absolute versus a relative form, finds nothing.
            for (String key : addressInfoMap.keySet()) {
                OcftLogger.info("key=" + key + "|value=" + addressInfoMap.get(key));
                if (key.equals(path)) {
                    addressInfoString = addressInfoMap.get(key);
                    break;
                }
            }
        }

        ImageItem addressInfo = new ImageItem();
        if (StringUtils.isNotEmpty(addressInfoString)) {
            addressInfo = GsonProvider.getInstance().fromJson(addressInfoString, ImageItem.class);
            OcftLogger.info("addressInfoString=" + addressInfoString);
            OcftLogger.info("addressInfo.getLat()=" + addressInfo.getTitle());
            OcftLogger.info("addressInfo.getLon()=" + addressInfo.getPath());
            OcftLogger.info("addressInfo.getAdr()=" + addressInfo.getUrl());
            OcftLogger.info("addressInfo1.getTime()=" + addressInfo.getThumbPath());
        }

        return addressInfo;
    }
}
