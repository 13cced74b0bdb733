/*
 * Immutable value for one album cell: the constructor fixes all five strings, and afterwards they
 * are only read.
 */
package com.xc.hdscreen.novicamkit.bean;

/**
 * 相册中的一格：图片路径、编号、标记、设备名、拍摄时间
 */
public class GridItem {

    private String path;
    private String no;
    private String tag;
    private String dName;
    private String detailTime;

    public GridItem(String path, String no, String tag, String dName, String detailTime) {
        this.path = path;
        this.no = no;
        this.tag = tag;
        this.dName = dName;
        this.detailTime = detailTime;
    }

    public String getPath() {
        return path;
    }

    public String getNo() {
        return no;
    }

    public String getTag() {
        return tag;
    }

    public String getdName() {
        return dName;
    }

    public String getDetailTime() {
        return detailTime;
    }

    @Override
    public String toString() {
        // tag is left out, so two items that differ only in tag print the same.
        return "GridItem{path=" + path + ", no=" + no + ", dName=" + dName + ", detailTime=" + detailTime + "}";
    }
}
