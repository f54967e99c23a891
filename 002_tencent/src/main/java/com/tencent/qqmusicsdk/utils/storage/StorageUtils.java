/*
 * Finds the mounted storage volumes on the device and works out a writable app directory on each
 * one. obtainStorageVolumes first asks StorageManager, through reflection, for volumes in the
 * mounted state. If /proc/mounts and vold.fstab list more mount points, it adds those; if both
 * sources give nothing, it falls back to the primary external storage directory. It then drops
 * volumes with no measurable capacity and, on API 19+, reassigns the removable flag by testing
 * writability. convertPath moves removable volumes to app-specific directories, and sortVolumes
 * orders volumes with the default path first. All members are static and share no state.
 */
package com.tencent.qqmusicsdk.utils.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.utils.Util4Common;
import com.tencent.qqmusicsdk.utils.Util4File;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;

public class StorageUtils
{
    private static final String TAG = "StorageUtils";
    
    /**
     * 获取可用的SD卡列表
     */
    public static HashSet<StorageVolume> obtainStorageVolumes(Context context){
        // StorageVolume defines no equals or hashCode, so this set compares by identity; it is
        // filled in stages by reflection, system files and the API fallback.
        HashSet<StorageVolume> mVolumnList = new HashSet<StorageVolume>();
        
        //通过反射 获取StorageVolume
        try
        {
            // getVolumeList and getVolumeState are looked up by reflection, and only from API 14
            // upward.
            if(Build.VERSION.SDK_INT >= 14){
                StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
                if (sm != null){
                    
                    // getMethod throws when the method is absent; the catch below then leaves the
                    // set empty, or holding whatever was added before the failure.
                    Method getVolumeList = sm.getClass().getMethod("getVolumeList");
                    //getVolumeState mPath为存储卡路径
                    Method mMethodGetState = sm.getClass().getMethod("getVolumeState",String.class);
                    
                    if (getVolumeList != null && mMethodGetState != null)
                    {
                        Object[] tmpAry = (Object[]) getVolumeList.invoke(sm);
                        if (tmpAry != null)
                        {
                            for (int i = 0; i < tmpAry.length; i++)
                            {
                                // The platform object's toString text is parsed into fields, so a
                                // token like "mPath=/storage/sdcard1" becomes a path that goes
                                // through setPath.
                                StorageVolume sdInfo = new StorageVolume(tmpAry[i].toString());
                                //统一去除路径最后的"/"
                                String state = (String) mMethodGetState.invoke(sm, Util4File.delPathEndSeparator(sdInfo.getPath()));
                                // Only volumes that report MEDIA_MOUNTED are kept; all others are
                                // skipped silently.
                                if (state != null && state.equals(Environment.MEDIA_MOUNTED))
                                {
                                    sdInfo.setState(state);
                                    mVolumnList.add(sdInfo);
                                    SDKLog.i(TAG, "StorageVolume From Reflect: " + sdInfo.toString());
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error er)
        {
            er.printStackTrace();
        }
        
        SDKLog.i(TAG, "StorageVolume Size Form Reflect: "+ mVolumnList.size());
        
        //若通过反射得到的存储卡小于从系统文件中读取出的存储卡，则直接从文件中获取
        HashMap<String, StorageVolume> systemFileMountPoints = convertToStorageVolumeMap(getStoragePathsFromSystemFile());
        // The file-based list is merged only when it is strictly larger. For example, 1 reflected
        // volume against 2 file entries merges, while 2 against 2 keeps only the reflected ones.
        if (systemFileMountPoints.size() > mVolumnList.size()){
            
            // Mount points already found by reflection are removed by exact path key, so only new
            // ones are appended below.
            for (StorageVolume sv : mVolumnList){
                if (systemFileMountPoints.containsKey(sv.getPath())){
                    systemFileMountPoints.remove(sv.getPath());
                }
            }
            
            for (StorageVolume sv : systemFileMountPoints.values()){
                mVolumnList.add(sv);
                SDKLog.i(TAG, "StorageVolume From System File: " + sv.toString());
            }
        }
        
        //若通过反射和从文件获取均为空，则从Android SDK提供的方法获取，且一定为内置卡
        if (mVolumnList.size() == 0){
            // The last resort is marked primary and non-removable and takes the current external
            // storage state, which may not be mounted; removeUnAvailableStorage then drops it in
            // that case.
            StorageVolume sv = new StorageVolume(Environment.getExternalStorageDirectory().getPath(), true, false, Environment.getExternalStorageState());
            mVolumnList.add(sv);
            SDKLog.i(TAG, "StorageVolume From Android API: " + sv.toString());
        }
        
        //移除无法获取存储空间的volume
        removeUnAvailableStorage(mVolumnList);
        
        //当扫描到多个存储卡时，根据可写性，对可移动性进行判断
        if (mVolumnList.size() > 1 && Build.VERSION.SDK_INT >= 19){
            // Removability is re-judged only when there are at least two volumes and the API level
            // is 19 or higher.
            adjustStorageVolumeRemovable(mVolumnList);
        }
        
        return mVolumnList;
    }

    /**
     * Removes entries in place through the iterator. A volume goes when StatFs reports no capacity
     * (0, or -1 for an empty path or a failure) or when its state is non-null and not mounted; a
     * null state is kept.
     */
    private static void removeUnAvailableStorage(HashSet<StorageVolume> storageVolumes)
    {
        if (storageVolumes != null)
        {
            Iterator<StorageVolume> iter = storageVolumes.iterator();
            while (iter != null && iter.hasNext())
            {
                StorageVolume volume = iter.next();
                long total = getDirTotalSpace(volume.getPath());
                if (total <= 0 || (volume.getState() != null && !volume.getState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)))
                {
                    iter.remove();
                }
            }
        }
    }
    
    /**
     * 获取Storage的总空间
     * @param mPath
     * @return
     */
    public static long getDirTotalSpace(String mPath){
        // -1 means the path was null or empty, or StatFs failed.
        long result = -1;
        if (mPath == null || mPath.length() ==0){
            return result;
        }
        try
        {
            StatFs statfs = new StatFs(mPath);
            // getBlockSize returns an int; widening it to long before the multiply avoids int
            // overflow. For example, 4096 bytes × 16,000,000 blocks is about 65.5 billion bytes,
            // far beyond the int range.
            long size = statfs.getBlockSize();
            long total = statfs.getBlockCount();
            result = size * total;
        }
        catch (Exception e)
        {
            
        }
        
        return result;
    }
    
    /**
     * 获取剩余空间
     * @param mPath
     * @return long
     */
    public static long getDirAvailableSpace(String mPath){
        
        // Uses the same -1 convention as getDirTotalSpace, but counts only the blocks that are
        // free and available to applications.
        long result = -1;
        if (mPath == null || mPath.length() ==0){
            return result;
        }
        try
        {
            StatFs statfs = new StatFs(mPath);
            long size = statfs.getBlockSize();
            long available = statfs.getAvailableBlocks();
            result = size * available;
        }
        catch (Exception e)
        {
            
        }
        
        return result;
    }
    
    /**
     * Collects vold-managed mount points. It takes the second field of each /proc/mounts line
     * whose device starts with /dev/block/vold/, then keeps it only if it also appears as the
     * third field of a dev_mount line in vold.fstab. If vold.fstab is absent, the intersection,
     * and so the result, is empty.
     */
    private static ArrayList<String> getStoragePathsFromSystemFile(){
        ArrayList<String> mMounts = new ArrayList<String>(10);
        ArrayList<String> mVold = new ArrayList<String>(5);
        
        Scanner scanner = null;
        try{
            File mountFile = new File("/proc/mounts");
            if(mountFile.exists()){
                scanner = new Scanner(mountFile);
                while(scanner.hasNext()){
                    String line = scanner.nextLine();
                    if(line.startsWith("/dev/block/vold/")){
                        String lineElements[] = line.split(" ");
                        // A line such as "/dev/block/vold/179:1 /mnt/sdcard vfat rw" yields
                        // "/mnt/sdcard".
                        String mount = lineElements[1];
                        if(mount != null){
                            mMounts.add(mount);
                        }
                    }
                }
                scanner.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        try{
            File voldFile = new File("/system/etc/vold.fstab");
            if(voldFile.exists()){
                scanner = new Scanner(voldFile);
                while(scanner.hasNext()){
                    String line = scanner.nextLine();
                    //dev_mount <label> </mnt/sdcard> auto <>
                    if(line.startsWith("dev_mount")){
                        String lineElements[] = line.trim().split("\\s+");
                        if(lineElements.length < 3){
                            continue;
                        }
                        String mount = lineElements[2];
                        // Anything from the first colon on is dropped, so "/mnt/sdcard:auto"
                        // becomes "/mnt/sdcard".
                        if(mount.contains(":")){
                            mount = mount.substring(0, mount.indexOf(":"));
                        }
                        mVold.add(mount);
                        
                    }
                }
                scanner.close();
                
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        for (int i = 0; i < mMounts.size(); i ++ ){
            String mount = mMounts.get(i);
            if (!mVold.contains(mount)){
                // Decrementing i re-examines the element that shifts into slot i. For example,
                // removing index 1 of [a, b, c] puts c at index 1, and c is checked next.
                mMounts.remove(i--);
            }
        }
        
        return mMounts;
    }
    
    /**
     * The first path in /proc/mounts order is marked primary and non-removable; every later one is
     * non-primary and removable. All are marked mounted, and a duplicate path keeps the later
     * value.
     */
    private static HashMap<String, StorageVolume> convertToStorageVolumeMap(ArrayList<String> pathArray){
        HashMap<String, StorageVolume> result = new HashMap<String, StorageVolume>();
        
        if (pathArray == null || pathArray.isEmpty()){
            return result;
        }
        
        result.put(pathArray.get(0), new StorageVolume(pathArray.get(0), true, false, Environment.MEDIA_MOUNTED));
        
        for (int i = 1; i < pathArray.size(); i++){
            result.put(pathArray.get(i), new StorageVolume(pathArray.get(i), false, true, Environment.MEDIA_MOUNTED));
        }
        
        return result;
    }
    
    /**
     * On API 19+ with more than one volume, returns a new set of rewritten copies; otherwise
     * returns the same set object unchanged.
     */
    public static HashSet<StorageVolume> convertPath(Context context, HashSet<StorageVolume> systemStorageVolumns){
        if (systemStorageVolumns.size() > 1 && Build.VERSION.SDK_INT >= 19){//Android 4.4
            return convertPathForAndroid44(context, systemStorageVolumns);
            
        }else{
            return systemStorageVolumns;
        }
    }

    private static HashSet<StorageVolume> convertPathForAndroid44(Context context,
            HashSet<StorageVolume> systemStorageVolumns)
    {
        // Holds copies, so the caller's volumes are never modified here.
        HashSet<StorageVolume> covertedVolumes = new HashSet<StorageVolume>();
        // Fallback subpath appended directly to a volume root, for example root
        // "/storage/sdcard1/" followed by "Android/data/<package>/files/".
        String android44Subffix = "Android/data/" + context.getPackageName() + "/files/";
        if (systemStorageVolumns != null && systemStorageVolumns.size() > 1)
        {
            for (StorageVolume sv : systemStorageVolumns)
            {
                StorageVolume volume = new StorageVolume(sv);
                // Only removable volumes with a path are rewritten; the rest, and any volume for
                // which getExternalFilesDir returns null, are copied unchanged.
                if (volume.getPath() != null && volume.isRemovable()){
                    File xexternalFilesDir = context.getExternalFilesDir(null);
                    if (xexternalFilesDir != null){
                    String extSdCardFilesDir = xexternalFilesDir.getAbsolutePath();
                    SDKLog.i(TAG, "extSdCardFilesDir: " + extSdCardFilesDir);
                    String fileDir;
                    try{
                        String dirStart = volume.getPath();
                        // Grafts the "Android/data/..." tail of the app's primary external files
                        // directory onto this volume's root. For example,
                        // ".../0/Android/data/pkg/files" on "/storage/sdcard1/" gives
                        // "/storage/sdcard1/Android/data/pkg/files/". If the marker is missing,
                        // indexOf returns -1, substring throws, and the fallback suffix is used
                        // instead.
                        String dirEnd = extSdCardFilesDir.substring(extSdCardFilesDir.indexOf("Android" + File.separator + "data"), extSdCardFilesDir.length());
                        fileDir = dirStart + dirEnd + File.separator;
                        
                    }catch(IndexOutOfBoundsException e){
                        fileDir = volume.getPath() + android44Subffix;
                    }
                    
                    SDKLog.i(TAG, "Android44 Path: " + fileDir);
                    // Creating the main directory under the candidate path tests whether the app
                    // can actually write there.
                    File file = new File(fileDir + FilePathConfig.MainDirPath);

                    // If the directory is missing and cannot be created, the suffix path is set
                    // first. It is then replaced by any getExternalFilesDirs entry containing the
                    // original volume path, and the last match wins.
                    if(!file.exists() && !file.mkdirs())
                    {
                        SDKLog.e(TAG, "Path mkdirs error!!");
                        volume.setPath(volume.getPath() + android44Subffix);
                        
                        //反射调用
                        try
                        {
                            // getExternalFilesDirs is called by reflection; any failure leaves the
                            // suffix path in place.
                            final Method method = Context.class.getMethod("getExternalFilesDirs", String.class);
                            File[] externalFiles = (File[]) method.invoke(context, (String) null);
                            if (externalFiles != null)
                            {
                                SDKLog.i(TAG, "size of externalFiles: " + externalFiles.length);
                                for (File exFile : externalFiles)
                                {
                                    SDKLog.i(TAG, "External File Path: " + exFile.getAbsolutePath());
                                    if (exFile.getAbsolutePath().contains(sv.getPath()))
                                    {
                                        volume.setPath(exFile.getAbsolutePath());
                                        SDKLog.i(TAG, "volume setPath: " + exFile.getAbsolutePath());
                                    }
                                }
                            }else{
                                SDKLog.e(TAG, "getExternalFilesDirs result is null!!");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            SDKLog.e(TAG, "getExternalFilesDirs invoke failed: " + e.getMessage());
                        }
                        
                    
                    }else if (file.canWrite() && file.canRead()){
                        volume.setPath(fileDir);
                    }else{
                        SDKLog.e(TAG, "Path Can't Write Or Read!! canRead: " + file.canRead() + " canWrite: " + file.canWrite());
                        volume.setPath(volume.getPath() + android44Subffix);
                    }
                   
                    }
                    
                }

                // Every input volume yields exactly one entry, whether or not its path changed.
                covertedVolumes.add(volume);
                
                SDKLog.i(TAG, "convertPathForAndroid44 add: " + volume.toString());
            }
        }   
        
        return covertedVolumes;
    }
    
    /**
     * Tests the non-removable volume (the last one in iteration order if there are several) by
     * creating a file in its qqmusic/song directory. If it is writable, nothing changes. Otherwise
     * the first writable volume in set order becomes non-removable and all others removable. If
     * none is writable, the former non-removable volume is restored, or the first iterated one is
     * used when there was none.
     */
    private static void adjustStorageVolumeRemovable(HashSet<StorageVolume> mVolumnList)
    {
        // Starts true, so a set with no non-removable volume is left untouched.
        boolean innerSdCardWritable = true;
        String innerSdCardBackupPath = "";
        boolean needCheckContinue = true;

        for (StorageVolume sv : mVolumnList)
        {

            if (!sv.isRemovable())
            {
                innerSdCardWritable = canCreateNewFileInSongDir(sv.getPath());
                innerSdCardBackupPath = sv.getPath();
            }
        }

        SDKLog.i(TAG, "innerSdCard writable: " + innerSdCardWritable);

        if (!innerSdCardWritable)
        {// 内置卡被隐藏了
            for (StorageVolume sv : mVolumnList)
            {
                // 第一个可写的作为内置卡，其余均为外置卡
                if (needCheckContinue && canCreateNewFileInSongDir(sv.getPath()))
                {
                    sv.setRemovable(false);
                    needCheckContinue = false;
                    SDKLog.i(TAG, "inner path: " + sv.getPath());
                }
                else
                {
                    sv.setRemovable(true);
                    SDKLog.i(TAG, "outer path: " + sv.getPath());
                }
            }

            //没有可写的存储卡时，恢复原内置卡，否则设置第一个为内置卡
            if (needCheckContinue)
            {
                SDKLog.i(TAG, "need to reset inner sdcard!!");
                if (!"".equals(innerSdCardBackupPath))
                {
                    for (StorageVolume sv : mVolumnList)
                    {
                        if (sv.getPath().equals(innerSdCardBackupPath))
                        {
                            sv.setRemovable(false);
                            break;
                        }
                    }
                }
                else
                {
                    Iterator<StorageVolume> iterator = mVolumnList.iterator();
                    if (iterator.hasNext())
                    {
                        StorageVolume sv = iterator.next();
                        sv.setRemovable(false);
                    }
                }
            }
        }
    }
    
    /**
     * Returns true only when the song directory exists or was just created and a test file could
     * be created in it. If the test file already existed, the result stays false unless the
     * directory was created in this call. The song directory is left behind.
     */
    private static boolean canCreateNewFileInSongDir(String path){
        
        boolean result = false;
        
       QFile songDir = new QFile(Util4File.addPathEndSeparator(path) 
               + "qqmusic/song/");
        
       QFile tempFile = new QFile(Util4File.addPathEndSeparator(path) 
               + "qqmusic/song/"
               + "writableTest.temp");
       try
       {
           if (!songDir.exists()){
               if (songDir.mkdirs() && songDir.exists()){
                   result = true;
               }else{
                   result = false;
               }
           }
           
           if (songDir.exists()){
           
            if (!tempFile.exists()){
                if (tempFile.createNewFile() && tempFile.exists()){
                    result = true;
                }else{
                    result = false;
                }
            }
           }
           
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }finally{
           // The test file is always deleted, including a pre-existing one, so a later call can
           // create it afresh.
           if (tempFile.exists()){
               tempFile.delete();
           }
       }
       
       return result;
    }
    
    /**
     * Copies volumes with non-empty paths into a list, then sorts it; a null set gives an empty
     * list.
     */
    public static ArrayList<StorageVolume> sortVolumes(HashSet<StorageVolume> mVolumnList, String defaultPath){
        
        ArrayList<StorageVolume> result = new ArrayList<StorageVolume>();
        if (mVolumnList != null){
            for (Iterator<StorageVolume> iter = mVolumnList.iterator(); iter.hasNext(); ){
                StorageVolume volume = iter.next();
                String p = volume.getPath();
                if (!Util4Common.isTextEmpty(p)){
                    result.add(volume);
                }
            }
        }
        Collections.sort(result, new StorageVolumeComparator(defaultPath));
        return result;
    }
    
    /**
     * 此排序会把默认存储放在第一位
     *
     */
    static class StorageVolumeComparator implements Comparator<StorageVolume>
    {
        private String mDefaultPath;
        private boolean mUseDefaultPath;
        
        public StorageVolumeComparator(String defaultPath){
            mDefaultPath = defaultPath;
            // An empty or missing default path turns off the default-first rule.
            mUseDefaultPath = !Util4Common.isTextEmpty(mDefaultPath);
        }
        
        @Override
        public int compare(StorageVolume leftV, StorageVolume rightV)
        {
            int result = 0;
            
            String ls = leftV.getPath();
            String rs = rightV.getPath();
            
            if (mUseDefaultPath){
                // Matching is case-insensitive, and a volume matching the default always sorts
                // ahead of one that does not.
                boolean leftIsDefault = ls.equalsIgnoreCase(mDefaultPath);
                boolean rightIsDefault = rs.equalsIgnoreCase(mDefaultPath);
                
                if (leftIsDefault && rightIsDefault){
                    return 0;
                }else if (leftIsDefault) {
                    return -1;
                }else if (rightIsDefault) {
                    return 1;
                }
            }
                
            // Other volumes are ordered by descending String.hashCode, which gives a stable but
            // not alphabetical order; equal hashes compare as 0.
            if (ls.hashCode() > rs.hashCode()){
                result = -1;
            }else if(ls.hashCode() < rs.hashCode()){
                result = 1;
            }
            
            return result;
        }
        
    }
}
