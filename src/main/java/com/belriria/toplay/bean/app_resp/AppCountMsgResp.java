/*
 * Holds three message counts for activity, comment and recommendation messages. Each getter turns
 * an unset count into 0, so callers never see null, while toString prints the raw fields, so an
 * unset count shows there as null.
 */
package com.belriria.toplay.bean.app_resp;

public class AppCountMsgResp {

	private Long activityNum;//动态消息数量
	private Long commentNum;//评论消息数量
	private Long tuiJianNum;//推荐消息数量
	
	
	public Long getActivityNum() {
		return activityNum==null?0:activityNum;
	}
	public Long getCommentNum() {
		return commentNum==null?0:commentNum;
	}
	public Long getTuiJianNum() {
		return tuiJianNum==null?0:tuiJianNum;
	}
	public void setActivityNum(Long activityNum) {
		this.activityNum = activityNum;
	}
	public void setCommentNum(Long commentNum) {
		this.commentNum = commentNum;
	}
	public void setTuiJianNum(Long tuiJianNum) {
		this.tuiJianNum = tuiJianNum;
	}
	@Override
	public String toString() {
		return "AppCountMsgResp [activityNum=" + activityNum + ", tuiJianNum=" + tuiJianNum + ", commentNum="
				+ commentNum + "]";
	}
	
}
