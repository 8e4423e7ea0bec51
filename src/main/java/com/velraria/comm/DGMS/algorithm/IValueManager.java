/*
 * Holds the single previous-point record that Algorithm20 reads before each reading and replaces
 * after it.
 */
package com.velraria.comm.DGMS.algorithm;

/**
 * 过程参数管理类
 */
public class IValueManager
{
	/* 上一时刻的过程值参数 */
	private IValue preIValue;
	
	public IValue getPreIValue() {
		return preIValue;
	}

	public void setPreIValue(IValue preIValue) {
		this.preIValue = preIValue;
	}
}
