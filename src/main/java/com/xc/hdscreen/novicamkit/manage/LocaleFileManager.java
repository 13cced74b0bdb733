/*
 * Keeps the app's folder tree under the external storage root and provides image helpers that
 * write into it. getPath(int) maps each SD_CARD_* index from 0 to 10 to root, app name and
 * subfolder, and every other path here is derived from it. init stores the context, creates all
 * eleven folders, and then on a separate thread deletes the picture cache if it is over 50 MB and
 * recreates the tree. The helpers compress JPEGs by quality on a thread and report through a
 * Handler, downscale by sampling, launch the camera with an output Uri, cache device thumbnails
 * and delete folders. Every path depends on the static ctx, so before init getPath returns "" and
 * folder creation does nothing.
 */
package com.xc.hdscreen.novicamkit.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.utils.MyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 手机SD卡文件管理，自动创建和删除本地文件缓存
 */
public class LocaleFileManager implements IManager {

    private static final String TAG = "LocaleFileManager";

    private static LocaleFileManager localeFileManager;
    /**
     * This is static but assigned by init. While it is null, getPath returns "" and
     * createSDCardPath skips creation.
     */
    private static Context ctx;

    private LocaleFileManager() {
    }

    /**
     * This is a resource id, not text. Its string value becomes the top folder name under the
     * storage root.
     */
    private final static int SDCardMainName = R.string.app_name;
    private static final String userIconSDCardName = "userPicCache";//保存icon图片的主文件夹
    private static final String userPicListMainPath = "picList";//保存查看设备界面的图片的主文件夹
    private static final String picCachePath = "picCache";//选择图片缓存的主文件夹
    private static final String deviceCachePath = "devicePicCache";//保存设备缩略图的主文件夹

    private static final String appUpgradeDir = "androidUpgrade";
    private static final String videoImgDir = "image";
    private static final String deviceUpgradeDir = "upgradeDir";
    private static final String downloadingDir = "downloadFile" + File.separator + "downing";
    private static final String downloadokDir = "downloadFile" + File.separator + "downSuccess";
    private static final String postFilePath = "postfile";
    /**
     * initSDCard loops from 0 to sumSDCard - 1, so a new SD_CARD_* index needs this raised and a
     * matching case in getPath.
     */
    private static final int sumSDCard = 11;

    public static final int SD_CARD_MAIN_PATH = 0;
    public static final int SD_CARD_USER_ICON_PATH = 1;
    public static final int SD_CARD_USER_PIC_MAIN_PATH = 2;
    public static final int SD_CARD_PIC_CACHE_PATH = 3;
    public static final int SD_CARD_DEVICE_PIC_CACHE = 4;//获取保存设备缩略图的主文件夹
    public static final int SD_CARD_UPGRADE_DIR = 5;//获取固件路径
    public static final int SD_CARD_APP_UPGRADE_DIR = 6;//获取app更新路径
    public static final int SD_CARD_VIDEO_DIR = 7;//获取视频缩略图路径
    public static final int SD_CARD_DOWNING_DIR = 8;//获取设备下载固件的路径 downing?
    public static final int SD_CARD_DOWNSUCCESS_DIR = 9;//获取设备下载固件的路径 downsuccess
    public static final int SD_CARD_POST_DIR = 10;//获取读取到的文件路径


    public static final String userIconName = "userIcon.jpeg";

    /**
     * These are the message what values sent to the optional handler after compressImageByQuality
     * writes its file or fails.
     */
    public static final int CompressImgOK = 199;//压缩成功
    private static final int CompressImgError = 198;//压缩失败


    public static final String downloadFileName = "deviceUpgradeFile.FLS";//下载的固件名称


    public static LocaleFileManager getInstance() {
        synchronized (LocaleFileManager.class) {
            if (localeFileManager == null) {
                localeFileManager = new LocaleFileManager();
            }
            return localeFileManager;
        }
    }

