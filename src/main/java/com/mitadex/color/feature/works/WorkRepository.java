/*
 * Keeps the in-memory list of saved works, built by scanning the unzipfiles folder for folders
 * that hold a work picture next to an info JSON file. A single lazily created instance loads the
 * list in its constructor. addOrUpdateWork, removeWork and deleteWork then edit that same list,
 * and getWorks and loadWorks hand out the list itself rather than copies. addOrUpdateWork,
 * removeWork, findWork and loadWorks lock on the instance; deleteWork does not. One listener is
 * told after each addOrUpdateWork.
 */
package com.mitadex.color.feature.works;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mitadex.color.AppEx;
import com.mitadex.color.model.Info;
import com.mitadex.color.model.Work;
import com.mitadex.color.utils.FirstDrawLogger;
import com.mitadex.color.utils.PermissionUtils;
import com.mitadex.color.utils.ResourceDownloader;
import com.mitadex.color.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkRepository {

    private static final String TAG = "e";

    private List<Work> works = new ArrayList<>();
    private static WorkRepository instance = null;
    private WorkChangeListener listener = null;
    private Context context;
    private String unzipDir;

    /**
     * The disk scan happens in the constructor, so the first getInstance() call does it on
     * whatever thread makes that call; without storage permission the list starts empty.
     */
    private WorkRepository(){
        context = AppEx.getInstance().getApplicationContext();
        unzipDir = StorageUtils.getRootDir(context) + "unzipfiles";
        loadWorks();
    }

    public static WorkRepository getInstance(){
        if(instance == null){
            instance = new WorkRepository();
        }
        return instance;
    }

    /**
     * A known work is moved to the front as is, without rereading its info file; an unknown id is
     * read from its info file and inserted at the front. The listener runs inside the lock, on the
     * caller's thread.
     */
    public void addOrUpdateWork(String rawId){

        synchronized (this) {
            Log.d(TAG, "addOrUpdateWork: start");
            if(works == null){
                return;
            }
            Work work = null;
            if(works.size() > 0){
                for(Work w:works){
                    if(w.getRawId().equals(rawId)){
                        work = w;
                        break;
                    }
                }
            }

            if(work != null){
                works.remove(work);
            } else {
                // The first-draw log fires whenever the id is missing from the list, even if its
                // info file then fails to load and nothing is added.
                FirstDrawLogger.logFirstDraw("firstDraw",rawId);
                work = loadWork(rawId);
            }

            if(work != null){
                works.add(0, work);
            }

            Log.d(TAG, "addOrUpdateWork: done");
            if(listener != null){
                listener.onWorksChanged();
            }
        }

    }

    /**
     * Returns true only when the id was in the list, and only then deletes its unzip folder; an
     * empty id or an empty list returns false without touching the disk.
     */
    public boolean removeWork(String rawId){
        synchronized (this) {

            if (TextUtils.isEmpty(rawId)) {
                return false;
            }

            Work work = null;
            if (works != null && works.size() > 0) {
                for (Work w : works) {
                    if (w.getRawId().equals(rawId)) {
                        work = w;
                        break;
                    }
                }
            } else {
                return false;
            }
            boolean success = false;
            if (work != null) {
                works.remove(work);
                // try to remove unzip dir
                StorageUtils.deleteDir(ResourceDownloader.getUnzipDir(context, rawId));
                success = true;
            }
            return success;
        }
    }

    /**
     * Unlike removeWork, the work, output and task paths are deleted whether or not the id was in
     * the list, and the listener is not told.
     */
    public void deleteWork(String rawId) {
        if(works != null && works.size() > 0) {
            Work work = null;
            for (Work w : works) {
                if (w.getRawId().equals(rawId)) {
                    work = w;
                    break;
                }
            }
            if (work != null) {
                works.remove(work);
            }
        }
        String workPath = ResourceDownloader.getWorkPath(context, rawId);
        String outputPath = ResourceDownloader.getOutputPath(context, rawId);
        String taskPath = ResourceDownloader.getTaskPath(context, rawId);

        StorageUtils.deletePath(workPath);
        StorageUtils.deletePath(outputPath);
        StorageUtils.deletePath(taskPath);
    }

    public List<Work> getWorks(){
        return works;
    }

    /**
     * Linear scan by raw id that returns the first match, so with duplicate ids the earliest entry
     * in list order wins.
     */
    public Work findWork(String rawId){
        synchronized (this) {
            for (Work work : works) {
                if (work.getRawId().equals(rawId)) {
                    return work;
                }
            }
        }
        return null;
    }

    synchronized public List<Work> loadWorks(){
        // Without permission this returns null and keeps the previous list; a successful load
        // clears and refills the same list object instead of making a new one.
        if(!PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")){
            Log.d(TAG, "reloadWorks: fail because have not storage access permission");
            return null;
        }
        works.clear();
        Log.d(TAG, "loadWorks: start");
        loadWorksFromDir(unzipDir);
        // Uses Work's natural ordering.
        Collections.sort(works);
        Log.d(TAG, "loadWorks: done size:" + works.size());
        return works;
    }

    /**
     * Builds both paths straight from the id: rawId "abc" reads <unzipDir>/abc/info and points the
     * picture at <unzipDir>/abc/work. Unlike the folder scan, it sets no lastModified and does not
     * check that the work file exists.
     */
    public Work loadWork(String rawId){

        String fileInfoPath = String.format("%s/%s/info", unzipDir, rawId);
        Log.d(TAG, "loadWork: fileInfoPath:" + fileInfoPath);
        Work work = readWorkInfo(fileInfoPath);
        if(work != null){
            work.setOutputPicPath(String.format("%s/%s/work", unzipDir, rawId));
        }

        return work;
    }

    /**
     * Recurses into every subfolder. A file named exactly work marks its folder as a work, and the
     * info file beside it supplies the details. A folder with info but no work file is skipped,
     * and a work file whose info is missing or unreadable is dropped.
     */
    public void loadWorksFromDir(String dir){
        File folder = new File(dir);
        if(!folder.exists()){
            return;
        }
        File[] files = folder.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if(files == null){
            return;
        }

        for(int i = 0; i < files.length; i++){
            File file = files[i];
            if (file.isDirectory()) {
                loadWorksFromDir(file.getAbsolutePath());
            } else {
                String fileName = file.getName();
                if(!TextUtils.isEmpty(fileName) && fileName.equals("work")){
                    Work work = readWorkInfo(dir + "/info");
                    if(work != null) {
                        work.setOutputPicPath(file.getAbsolutePath());
                        work.setLastModified(file.lastModified());
                        works.add(work);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the file is missing, is not JSON of an Info, or parses to null.
     */
    public Work readWorkInfo(String infoPath){
        File infoFile = new File(infoPath);
        if(!infoFile.exists()){
            return null;
        }

        BufferedReader reader = null;
        Work work = null;
        try {
            reader = new BufferedReader(new FileReader(infoFile));
            Gson gson = new Gson();
            Info info = gson.fromJson(reader,Info.class);
            if(info != null){
                work = info.toWork();
            }
        } catch (FileNotFoundException | JsonParseException e) {
            e.printStackTrace();
        } finally {
            // An error while closing is ignored, because the parsed result is already held in
            // work.
            if(reader != null){
                try {
                    reader.close();
                } catch (Exception e){

                }
            }
        }
        return work;
    }

    public void setListener(WorkChangeListener listener) {
        this.listener = listener;
    }

    public interface WorkChangeListener {
        void onWorksChanged();
    }
}
