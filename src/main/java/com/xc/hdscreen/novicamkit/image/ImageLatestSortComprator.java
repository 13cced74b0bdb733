/*
 * Sorts image records newest first by the time text that follows "!" in getTime().
 */
package com.xc.hdscreen.novicamkit.image;

import com.xc.hdscreen.novicamkit.bean.ImageInfo;

import java.util.Comparator;

public  class ImageLatestSortComprator implements Comparator<ImageInfo> {

    @Override
    public int compare(ImageInfo lhs, ImageInfo rhs) {

        // The comparison is textual: for "x!10,05" and "y!09,59" the two sides become "10:05" and
        // "09:59", the result is negative, and the 10:05 record sorts first; each time string
        // needs a "!".
        return rhs.getTime().split("!")[1].replace(",", ":").compareTo(lhs.getTime().split("!")[1].replace(",", ":"));

    }

}
