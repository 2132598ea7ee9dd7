/*
 * Empty serializable base for beans, with a fixed serialVersionUID.
 */
package com.belriria.toplay.bean;

import java.io.Serializable;

public class BaseBean implements Serializable{

	private static final long serialVersionUID = -8952415364913961570L;

}
