/*
 * Turns a stream of sensor current readings into glucose values, one reading per call, smoothing
 * each point against the record of the point before it. Every call first asks the reference
 * manager whether a reference lies just before the reading, which starts a countdown: the matched
 * point and the next two report the reference value itself, the third of them also fits k as
 * baseline-corrected current over reference, and later points report I4 / k. The time-based entry
 * points match references added with addRef, while the batch entry point matches one reference by
 * sample index and also keeps each record so calRoc can rate the recent trend. Both paths share
 * the same previous-point record and countdown, so readings must arrive in order.
 */
package com.velraria.comm.DGMS.algorithm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 算法20模型实现
 *
 */
public class Algorithm20 implements AlgorithmConstant {
    /**
     * Every record produced by the index-based path, in order; calRoc reads its last three
     * entries, and the time-based paths never add to it.
     */
    private ArrayList<IValue> calIValue = new ArrayList<IValue>();

    /* 参数模型 */
    private ParamX X = new ParamX();

    /* 过程值管理类 */
    private IValueManager iValueManager = new IValueManager();

    /* 参考值管理类 */
    private ReferenceManager rfManager = new ReferenceManager();

    /**
     * 获取上一时刻的参数
     */
    public IValue getInitParam() {
        // The most recent record, which the next reading smooths against; null until a reading is
        // processed or setInitParam is called.
        return this.iValueManager.getPreIValue();
    }

    /**
     * 初始化参数
     *
     * @param iValue：初始化上一时刻的参数
     */
    public void setInitParam(IValue iValue) {
        // Seeding a prior record lets this instance continue the smoothing, baseline and k from
        // earlier readings; passing null makes the next reading restart I3 from its own I1 with
        // the default baseline.
        this.iValueManager.setPreIValue(iValue);
    }

    /**
     * References are matched by time in findReference; a second reference at the same millisecond
     * is ignored.
     */
    public void addRef(Double refValue, Date time) {
        rfManager.addReference(refValue, time);
    }

    /**
     * 计算给定的血糖值
     *
     * @param electricValue：当前的电流值
     * @param datetime：当前的时间
     * @return 血糖值
     */
    public Double calcBloodGlucose(double electricValue, Date datetime) {
        // Stays 0 when no reference has been matched and no k has been fitted yet, because k then
        // stays null.
        Double bgValue = Double.valueOf(0.00);

        // 1.新建当前节点
        IValue cur_data = new IValue(datetime, Double.valueOf(electricValue));

        // 2.寻找参考值
        rfManager.findReference(datetime);
        IValue i4_data;

        // 3.是否已校准
        if (rfManager.isCalK()) {
            // Countdown trace with a reference at 10:00: a 10:02 reading sets it to 2, 10:05 to 1,
            // and 10:08 to 0, so 10:08 fits k here; from 10:11 on glucose is I4 / k.
            i4_data = calKValueAlgorithm(cur_data);
        } else {
            // Outside calibration only smoothing and baseline subtraction run; k and baseline are
            // inherited from the previous record.
            i4_data = I4Algorith(cur_data);
        }

        // 4.血糖计算
        if (rfManager.isCalK()) {
            // 4.1.新参考值后
            bgValue = rfManager.getRefValue().getValue();
            // 如果在未获取参考值，提供k 未校准的时候
        } else if (rfManager.isWaitCalK()) {
            // During the two waiting steps the reference is reported as is and stamped on the
            // record, so following records inherit it in I4Algorith.
            bgValue = rfManager.getRefValue().getValue();

            i4_data.setRfTime(rfManager.getRefValue().getTime());
            i4_data.setRf(rfManager.getRefValue().getValue());
        } else if (i4_data.getK() != null) {
            // For example, I4 of 120 with k of 15 gives 8.0.
            bgValue = i4_data.getI4() / i4_data.getK();
        }

        // 保留1位小数
        bgValue = roundDouble(bgValue, 1);

        // Readings of 600 or more, or 30 or less, report 0, but the record still becomes the
        // previous point below, so smoothing carries on through them.
        if (electricValue >= 600 || electricValue <= 30) {
            bgValue = 0d;
        }

        i4_data.setBg(bgValue);
        // Must come last: the next reading takes its previous I3, baseline, k and reference from
        // this record.
        iValueManager.setPreIValue(i4_data);

        String rfDateStr = "";
        if (i4_data.getRfTime() != null) {
            rfDateStr = dateformate(i4_data.getRfTime());
        }

        System.out.println(i4_data.getCurrent() + "\t" + dateformate(i4_data.getCurrentTime()) + "\t" + bgValue);
        return bgValue;
    }

