package com.velvonex.core.parse.project;

import com.velvonex.core.parse.channel.ChannelManager;

/**
 * Hands out the one Project the app declares in its manifest meta-data VELVONEX_PROJECT, its
 * initProject already called.
 */
public class ProjectManager {

    private static ProjectManager mInstance;
    private Project mProject;

    public static synchronized ProjectManager getInstance() {
        if (mInstance == null) {
            mInstance = new ProjectManager();
        }
        return mInstance;
    }

    public synchronized Project getProject() {
        if (mProject == null) {
            mProject = (Project) ChannelManager.newDeclaredInstance("VELVONEX_PROJECT");
            // initProject runs once, inside the lock, before any caller gets the Project. If it
            // throws, the next call creates a fresh one.
            mProject.initProject();
        }
        return mProject;
    }
}
