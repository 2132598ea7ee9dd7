/*
 * Carries a smaller set of member fields plus a product count, using primitives and strings, so it
 * can travel between Android components as a Parcelable or through Java serialization. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order with matching read
 * and write types, and Android rebuilds instances through CREATOR. Numeric fields are primitives,
 * so an absent value reads as 0 rather than null. getHeadPath expands relative avatar paths the
 * same way Member does.
 */
package com.belriria.toplay.bean.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it, and streams written earlier can no longer be read.
 */
public class MemberRows implements Parcelable, Serializable {
    private String salt;
    private String loginPwd;
    private String city;
    private String openid;
    /**
     * A plain string here, unlike Member, which uses the Sex enum.
     */
    private String sex;
    private String bindNo;
    private String memberSrc;
    /**
     * The time fields are primitive long, so a missing value reads as 0 instead of null.
     */
    private long updateTime;
    private String mobileNo;
    private int nameAuthFlag;
    /**
     * A count with no matching field in Member; it defaults to 0 when not set.
     */
    private int productNum;
    private String memberNo;
    private long lastLoginTime;
    private String lockStatus;
    private String province;
    private long createTime;
    private String scope;
    private String nickname;
    private String headPath;
    private long id;
    private String memberType;

    /**
     * Android looks up this public static field by the exact name CREATOR when unparceling;
     * renaming it breaks reading from a Parcel.
     */
    public static final Creator<MemberRows> CREATOR = new Creator<MemberRows>() {
        @Override
        public MemberRows createFromParcel(Parcel source) {
            return new MemberRows(source);
        }

        @Override
        public MemberRows[] newArray(int size) {
            // Returns an array of nulls of the requested size; Android fills it as it reads typed
            // arrays.
            return new MemberRows[size];
        }
    };

    /**
     * Leaves numbers at 0 and strings at null until setters fill them; parceling does not use this
     * constructor.
     */
    public MemberRows() {
    }

    /**
     * Reads must follow writeToParcel exactly in order and type. Adding, removing or moving a
     * field on one side only shifts every later read; for example, one extra string written before
     * updateTime would make readLong consume the wrong bytes.
     */
    protected MemberRows(Parcel in) {
        this.salt = in.readString();
        this.loginPwd = in.readString();
        this.city = in.readString();
        this.openid = in.readString();
        this.sex = in.readString();
        this.bindNo = in.readString();
        this.memberSrc = in.readString();
        // A long, read right after memberSrc, matching the writeLong in the same position in
        // writeToParcel.
        this.updateTime = in.readLong();
        this.mobileNo = in.readString();
        // Two ints in a row, nameAuthFlag then productNum, in the same order as they are written.
        this.nameAuthFlag = in.readInt();
        this.productNum = in.readInt();
        this.memberNo = in.readString();
        this.lastLoginTime = in.readLong();
        this.lockStatus = in.readString();
        this.province = in.readString();
        this.createTime = in.readLong();
        this.scope = in.readString();
        this.nickname = in.readString();
        this.headPath = in.readString();
        this.id = in.readLong();
        this.memberType = in.readString();
    }

    public String getSalt() {
        return this.salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getLoginPwd() {
        return this.loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOpenid() {
        return this.openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getSex() {
        return this.sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBindNo() {
        return this.bindNo;
    }

    public void setBindNo(String bindNo) {
        this.bindNo = bindNo;
    }

    public String getMemberSrc() {
        return this.memberSrc;
    }

    public void setMemberSrc(String memberSrc) {
        this.memberSrc = memberSrc;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getMobileNo() {
        return this.mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public int getNameAuthFlag() {
        return this.nameAuthFlag;
    }

    public void setNameAuthFlag(int nameAuthFlag) {
        this.nameAuthFlag = nameAuthFlag;
    }

    public int getProductNum() {
        return this.productNum;
    }

    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public String getMemberNo() {
        return this.memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public long getLastLoginTime() {
        return this.lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLockStatus() {
        return this.lockStatus;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getProvince() {
        return this.province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getScope() {
        return this.scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadPath() {
        // Same expansion as Member.getHeadPath: absolute http or https addresses pass through,
        // null gives "", and anything else gets the upload base prepended. The check is
        // case-sensitive, and an empty string yields the bare base.
        if (headPath != null && (headPath.startsWith("http://") || headPath.startsWith("https://")))
            return headPath;
        else if (headPath == null)
            return "";
        else
            return "http://www.app-host.example/upload/" + headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMemberType() {
        return this.memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns it as null, so unset strings survive
        // the round trip unchanged.
        dest.writeString(this.salt);
        dest.writeString(this.loginPwd);
        dest.writeString(this.city);
        dest.writeString(this.openid);
        dest.writeString(this.sex);
        dest.writeString(this.bindNo);
        dest.writeString(this.memberSrc);
        dest.writeLong(this.updateTime);
        dest.writeString(this.mobileNo);
        // Primitives are written as is, so 0 after unparceling cannot be told apart from a value
        // that was never set.
        dest.writeInt(this.nameAuthFlag);
        dest.writeInt(this.productNum);
        dest.writeString(this.memberNo);
        dest.writeLong(this.lastLoginTime);
        dest.writeString(this.lockStatus);
        dest.writeString(this.province);
        dest.writeLong(this.createTime);
        dest.writeString(this.scope);
        dest.writeString(this.nickname);
        dest.writeString(this.headPath);
        dest.writeLong(this.id);
        // Last written and last read; a new field can be added safely by appending it here and at
        // the end of the Parcel constructor.
        dest.writeString(this.memberType);
    }
}