    /**
     * 计算给定的血糖值
     *
     * @param electricValue：当前的电流值
     * @param index：当前数据的序号
     * @return 血糖值
     */
    private Double calcBloodGlucose(double electricValue, int index) {
        // Same pipeline as the time-based version, but the reference is matched by sample index
        // and each record is appended to calIValue for calRoc.
        Double bgValue = Double.valueOf(0.00);

        // 1.新建当前节点
        IValue cur_data = new IValue(null, Double.valueOf(electricValue));

        // 2.寻找参考值
        rfManager.findReference(index);
        IValue i4_data;

        // 3.是否已校准
        if (rfManager.isCalK()) {
            i4_data = calKValueAlgorithm(cur_data);
        } else {
            i4_data = I4Algorith(cur_data);
        }

        // 4.血糖计算
        if (rfManager.isCalK()) {// 4.1.新参考值后
            bgValue = rfManager.getRefValue().getValue();
            // 如果在未获取参考值，提供k 未校准的时候
        } else if (rfManager.isWaitCalK()) {
            bgValue = rfManager.getRefValue().getValue();

            i4_data.setRfTime(rfManager.getRefValue().getTime());
            i4_data.setRf(rfManager.getRefValue().getValue());
        } else if (i4_data.getK() != null) {
            bgValue = i4_data.getI4() / i4_data.getK();
        }

        // 保留1位小数
        bgValue = roundDouble(bgValue, 1);

        if (electricValue >= 600 || electricValue <= 30) {
            bgValue = 0d;
        }

        i4_data.setBg(bgValue);
        iValueManager.setPreIValue(i4_data);

        // The list grows by one per sample and is never trimmed in this class.
        this.calIValue.add(i4_data);
        return bgValue;
    }

    public ArrayList<Double> calculateBloodGlucose(int index, Double refValue, ArrayList<Double> antilog) {
        // refValue is unboxed, so null throws here; it is stored before the loop so
        // findReference(int) has an index to measure from.
        rfManager.addCurrentReference(refValue, index);
        ArrayList<Double> dataList = new ArrayList<Double>();

        for (int i = 0; i < antilog.size(); i++) {
            Double electricValue = antilog.get(i);
            // Sample i gets index index + i; a reference at index 10 with five readings gives
            // countdown values 2, 2, 1, 0 and -1, so the first four report the reference, the
            // fourth also fits k, and the fifth uses I4 / k.
            Double bgValue = calcBloodGlucose(electricValue, index + i);
            dataList.add(bgValue);
        }

        return dataList;
    }

    /**
     * Same steps as calcBloodGlucose(Date), but returns the whole record and logs every
     * intermediate value.
     */
    public IValue calTest(double electricValue, Date datetime) {
        Double bgValue = Double.valueOf(0.00);

        // 1.新建当前节点
        IValue cur_data = new IValue(datetime, Double.valueOf(electricValue));

        // 2.寻找参考值
        rfManager.findReference(datetime);
        IValue i4_data;

        // 3.是否已校准
        if (rfManager.isCalK()) {
            i4_data = calKValueAlgorithm(cur_data);
        } else {
            i4_data = I4Algorith(cur_data);
        }

        // 4.血糖计算
        if (rfManager.isCalK()) {
            // 4.1.新参考值后
            bgValue = rfManager.getRefValue().getValue();
            // 如果在未获取参考值，提供k 未校准的时候
        } else if (rfManager.isWaitCalK()) {
            bgValue = rfManager.getRefValue().getValue();

            i4_data.setRfTime(rfManager.getRefValue().getTime());
            i4_data.setRf(rfManager.getRefValue().getValue());
        } else if (i4_data.getK() != null) {
            bgValue = i4_data.getI4() / i4_data.getK();
        }

        // 保留1位小数
        bgValue = roundDouble(bgValue, 1);

        if (electricValue >= 600 || electricValue <= 30) {
            bgValue = 0d;
        }

        i4_data.setBg(bgValue);
        iValueManager.setPreIValue(i4_data);

        String rfDateStr = "";
        if (i4_data.getRfTime() != null) {
            rfDateStr = dateformate(i4_data.getRfTime());
        }

        System.out.println(i4_data.getI0() + "\t" + i4_data.getI1() + "\t" + i4_data.getI2() + "\t" + i4_data.getI3()
                + "\t" + i4_data.getI4() + " \t " + i4_data.getK() + "\t " + i4_data.getRf() + "\t" + i4_data.getBg()
                + i4_data.getCurrent() + "\t" + dateformate(i4_data.getCurrentTime()) + "\t" + i4_data.getRf() + " \t"
                + rfDateStr);
        return i4_data;
    }

