package com.velraria.comm.DGMS.algorithm;

/**
 * 算法相关公共参数
 */
public interface AlgorithmConstant
{
	// 算法实现接口默认参数
	public static final int DEFAULT_SAMPLING_INTERVAL = 3;// 取样数据的间隔时间，单位：分钟
	
	/**
	 * Equal to ParamX.X2, so the temperature term in I1 cancels.
	 */
	public static final double CURR_TEMPERATURE = 32;//算法中默认的值
	
	// 算法模型参数
	public static final double MAX_TEMPERATURE = 45d;//最高温度
	public static final double MIN_TEMPERATURE = 5d;//最低温度
	
	/**
	 * Inclusive bounds on the first k, which calKValueAlgorithm tests on the 40 baseline.
	 */
	public static final double MIN_FIRST_BG_VALUE = 10d;
	public static final double MAX_FIRST_BG_VALUE = 20d;
	
	public static final double MIN_FIRST_OR_SENCOND_K = 0d;
	public static final double MAX_FIRST_OR_SENCOND_K = 40d;
	
	public static final double MIN_SECOND_BG_VALUE = 7.5d;
	public static final double MAX_SECOND_BG_VALUE = 25d;
	
	
	/**
	 * Exclusive bounds on the last k tried, on the 0 or 80 baseline.
	 */
	public static final double MIN_MORE_THAN_SENCOND_K = 2.5d;
	public static final double MAX_MORE_THAN_SENCOND_K = 40d;
	
	public static final double MIN_THREE2_BG_VALUE = 2.5d;
	public static final double MAX_THREE2_BG_VALUE = 40d;
	
	public static final double MIN_THREE1_BG_VALUE = 0d;
	public static final double MAX_THREE1_BG_VALUE = 40d;
	
	// 机理模型过程值参数
	// I0输入值电流，对应输入值
	// I1进行温度补偿后的电流  I1 = I0 * (1 + X1(CT - X2))
	// I3平滑后的电流  I3 = X4 * I1 + (1 - X4) * 上一点的I3
	// I4 = I3 - bgCurrent
	// k值 = I4 / 参考值rf
	// 血糖值blood_d = I4 / k
	
	public static final double MAX_BLOOD_GLUCOSE = 59.9d;
}
