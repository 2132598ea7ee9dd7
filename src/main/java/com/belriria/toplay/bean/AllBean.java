/*
 * Holds one list row's name, its category text and whether the row is checked.
 */
package com.belriria.toplay.bean;

/**
 * A plain list row: a name, a category line and a checked flag (label choice, bank card rows).
 */
public class AllBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String name;
	private String category;
	/**
	 * Defaults to false, so a new row starts unchecked.
	 */
	private boolean isCheck;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
