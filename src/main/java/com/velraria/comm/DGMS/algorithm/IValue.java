/*
 * Holds one sensor reading and every value derived from it: the raw current and time, the stages
 * I0 to I4, the baseline subtracted to get I4, the fitted k, the reference carried forward, and
 * the resulting glucose. Algorithm20 fills it step by step and keeps it as the previous point for
 * the next reading.
 */
package com.velraria.comm.DGMS.algorithm;

import java.io.Serializable;
import java.util.Date;

/**
 * 运算系统使用的参数值
 * 
 * 电流：
 * 
 * 		1.输入的电流值
 * 
 * 		2.经过温度补偿后的电流
 * 
 * 		3.经过平滑后的电流
 * 
 * 		4.经过基线补偿后的电流 = 平滑后电流 - bgCurrent
 * 
 * 血糖计算参数值：
 * 
 * 		k值 = （电流 - bgCurrent）/ 血糖
 * 
 * 		血糖 = （电流 - bgCurrent）/ k
 */
public class IValue implements Serializable {
	private static final long serialVersionUID = 1L;
	
	// 当前的电流
	private Double current;
	
	// 当前时间
	private Date currentTime;
	
	// 输入的电流值
	private Double I0;
	
	// 经过温度补偿后的电流值
	private Double I1;
	
	private Double I2;
	
	// 经过平滑后电流值
	private Double I3;
	
	//经过基线补偿后当前电流
	private Double I4;
	
	// 当前的基线电流
	private int bgCurrent;
	
	// 当前的K值
	private Double k;
	
	// 最近几点的参考值
	private Double rf;
	
	// 参考值的时间
	private Date rfTime;
	
	// 血糖值
	private Double bg;
	
	public Date getRfTime() {
		return rfTime;
	}

	public void setRfTime(Date rfTime) {
		this.rfTime = rfTime;
	}

	public Double getBg() {
		return bg;
	}

	public void setBg(Double bg) {
		this.bg = bg;
	}

	/**
	 * Only the current and time are set here; every derived Double starts null and bgCurrent
	 * starts at 0 until Algorithm20 fills them.
	 */
	public IValue(Date currentTime, Double current) {
		super();
		this.current = current;
		this.currentTime = currentTime;
	}

	public Double getI0() {
		return I0;
	}

	public void setI0(Double i0) {
		I0 = i0;
	}

	public Double getI1() {
		return I1;
	}

	public void setI1(Double i1) {
		I1 = i1;
	}

	public Double getI2() {
		return I2;
	}

	public void setI2(Double i2) {
		I2 = i2;
	}

	public Double getI3() {
		return I3;
	}

	public void setI3(Double i3) {
		I3 = i3;
	}

	public Double getI4() {
		return I4;
	}

	public void setI4(Double i4) {
		I4 = i4;
	}

	/**
	 * The baseline is an int, so only whole-number baselines can be stored.
	 */
	public int getBgCurrent() {
		return bgCurrent;
	}

	public void setBgCurrent(int bgCurrent) {
		this.bgCurrent = bgCurrent;
	}

	/**
	 * A null k is read by Algorithm20 as meaning that no calibration has happened, which keeps the
	 * glucose value at 0.
	 */
	public Double getK() {
		return k;
	}

	public void setK(Double k) {
		this.k = k;
	}

	/**
	 * A null or zero rf is not carried forward to the next record.
	 */
	public Double getRf() {
		return rf;
	}

	public void setRf(Double rf) {
		this.rf = rf;
	}

	public Double getCurrent() {
		return current;
	}

	public void setCurrent(Double current) {
		this.current = current;
	}

	public Date getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}
}
