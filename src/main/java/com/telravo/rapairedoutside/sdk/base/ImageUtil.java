/*
 * Decodes image files into Bitmaps scaled down to roughly a reference size, and reads whole files
 * into byte arrays. decodeSampledBitmap does a bounds-only decode to learn the pixel size, passes
 * it through getInSampleSize to computeInSampleSize for a subsampling factor, then decodes again
 * with that factor; both passes reuse the same Options object. readFileBytes is independent of the
 * bitmap path. Errors are logged and turn into a null return.
 */
package com.telravo.rapairedoutside.sdk.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telravo.base.log.OcftLogger;
import com.ixreza.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.ixreza.agent.android.instrumentation.Instrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

@Instrumented
public class ImageUtil {

    /**
     * 等比压缩图片
     * @param filePath 路径
     * @param width    参照宽度
     * @param height   参照高度
     * @return         Bitmap
     */
    public static Bitmap decodeSampledBitmap(String filePath, int width, int height) {
        try{
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only outWidth and outHeight without allocating pixels, and it
            // must come before the sample-size calculation.
            options.inJustDecodeBounds = true;
            BitmapFactoryInstrumentation.decodeFile(filePath,options);
            options.inSampleSize = getInSampleSize(options,width,height);
            // Reset so that the second pass actually decodes the pixels.
            options.inJustDecodeBounds = false;
            return BitmapFactoryInstrumentation.decodeFile(filePath, options);
        }catch (Exception e){
            OcftLogger.info(e.getMessage());
            return null;
        }
    }

    private static int getInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        return computeInSampleSize(width,height,reqWidth,reqHeight);
    }

    /**
     * Returns 1 when the image fits both reference bounds. Otherwise it divides both image
     * dimensions by the larger reference dimension and takes the larger rounded ratio. Example: a
     * 4000x3000 image with reference 1080x1920 is divided by 1920, giving round(2.08)=2 and
     * round(1.56)=2, so the sample size is 2.
     */
    private static int computeInSampleSize(int width, int height, int reqWidth, int reqHeight){
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio;
            final int widthRatio;
            // 宽高均按参照宽高中较大的一个计算比例
            if (reqHeight > reqWidth){
                heightRatio = Math.round((float) height / (float) reqHeight);
                widthRatio = Math.round((float) width / (float) reqHeight);
            }else {
                heightRatio = Math.round((float) height / (float) reqWidth);
                widthRatio = Math.round((float) width / (float) reqWidth);
            }
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static byte[] readFileBytes(String filePath){
        File file = new File(filePath);
        FileInputStream in = null;
        ByteArrayOutputStream outputStream = null;
        byte[] bytes = null;
        try {
            in = new FileInputStream(file);
            // 创建一个Buffer字符串
            outputStream = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks. An empty file yields an empty array, while a missing or
            // unreadable file yields null.
            byte[] buffer = new byte[1024];
            // 每次读取的字符串长度，如果为-1，代表全部读取完毕
            int len = 0;
            // 使用一个输入流从buffer里把数据读取出来
            while( (len = in.read(buffer)) != -1 ){
                // 用输出流往buffer里写入数据，中间参数代表从哪个位置开始读，len代表读取的长度
                outputStream.write(buffer, 0, len);
            }
            bytes = outputStream.toByteArray();
        } catch (FileNotFoundException e) {
            OcftLogger.info(e.getMessage());
        } catch (IOException e) {
            OcftLogger.info(e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failing close on one still lets the other
            // close.
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    OcftLogger.info(e.getMessage());
                }
            }
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    OcftLogger.info(e.getMessage());
                }
            }
        }
        return bytes;
    }


}
