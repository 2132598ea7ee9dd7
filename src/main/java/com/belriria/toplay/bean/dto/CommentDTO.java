/*
 * Extends Comment with the commenting member's avatar and nickname and the title of the activity,
 * for display. The avatar is prefixed with the upload URL when set, and the title falls back to an
 * empty string.
 */
package com.belriria.toplay.bean.dto;

import com.belriria.toplay.bean.domain.Comment;

// 评论
public class CommentDTO extends Comment {

    private static final long serialVersionUID = 1L;

    private String commentMemberHeadPath; // 评论会员头像

    private String commentMemberNickname; // 评论会员昵称

    private String activityTitle; // 活动标题

    public String getCommentMemberHeadPath() {
        return commentMemberHeadPath == null ? "" : "http://www.upload-host.example/upload/" + commentMemberHeadPath;
    }

    public String getCommentMemberNickname() {
        return commentMemberNickname;
    }

    public String getActivityTitle() {
        return activityTitle == null ? "" : activityTitle;
    }

    public void setCommentMemberHeadPath(String commentMemberHeadPath) {
        this.commentMemberHeadPath = commentMemberHeadPath;
    }

    public void setCommentMemberNickname(String commentMemberNickname) {
        this.commentMemberNickname = commentMemberNickname;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    @Override
    public String toString() {
        return "CommentDTO [commentMemberHeadPath=" + commentMemberHeadPath + ", commentMemberNickname=" + commentMemberNickname + ", activityTitle=" + activityTitle + "]";
    }

}