    /**
     * 第X个点时，校准
     *
     * @param cur_data：当前的数据
     */
    private IValue calKValueAlgorithm(IValue cur_data) {
        // Fits k on the calibration point and, if k falls outside the accepted band, retries with
        // other baselines in two widening rounds. For example, with a reference of 10 and a first
        // I4 of 250, k is 25, which is above 20, so the I4_60 baseline is tried next.
        Double kValue = Double.valueOf(0.0d);

        // 计算40UM的i4
        IValue i4_40_data = calI4ForK(cur_data);
        I4Algorithm i4Temp = null;

        // The first k uses the baseline inherited from the previous record, not necessarily the
        // I4_40 one.
        kValue = i4_40_data.getK();
        // 根据参考值，判断当前的k是否符合要求10-20，否则切换k20或k60
        if (kValue >= MIN_FIRST_BG_VALUE && kValue <= MAX_FIRST_BG_VALUE) {
            i4_40_data.setK(kValue);
        } else {
            if (kValue < MIN_FIRST_BG_VALUE) {// 切换20
                // For k below 10, I4 is recomputed from I3 with the I4_20 baseline, and k is
                // divided again against the same reference.
                i4_40_data.setI4(i4_40_data.getI3() - I4Algorithm.I4_20.getValue());
                kValue = i4_40_data.getI4() / rfManager.getRefValue().getValue();
                i4Temp = I4Algorithm.I4_20;
            } else if (kValue > MAX_FIRST_BG_VALUE) {// 切换60
                i4_40_data.setI4(i4_40_data.getI3() - I4Algorithm.I4_60.getValue());
                kValue = i4_40_data.getI4() / rfManager.getRefValue().getValue();
                i4Temp = I4Algorithm.I4_60;
            }

            // 根据20和60的校准，判断当前的k是否符合要求7.5-25
            if (kValue >= MIN_SECOND_BG_VALUE && kValue <= MAX_SECOND_BG_VALUE) {
                i4_40_data.setK(kValue);
                // Only an accepted retry changes bgCurrent, which later records then inherit
                // through I4Algorith.
                i4_40_data.setBgCurrent(i4Temp.getValue());
            } else {
                if (kValue < MIN_SECOND_BG_VALUE) {// 切换0
                    i4_40_data.setI4(i4_40_data.getI3() - I4Algorithm.I4_0.getValue());
                    kValue = i4_40_data.getI4() / rfManager.getRefValue().getValue();
                    i4Temp = I4Algorithm.I4_0;
                } else if (kValue > MAX_SECOND_BG_VALUE) {// 切换80
                    i4_40_data.setI4(i4_40_data.getI3() - I4Algorithm.I4_80.getValue());
                    kValue = i4_40_data.getI4() / rfManager.getRefValue().getValue();
                    i4Temp = I4Algorithm.I4_80;
                }

                // 根据0和80的校准，判断当前的k是否符合要求2.5-40
                if (MIN_MORE_THAN_SENCOND_K < kValue && kValue < MAX_MORE_THAN_SENCOND_K) {
                    i4_40_data.setK(kValue);
                    i4_40_data.setBgCurrent(i4Temp.getValue());
                }
            }
        }
        return i4_40_data;
    }

