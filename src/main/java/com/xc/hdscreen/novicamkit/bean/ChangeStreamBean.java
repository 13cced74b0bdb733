/*
 * Carries a device model string, a player id and a stream id together as one Serializable value;
 * nothing here checks them, and the ints start at 0.
 */
package com.xc.hdscreen.novicamkit.bean;

import java.io.Serializable;

public class ChangeStreamBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String deviceModle;
	private int playerId;
	private int streamId;
	
	public String getDeviceModle() {
		return deviceModle;
	}
	public void setDeviceModle(String deviceModle) {
		this.deviceModle = deviceModle;
	}
	public int getPlayerId() {
		return playerId;
	}
	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}
	public int getStreamId() {
		return streamId;
	}
	public void setStreamId(int streamId) {
		this.streamId = streamId;
	}
	
	

}
