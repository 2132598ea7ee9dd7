/*
 * Holds one message record (identifiers, type, title, author, content, image, receiver and status)
 * as a Serializable bean. Timestamps come in as Long values; getCreateTime renders the creation
 * time as a "yyyy-MM-dd HH:mm:ss" string, while updateTime stays a raw Long.
 */
package com.belriria.toplay.bean.domain;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Message implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private Long id;
	private String messageNo;
	private String menuNo;
	private String messageType;
	private String messageTitle;
	private String messageAuthor;
	private String messageContent;
	private String messageImage;
	private String receiverType;
	private String receiverNo;
	private String status;
	private Long createTime;
	private Long updateTime; 
	
	/**
	 * Silences the Android lint check on a SimpleDateFormat built without an explicit Locale, so
	 * formatting uses the device default locale and time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getCreateTime() {
		// A new formatter is built per call because SimpleDateFormat keeps mutable state and must
		// not be shared across threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A null createTime is treated as 0, which shows the epoch instant, e.g. "1970-01-01
		// 00:00:00" under UTC; a value of 1000 gives "1970-01-01 00:00:01".
		Date date = new Date(Long.valueOf(createTime==null?0l:createTime));
		return sdf.format(date);
	}
	public Long getId() {
		return id;
	}
	public String getMenuNo() {
		return menuNo;
	}
	public String getMessageAuthor() {
		return messageAuthor;
	}
	public String getMessageContent() {
		// Null content becomes "" so views can show it directly; messageTitle follows the same
		// rule.
		return messageContent==null?"":messageContent;
	}
	public String getMessageImage() {
		return messageImage;
	}
	public String getMessageNo() {
		return messageNo;
	}
	public String getMessageTitle() {
		return messageTitle==null?"":messageTitle;
	}
	public String getMessageType() {
		return messageType;
	}
	public String getReceiverNo() {
		return receiverNo;
	}
	public String getReceiverType() {
		return receiverType;
	}
	public String getStatus() {
		return status;
	}
	public Long getUpdateTime() {
		// Returned raw, so a value read here can be passed straight back to setUpdateTime, which
		// is not true of getCreateTime.
		return updateTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setMenuNo(String menuNo) {
		this.menuNo = menuNo;
	}
	public void setMessageAuthor(String messageAuthor) {
		this.messageAuthor = messageAuthor;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public void setMessageImage(String messageImage) {
		this.messageImage = messageImage;
	}
	public void setMessageNo(String messageNo) {
		this.messageNo = messageNo;
	}
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public void setReceiverNo(String receiverNo) {
		this.receiverNo = receiverNo;
	}
	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
	@Override
	public String toString() {
		return "Message [id=" + id + ", messageNo=" + messageNo + ", menuNo="
				+ menuNo + ", messageType=" + messageType + ", messageTitle="
				+ messageTitle + ", messageAuthor=" + messageAuthor
				+ ", messageContent=" + messageContent + ", messageImage="
				+ messageImage + ", receiverType=" + receiverType
				+ ", receiverNo=" + receiverNo + ", status=" + status
				+ ", createTime=" + createTime + ", updateTime=" + updateTime
				+ "]";
	} 
	

}
