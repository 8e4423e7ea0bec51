/*
 * Model coefficients as public mutable fields; Algorithm20 reads X1 and X2 for temperature
 * compensation and X4 for smoothing.
 */
package com.velraria.comm.DGMS.algorithm;

/**
 * 算法模型参数
 */
public class ParamX extends Object
{
	public double X1 = 0.02;
	public double X2 = 32d;
	public double X3 = 10d;
	public double X4 = 0.3d;			//平滑系数
	public double X5 = 40d;
	
	public int X6 = 40;
	public int X7 = 60;
	public double X8 = 0.004d;
	public double X9 = 0.8d;
}
