/*
 * Wraps the member rows of an activity's sign-ups in one Serializable object that can be put into
 * an Intent.
 */
package com.belriria.toplay.bean.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The members signed up for an activity (applyedMember of the activity details).
 */
public class ApplyMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<MemberRows> rows;

	public List<MemberRows> getRows() {
		return rows;
	}

	public void setRows(List<MemberRows> rows) {
		this.rows = rows;
	}
}
