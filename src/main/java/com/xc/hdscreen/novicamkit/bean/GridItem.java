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

    public void setPath(String path) {
        this.path = path;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getdName() {
        return dName;
    }

    public void setDName(String dName) {
        this.dName = dName;
    }

    public String getDetailTime() {
        return detailTime;
    }

    public void setDetailTime(String detailTime) {
        this.detailTime = detailTime;
    }

    @Override
    public String toString() {
        return "GridItem{path=" + path + ", no=" + no + ", dName=" + dName + ", detailTime=" + detailTime + "}";
    }
}
