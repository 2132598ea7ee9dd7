package com.belriria.toplay.bean.dto;

import com.belriria.toplay.bean.domain.Collect;

/** 收藏用户DTO **/
public class CollectUserDTO extends Collect {
    private static final long serialVersionUID = 1L;
    private String memberHeadPath; // 会员头像
    private String memberNickName; // 会员昵称

    private String collectHeadPath; // 收藏会员头像
    private String collectNickName; // 收藏会员昵称

    public String getMemberHeadPath() {
        // Checks run in order: a non-null value with a scheme is kept, any other non-null value
        // like "a.png" becomes the prefix plus "a.png", and null becomes an empty string.
        return memberHeadPath != null && (memberHeadPath.startsWith("http://") || memberHeadPath.startsWith("https://")) ? memberHeadPath : memberHeadPath == null ? "" : "http://www.upload-host.example/upload/" + memberHeadPath;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public String getCollectHeadPath() {
        return collectHeadPath != null && (collectHeadPath.startsWith("http://") || collectHeadPath.startsWith("https://")) ? collectHeadPath : collectHeadPath == null ? "" : "http://www.upload-host.example/upload/" +  collectHeadPath;
    }

    public String getCollectNickName() {
        return collectNickName;
    }

    public void setMemberHeadPath(String memberHeadPath) {
        this.memberHeadPath = memberHeadPath;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public void setCollectHeadPath(String collectHeadPath) {
        this.collectHeadPath = collectHeadPath;
    }

    public void setCollectNickName(String collectNickName) {
        this.collectNickName = collectNickName;
    }

    @Override
    public String toString() {
        // Prints stored values, so avatars appear without the URL prefix.
        return "CollectUserDTO [memberHeadPath=" + memberHeadPath + ", memberNickName=" + memberNickName + ", collectHeadPath=" + collectHeadPath + ", collectNickName=" + collectNickName + "]";
    }
    
}
