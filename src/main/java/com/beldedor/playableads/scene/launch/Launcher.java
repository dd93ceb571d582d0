/*
 * Contract to attach an ad model, launch it, release it and check whether it is cached.
 */
package com.beldedor.playableads.scene.launch;

import com.beldedor.playableads.scene.model.AdInfo;

public interface Launcher {

    void setModel(AdInfo playable);

    void launch();

    void release();

    boolean isCached();

}
