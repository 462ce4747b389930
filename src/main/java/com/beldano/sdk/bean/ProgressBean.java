/*
 * A download progress snapshot: size is the total and progress the bytes done, so size 2000 with
 * progress 500 is one quarter. isFirstLocal flags the first callback for a record that already
 * exists locally.
 */
package com.beldano.sdk.bean;

/**
 * 下载进度：size 为总大小，progress 为已下载字节数
 */
public class ProgressBean {

    private long size;
    private long progress;
    private String path;
    /** 是否为本地已有记录的首次回调 */
    public boolean isFirstLocal;

    public ProgressBean() {
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
