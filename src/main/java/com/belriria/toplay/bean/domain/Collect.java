/*
 * Records that one member, identified by memberNo, saved one item. The item is identified by a
 * content type string and that item's number (collectTypeNo), alongside the record's own
 * collectNo, row id and creation time. It is a plain serializable bean: getters return the stored
 * values unchanged, nulls included, and toString prints every field.
 */
package com.belriria.toplay.bean.domain;

import java.io.Serializable;

public class Collect implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String collectNo; // 收藏编号
	private String memberNo; // 会员编号
	/**
	 * Together with collectTypeNo it identifies the saved item; the number alone does not say
	 * which kind of content it refers to.
	 */
	private String type; // 被收藏的内容类型
	private String collectTypeNo; // 被收藏的内容编号
	private Long createTime; // 创建时间

	public String getCollectNo() {
		return collectNo;
	}

	public String getCollectTypeNo() {
		return collectTypeNo;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public Long getId() {
		return id;
	}

	public String getMemberNo() {
		return memberNo;
	}

	public String getType() {
		return type;
	}

	public void setCollectNo(String collectNo) {
		this.collectNo = collectNo;
	}

	public void setCollectTypeNo(String collectTypeNo) {
		this.collectTypeNo = collectTypeNo;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Collect [id=" + id + ", collectNo=" + collectNo + ", memberNo=" + memberNo + ", type=" + type + ", collectTypeNo=" + collectTypeNo + ", createTime="
				+ createTime + "]";
	}

}
