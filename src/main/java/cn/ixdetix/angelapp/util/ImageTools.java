/*
 * Two bitmap helpers. One rescales a bitmap to an exact size with filtering, ignoring aspect
 * ratio. The other writes a bitmap as a PNG file, creating the directory first.
 */
package cn.ixdetix.angelapp.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：缩放与保存
 */
public class ImageTools {

    /** 将图片缩放到指定宽高 */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // Width and height are used as given, so a 400x300 bitmap scaled to 100x100 is stretched.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 将图片以PNG格式保存到path目录下，文件名为photoName.png */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File photoFile = new File(dir, photoName + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(photoFile);
            // PNG is lossless, so the quality argument of 100 has no effect.
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            // When writing throws, the partly written file is deleted so no broken image is left
            // behind.
            photoFile.delete();
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
