/*
 * Opens the playable ad screen for one AdInfo and reports whether that ad's files are ready on
 * disk. A caller first sets the model with setModel. launch then packs the model into an Intent
 * for BeldedorPlayableActivity, and isCached inspects the resource folder that ResourcePaths gives
 * for the model's resourceName.
 */
package com.beldedor.playableads.scene.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldedor.playableads.cache.ContextHolder;
import com.beldedor.playableads.cache.ResourcePaths;
import com.beldedor.playableads.scene.model.AdInfo;
import com.beldedor.playableads.scene.view.BeldedorPlayableActivity;

import java.io.File;

public class ActivityLauncher implements Launcher {

    private ContextHolder contextHolder;

    private AdInfo model;

    public ActivityLauncher(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }

    @Override
    public void setModel(AdInfo playable) {

        this.model = playable;

    }

    public String getPlayableId(){
        if ( model == null ) {
            return "";
        } else {
            return model.resourceName;
        }
    }

    /**
     * Does nothing without a context. The model, null if setModel was never called, goes into a
     * Bundle under "playableModel", and that Bundle is nested under the extra
     * "playableModelBundle", so the receiving activity must read both keys. FLAG_ACTIVITY_NEW_TASK
     * lets a non-Activity context start it, and an Activity gets a zero transition.
     */
    @Override
    public void launch() {
        Context context = this.contextHolder.getContext();
        if ( context == null ) return;
        Bundle bundle = new Bundle();
        bundle.putParcelable("playableModel", model);
        Intent intent = new Intent(context, BeldedorPlayableActivity.class);
        intent.putExtra("playableModelBundle", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    public void release() {

    }

    /**
     * True only when resourceName is non-empty, the model has at least one stage, the folder R
     * exists and R/temp/<resourceName> does not; for resourceName "a", R must exist and R/temp/a
     * must be absent.
     */
    @Override
    public boolean isCached() {
        boolean  isExist = false;
        if(TextUtils.isEmpty(getPlayableId())){
            return isExist;
        }else{
            String tempDir = ResourcePaths.getResourcePath(contextHolder.getContext(), model.resourceName) + File.separator + "temp" + File.separator + getPlayableId();
            File test = new File(tempDir);
            String zipDir = ResourcePaths.getResourcePath(contextHolder.getContext(), model.resourceName);
            File file = new File(zipDir);
            if (file.exists() && !test.exists() && (model != null && model.stages != null && model.stages.size() > 0)) {
                isExist = true;
            }else{
                isExist = false;
            }
        }
        return isExist;
    }

}
