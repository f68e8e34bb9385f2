/*
 * Serializable base for model objects, giving each a public integer id that starts at 0.
 */
package com.ralvazo.easyhome.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
    public Integer id = 0;//默认id设定为0
}
