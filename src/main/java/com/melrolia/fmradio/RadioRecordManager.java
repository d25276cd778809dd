/*
 * Lists, renames and deletes radio recordings kept as .3gpp files in an "FM Radio" folder at the
 * root of external storage. getFileList or loadRecordsInfo must run first, because they fill
 * mFiles. getRecordFile, renameRecordFile, deleteRecordFile and contain all work on that snapshot
 * by index or name rather than on the disk. loadRecordsInfo also builds one name, size and date
 * map per file for display, in the same order as mFiles.
 */
package com.melrolia.fmradio;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 录音文件管理对应的类
 */
public class RadioRecordManager {
    private static final String LOGTAG = "RadioRecordManager";

    private File myRecAudioDir = new File(Environment.getExternalStorageDirectory().getPath() + "/FM Radio/");
    File[] mFiles;
    private static final String FILENAME = "filename";
    private static final String FILESIZE = "filesize";
    private static final String FILEDATE = "filedate";
    ArrayList<HashMap<String, String>> mRecordsInfoArrayList;

    /**
     * 获取录音列表的File.3gpp类型
     * 
     * @return 返回录音列表的File.3gpp类型
     */
    public File[] getFileList() {
        // File.listFiles returns null when the folder is missing or cannot be read. The filter
        // keeps names ending in .3gpp in any letter case, e.g. REC1.3GPP, and unlike
        // loadRecordsInfo it keeps empty files.
        mFiles = myRecAudioDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                if (file.getName().toLowerCase().endsWith(".3gpp")) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        return mFiles;
    }

    /**
     * 获取所有录入的音乐文件
     */
    public void loadRecordsInfo() {
        if (myRecAudioDir != null) {
            // A new list is made on each call, so an unreadable folder leaves an empty list while
            // mFiles stays null.
            mRecordsInfoArrayList = new ArrayList<HashMap<String, String>>();
            mFiles = myRecAudioDir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    if (file.getName().toLowerCase().endsWith(".3gpp")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            if (mFiles != null) {
                ArrayList<File> listed = new ArrayList<File>();
                for (int i = 0; i < mFiles.length; i++) {
                    // Empty files are deleted rather than listed, and mFiles keeps only the listed
                    // ones, so positions in mRecordsInfoArrayList match positions in mFiles.
                    if (mFiles[i].length() > 0) {
                        // 获取文件名
                    	String fileNameString = mFiles[i].getName();
                        // 获取文件大小并格式化
                    	String fileSizeString = String.valueOf(mFiles[i].length() / 1024) + "KB";
                        // 获取文件日期
                        long lastMofiyTime = mFiles[i].lastModified();
                        // hh with aaa gives a 12-hour clock with an AM/PM marker.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm aaa");// 按这种格式来显示时间
                        String fileDateString = formatter.format(new Date(lastMofiyTime));

                        HashMap<String, String> fileInfoHashMap = new HashMap<String, String>();
                        fileInfoHashMap.put(FILENAME, fileNameString);
                        fileInfoHashMap.put(FILESIZE, fileSizeString);
                        fileInfoHashMap.put(FILEDATE, fileDateString);
                        mRecordsInfoArrayList.add(fileInfoHashMap);
                        listed.add(mFiles[i]);
                    } else {
                        // At this point mFiles is still the full listing, so i names the same
                        // empty file; the delete result is not checked.
                        deleteRecordFile(i);
                    }
                }
                mFiles = listed.toArray(new File[0]);
            }
        }
    }

    /**
     * 获取所有录入的音乐文件名
     * 
     * @return 返回录音文件名
     */
    public ArrayList<HashMap<String, String>> getAllRecords() {
        return mRecordsInfoArrayList;
    }

    /**
     * 通过下标获取录音文件
     * 
     * @param index
     * @return 返回被获取录音文件
     */
    public File getRecordFile(int index) {
        DBLog.d(LOGTAG, "+ getRecordFile()");
        File file;

        // Only the upper bound is checked. No file is found before getFileList or
        // loadRecordsInfo has listed the folder, or when the folder is missing.
        if (mFiles == null || index >= mFiles.length) {
            file = null;
        } else {
            file = mFiles[index].getAbsoluteFile();
            DBLog.d(LOGTAG, "- getRecordFile()");
        }

        return file;
    }

    /**
     * 修改录入音频名称
     * 
     * @param index
     * @param name
     * @return 返回被修改文件存放路径+修改后的文件名
     */
    public String renameRecordFile(int index, String name) {
        String newNameString;
        // Returns an empty text for an index past the end, for no listing, or for a failed rename;
        // on success it returns the path of the new name.
        if(mFiles == null || index >= mFiles.length){
            newNameString = ""; 
        }else{
            File playFile = mFiles[index].getAbsoluteFile();
            // 修改文件名
            newNameString = playFile.getParentFile()+"/" + name + ".3gpp";
            File newFile = new File(newNameString);
            // mFiles is not updated, so its entry still holds the old name until the folder is
            // listed again.
            if (!playFile.renameTo(newFile)) {
                newNameString = "";
            }
        }
        return newNameString;
    }

    /**
     * 删除录入音频
     * 
     * @param index
     * @return 返回删除录音文件是否成功
     */
    public boolean deleteRecordFile(int index) {
        boolean delete;
        if(mFiles == null || index >= mFiles.length){
            // An index past the end, or no listed folder, reports success.
            delete = true;
        }else{
            // mFiles keeps the deleted entry until the next listing.
            File playFile = mFiles[index].getAbsoluteFile();
            delete = playFile.delete();
        }
        return delete;
    }

    /**
     * 判断是否存在
     * 
     * @param newNameString
     * @return 返回同名录音文件是否已存在
     */
    public boolean contain(String newNameString) {
        newNameString+=".3gpp";
        // The name check is exact and case-sensitive, and it runs against the last listing, not
        // the disk.
        for (int i = 0; mFiles != null && i < mFiles.length; i++) {
            if (newNameString.equals(mFiles[i].getName())) {
                return true;
            }
        }
        return false;
    }

}
