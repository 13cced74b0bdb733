package com.xc.hdscreen.novicamkit.utils.qr;

/**
* Which way a camera faces.
*/
public enum CameraFacing {
/**
* Back facing camera.
*/
BACK,
/**
* Front facing camera.
*/
FRONT
}