    /**
     * 根据最近三个血糖值计算变化率等级
     *
     * @return 变化率等级，0表示无法计算
     */
    public int calRoc() {
        // Zero means no rating is possible, and levels 1 to 5 run from fastest rise to fastest
        // fall.
        int rocValue = 0;
        if (this.calIValue == null) {
            rocValue = 0;
        } else {
            int size = calIValue.size();
            if (size == 0 || size <= 2) {
                rocValue = 0;
            } else {
                double preSecondBg = this.calIValue.get(size - 3).getBg();
                double preBg = this.calIValue.get(size - 2).getBg();
                double curBg = this.calIValue.get(size - 1).getBg();

                // A zero glucose, including a reading forced to 0 as out of range, blocks the
                // rating.
                if (preSecondBg == 0 || preBg == 0 || curBg == 0) {
                    rocValue = 0;
                } else {
                    double preRoc = (preBg - preSecondBg) / DEFAULT_SAMPLING_INTERVAL;
                    double curRoc = (curBg - preBg) / DEFAULT_SAMPLING_INTERVAL;
                    // The slopes are per minute over the 3-minute interval, with the latest
                    // weighted 0.7. For example, values 6.0, 6.0 and 6.3 give 0 and 0.1, so the
                    // result is 0.07 and the level is 2.
                    double result = 0.3 * preRoc + 0.7 * curRoc;

                    if(result >= 0.10){
                        rocValue = 1;
                    }else if(result > 0.05 && result < 0.1){
                        rocValue = 2;
                    }else if(result >= -0.05 && result <= 0.05){
                        rocValue = 3;
                    }else if(result > -0.1 && result < -0.05){
                        rocValue = 4;
                    }else if(result <= -0.10){
                        rocValue = 5;
                    }
                }
            }
        }
        return rocValue;
    }

    /**
     * 计算当前数据的i4及k值
     *
     * @param cur_data：当前的数据
     */
    private IValue calI4ForK(IValue cur_data) {
        // 1.计算i4
        IValue i4_data = I4Algorith(cur_data);

        // 2.计算k
        Double kValue = i4_data.getI4() / rfManager.getRefValue().getValue();
        i4_data.setK(kValue);

        return i4_data;
    }

    /**
     * 算法模型运算实现
     *
     * @param cur_data 当前的数据
     * @return 计算后的数据
     */
    private IValue I4Algorith(IValue cur_data) {
        // Builds the stages in order: I0 is the raw current; I1 applies temperature compensation,
        // whose factor is 1 because CURR_TEMPERATURE equals X2; I3 is exponential smoothing; and
        // I4 subtracts the baseline.
        IValue prev_data = iValueManager.getPreIValue();

        // I0算法实现
        cur_data.setI0(cur_data.getCurrent());

        // I1计算
        cur_data.setI1(cur_data.getI0() * (1 + X.X1 * (CURR_TEMPERATURE - X.X2)));

        // I3计算，起始值需为null
        if (prev_data != null && prev_data.getI3() != null) {
            // With X4 of 0.3, an I1 of 200 after a previous I3 of 100 gives 0.3 * 200 + 0.7 * 100
            // = 130.
            cur_data.setI3(X.X4 * cur_data.getI1() + (1 - X.X4) * prev_data.getI3());
            cur_data.setBgCurrent(prev_data.getBgCurrent());
            // k stays null until a calibration has happened somewhere up the chain of records.
            cur_data.setK(prev_data.getK());

            // 当前已有参考值时沿用上一点的参考值
            if (prev_data.getRf() != null && prev_data.getRf().doubleValue() != 0) {
                // A reference is carried forward only when it is non-null and nonzero.
                cur_data.setRf(prev_data.getRf());
                cur_data.setRfTime(prev_data.getRfTime());
            }
        } else {
            // The first point, or one after a record without I3, starts from the I4_40 baseline
            // and uses its own I1 unsmoothed.
            cur_data.setBgCurrent(I4Algorithm.I4_40.getValue());
            cur_data.setI3(cur_data.getI1());
        }

        // I4计算
        cur_data.setI4(cur_data.getI3() - cur_data.getBgCurrent());

        return cur_data;
    }

    private Double roundDouble(double val, int place) {
        Double ret = null;

        try {
            double t = Math.pow(10, place);
            // Rounds half up toward positive infinity: 7.25 becomes 7.3, while -7.25 becomes -7.2.
            ret = Double.valueOf(Math.floor(val * t + 0.5) / t);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 转换时间
     *
     * @param date
     *            时间
     */
    private String dateformate(Date date) {
        // A new formatter is made on each call, so no formatter instance is shared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }
}
