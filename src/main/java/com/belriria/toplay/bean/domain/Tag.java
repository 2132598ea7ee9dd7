/*
 * Holds an activity mark's name and logo and passes it between screens as a Parcelable.
 */
package com.belriria.toplay.bean.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An activity mark: its name and its logo (an image URI).
 */
public class Tag implements Parcelable {

	private String name;
	private String logo;

	public static final Creator<Tag> CREATOR = new Creator<Tag>() {
		@Override
		public Tag createFromParcel(Parcel source) {
			return new Tag(source);
		}

		@Override
		public Tag[] newArray(int size) {
			return new Tag[size];
		}
	};

	public Tag() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, name then logo; changing one order
	 * without the other swaps the values.
	 */
	protected Tag(Parcel in) {
		this.name = in.readString();
		this.logo = in.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.logo);
	}
}