    /**
     * 根据质量压缩图片到100kb以下
     *
     * @param imgName
     */
    public static void compressImageByQuality(final Bitmap bitmap, final String imgName, final Handler handler) {

        // The bitmap is read on this new thread after the method has returned, so it has to stay
        // usable until the handler message arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int options = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                // Each pass lowers the quality by 10 and re-encodes. For example, 150 KB at
                // quality 100 and 120 KB at 90 go round again, and 95 KB at 80 stops, so the file
                // is written at quality 80. Integer division lets sizes up to 103423 bytes pass.
                // At quality 0 the loop stops whatever the size.
                while (baos.toByteArray().length / 1024 > 100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
                    baos.reset();//重置baos即让下一次的写入覆盖之前的内容
                    options -= 10;//图片质量每次减少10
                    if (options < 0) options = 0;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//将压缩后的图片保存到baos中
                    if (options == 0) break;//如果图片的质量已降到最低则，不再进行压缩
                }
                try {
                    // Any write failure is reported as CompressImgError. With a null handler,
                    // nothing is reported either way.
                    FileOutputStream fos = new FileOutputStream(new File(imgName));
                    fos.write(baos.toByteArray());
                    fos.flush();
                    fos.close();
                    if (handler != null) {
                        handler.sendEmptyMessage(CompressImgOK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(CompressImgError);
                    }
                }

            }
        }).start();
    }

    public static void compressImageByQuality(final Bitmap bitmap, final String imgName) {
        compressImageByQuality(bitmap, imgName, null);
    }

    /**
     * 根据像素压缩图片质量
     * 1、需要按照像素压缩图片
     * 2、压缩后的图片保存在本地
     *
     * @param path
     */
    public static void compressImageByPixel(String path, float px, String savePath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始压缩读取图片，不会将bitmap直接读入内存
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile loads no pixels and only fills outWidth and
        // outHeight. The bitmap is decoded for real further down.
        Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //需要压缩到多高的分辨率
        float hh = px;
        //需要压缩到的多宽的频率
        float ww = px;
        int be = 1;

        // be is the integer ratio of the longer side to px, and a square image keeps be = 1.
        // inSampleSize = be + 1 is therefore at least 2. For example, 1000x600 with px 120 gives
        // be 8 and sample 9. The decoder rounds that down to the power of two 8, so the result is
        // 125x75.
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        newOpts.inSampleSize = be + 1;//设置缩放比例
        //使新的属性生效，从文件中读取这个图片
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        //使用Options创建图像内存副本，以在回收位图的任何引用时清除这些引用位图数据存储
        newOpts.inPurgeable = true;
        //告诉BitmapFactory应该共享一个输入数据对彼此的参考
        newOpts.inInputShareable = true;
        // The second decode loads the sampled pixels, which are then written as a JPEG at quality
        // 50. Write errors are only printed.
        bitmap = BitmapFactory.decodeFile(path, newOpts);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

        try {
            FileOutputStream fos = new FileOutputStream(new File(savePath));
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩用户头像的icon
     */
    public void compressIcon() {

        // The source and destination paths are the same, so the icon is overwritten in place on
        // the calling thread.
        String path = getPath(LocaleFileManager.SD_CARD_USER_ICON_PATH);
        path = path + File.separator + LocaleFileManager.userIconName;
        //压缩图片icon
        compressImageByPixel(path, 120, path);

    }

    /**
     * 打开系统相机
     *
     * @param activity
     */

    public void openSystemCamearTake(Activity activity, int requestCode, int SDCardName) {
        openSystemCamearTake(activity, requestCode, SDCardName, LocaleFileManager.userIconName);
    }

    public void openSystemCamearTake(Activity activity, int requestCode, int SDCardName, String search_filename) {
        System.out.println("cs=======search_filename" + search_filename);
        File parent;
        // The default icon name goes straight into the chosen folder. Any other name goes into a
        // "pai" subfolder, which is created if needed.
        if (search_filename.equals(LocaleFileManager.userIconName)) {
            parent = new File(LocaleFileManager.getInstance().getPath(SDCardName));
        } else {
            parent = new File(LocaleFileManager.getInstance().getPath(SDCardName) + "/pai");
        }

        if (!parent.exists()) {
            parent.mkdirs();
        }
        File f = new File(parent, search_filename);


        // deleteOnExit only marks the file for removal when the VM exits, so the existing file
        // stays in place for now.
        if (f != null && f.exists()) {
            f.deleteOnExit();
        }

        System.out.println("cs=======search_filenameUri.fromFile(f)" + Uri.fromFile(f));
        openSystemCamearTake(activity, requestCode, Uri.fromFile(f));
    }

    public void openSystemCamearTake(Activity activity, int requestCode, Uri uri) {

        if (activity != null && uri != null) {
            // Nothing happens if activity or uri is null. The camera writes its photo to the uri,
            // and the result arrives in the activity's onActivityResult with requestCode.
            Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
            i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(i, requestCode);
        }
    }

    private void delIcon() {
        File f = getIcon();
        if (f.exists()) {
            f.delete();
        }
    }

    public File getIcon() {
        String path = getPath(LocaleFileManager.SD_CARD_USER_ICON_PATH);
        return new File(path, LocaleFileManager.userIconName);
    }


    @Override
    public void init(Context ctx) {
        this.ctx = ctx;
        initSDCard();
        //开起一个线程来检查是否需要清理图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkCacheSize();
            }
        }).start();
    }

    //检查缓存图片的大小
    private void checkCacheSize() {
        String path = getPath(SD_CARD_PIC_CACHE_PATH);
        File f = new File(path);
        if (f != null && f.exists()) {
            // The threshold is 52,428,800 bytes. The whole picCache folder is removed, and
            // initSDCard then recreates it along with the rest of the tree.
            if (computeDirSize(f) > 50 * 1024 * 1024) {
                MyUtils.delFileOrDirectory(f);
                initSDCard();
            }
        }
    }

    //计算文件夹大小
    private long computeDirSize(File f) {
        // This is a recursive sum of file lengths. A missing path or a plain file gives 0.
        long result = 0l;
        if (f != null && f.exists() && f.isDirectory()) {
            File[] fs = f.listFiles();
            for (File temp : fs) {
                if (temp.isFile()) {
                    result += temp.length();
                } else {
                    result += computeDirSize(temp);
                }
            }
        }
        return result;
    }

    /**
     * 删除其他缓存的路径
     */
    public void delSDCache() {
        // After removing the three cache folders, the full tree is recreated so later writes find
        // their directories.
        File pic = new File(getPath(SD_CARD_PIC_CACHE_PATH));
        File icon = new File(getPath(SD_CARD_USER_ICON_PATH));
        File deviceCache = new File(getPath(SD_CARD_DEVICE_PIC_CACHE));
        if (pic.exists()) {
            MyUtils.delFileOrDirectory(pic);
        }
        if (icon.exists()) {
            MyUtils.delFileOrDirectory(icon);
        }
        if (deviceCache.exists()) {
            MyUtils.delFileOrDirectory(deviceCache);
        }
        initSDCard();
    }


    /**
     * 创建设备图片缓存的文件夹
     *
     * @param deviceMac
     */
    private void createDevicePicPath(String deviceMac) {
        // mkdir creates only the last level, so this relies on picList having been made by
        // initSDCard.
        File file = new File(getPath(LocaleFileManager.SD_CARD_USER_PIC_MAIN_PATH) + File.separator + deviceMac);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * 创建APP需要的SD卡目录
     */
    private void initSDCard() {

        for (int i = 0; i < sumSDCard; i++) {
            createSDCardPath(i);
        }

    }

    /**
     * 获取缓存的路径
     * 传入的参数参照mac地址修改
     *
     * @param deviceMac
     */
    public String getPath(String deviceMac) {
        if (TextUtils.isEmpty(deviceMac)) {
            return null;
        }
        // Colons are stripped, so "AA:BB:CC" maps to the folder picList/AABBCC. That folder is
        // created on every call if it is missing.
        deviceMac = deviceMac.replace(":", "");
        createDevicePicPath(deviceMac);
        String rootPath = getPath(LocaleFileManager.SD_CARD_USER_PIC_MAIN_PATH);
        rootPath = rootPath + File.separator + deviceMac;
        return rootPath;
    }
    /**
     * 获取app更新的路径
     */
    public String getAppUpgradeDir() {
        // This returns a relative path, app name plus folder, without the storage root, unlike
        // getPath(SD_CARD_APP_UPGRADE_DIR). It needs ctx to be set.
        String name = ctx.getString(SDCardMainName);
        name = name + File.separator + appUpgradeDir;
        return name;
    }
    /**
     * 获取缓存的路径
     * 传入的参数参照SD_CARD_*常量
     *
     * @param SDCardName
     * @return
     */
    public String getPath(int SDCardName) {

        if (ctx == null) {
            return "";
        } else {
            // Each case builds <root>/<app name>/<subfolder>. An index outside 0 to 10 falls
            // through to default and returns the storage root itself.
            String name = getSDCardRootPath();
            switch (SDCardName) {
                case SD_CARD_MAIN_PATH:
                    name = name + ctx.getString(SDCardMainName);
                    break;
                case SD_CARD_USER_ICON_PATH:
                    name = name + ctx.getString(SDCardMainName) + File.separator + userIconSDCardName;
                    break;
                case SD_CARD_USER_PIC_MAIN_PATH:
                    name = name + ctx.getString(SDCardMainName) + File.separator + userPicListMainPath;
                    break;
                case SD_CARD_PIC_CACHE_PATH:
                    name = name + ctx.getString(SDCardMainName) + File.separator + picCachePath;
                    break;
                case SD_CARD_DEVICE_PIC_CACHE:
                    name = name + ctx.getString(SDCardMainName) + File.separator + deviceCachePath;
                    break;
                case SD_CARD_UPGRADE_DIR:
                    name = name + ctx.getString(SDCardMainName) + File.separator + deviceUpgradeDir;
                    break;
                case SD_CARD_APP_UPGRADE_DIR:
                    name = name + ctx.getString(SDCardMainName) + File.separator + appUpgradeDir;
                    break;
                case SD_CARD_VIDEO_DIR:
                    name = name + ctx.getString(SDCardMainName) + File.separator + videoImgDir;
                    break;
                case SD_CARD_DOWNING_DIR:
                    // This name already contains a separator, so it is two levels deep, and
                    // createSDCardPath's mkdirs makes both.
                    name = name + ctx.getString(SDCardMainName) + File.separator + downloadingDir;
                    break;
                case SD_CARD_DOWNSUCCESS_DIR:
                    name = name + ctx.getString(SDCardMainName) + File.separator + downloadokDir;
                    break;
                case SD_CARD_POST_DIR:
                    name = name + ctx.getString(SDCardMainName) + File.separator + postFilePath;
                    break;
                default:
                    break;
            }
            return name;
        }

    }

    /**
     * 获取设备缩略图文件夹的路径
     *
     * @return
     */
    public String getDevicePicCacheDir() {

        return getPath(SD_CARD_DEVICE_PIC_CACHE);
    }

    /**
     * 判断是否存在缓存
     * 要缓存的是一个设备的icon
     *
     * @param deviceMP4PicName 要查找的文件名 传入mp4文件的名称
     * @return
     */
    public File isHas(String deviceMP4PicName) {

        if (TextUtils.isEmpty(deviceMP4PicName)) {
            return null;
        }
        String path = getDevicePicCacheDir();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The lookup appends ".jpg", whereas savePic2DeviceCache uses the name as given, so
        // callers must save with ".jpg" for this to find the file.
        File file = new File(path, deviceMP4PicName + ".jpg");

        if (file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * 保存图片set到设备缓存文件夹下
     */
    public void savePic2DeviceCache(Bitmap bitmap, String Name) {

        if (bitmap == null || TextUtils.isEmpty(Name)) {
            return;
        }

        String cachePath = getDevicePicCacheDir();

        if (TextUtils.isEmpty(cachePath)) {
            return;
        }

        File f = new File(cachePath, Name);

        try {
            OutputStream outStream = new FileOutputStream(f);

            // The image is encoded at quality 50 and written synchronously on the calling thread.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 删除缓存的图片
     */
    public void delPicCache() {
        File cache = new File(getPath(SD_CARD_PIC_CACHE_PATH));
        MyUtils.delFileOrDirectory(cache);
    }

    /**
     * 删除指定的图片
     *
     * @param Name
     */
    public void delPicCache(String Name) {
        // This deletes one file in picCache and does not report whether it succeeded.
        new File(getPath(SD_CARD_PIC_CACHE_PATH), Name).delete();
    }

    /**
     * 获取SDCard的路径
     *
     * @return
     */
    private String getSDCardRootPath() {
        // The trailing separator lets getPath append the app name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * 创建需要缓存的路径
     *
     * @param SDCardName
     */
    private void createSDCardPath(int SDCardName) {
        // getPath gives an empty name while ctx is null, and then nothing is created.
        String name = getPath(SDCardName);
        if (!TextUtils.isEmpty(name)) {
            File file = new File(name);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public void delAll() {
        delDir(SD_CARD_MAIN_PATH);
    }

    /**
     * delete succeeds at once only for a file or an empty folder; otherwise the File overload
     * empties the folder first. A path that does not exist returns false.
     */
    public boolean delDir(int SDCardName) {
        String name = getPath(SDCardName);
        File file = new File(name);
        if (file.exists()) {
            boolean isDel = false;
            if (file.delete()) {
                isDel = true;
            } else {
                isDel = delDir(file);
            }
            return isDel;
        } else {
            return false;
        }
    }

    /**
     * Children are deleted before the folder itself, because the final delete fails if anything is
     * left inside.
     */
    private boolean delDir(File file) {
        File[] files = file.listFiles();
        for (File f : files) {
            // A directory that fails to delete is recursed into. The return value reports only whether
            // this directory itself was deleted.
            if (!f.delete() && f.isDirectory()) {
                delDir(f);
            }
        }
        return file.delete();
    }

}
