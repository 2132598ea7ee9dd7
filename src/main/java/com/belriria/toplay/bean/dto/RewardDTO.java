/*
 * Adds the rewarding user's nickname and avatar to a reward record. Its getters turn null into an
 * empty string and a relative avatar path into a full upload link.
 */
package com.belriria.toplay.bean.dto;

import com.belriria.toplay.bean.domain.Reward;

/**
 * 打赏信息
 *
 */
public class RewardDTO extends Reward {
	private static final long serialVersionUID = 1L;

	private String nickName;//用户昵称
	private String  headPath;//头像链接
	public String getHeadPath() {
		if(headPath!=null&&(headPath.startsWith("http://") || headPath.startsWith("https://"))){
			return headPath;
		}
		return ((headPath==null)?"":"http://www.app-host.example/upload/"+headPath);
		
	}

	/**
	 * A null nickname becomes an empty string; toString prints the raw value.
	 */
	public String getNickName() {
		return ((nickName==null)?"":nickName);
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@Override
	public String toString() {
		return "RewardDTO [nickName=" + nickName + ", headPath=" + headPath
				+ "]";
	}
	

}
