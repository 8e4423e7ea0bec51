/*
 * A serializable holder for one record's values, which carries no logic, so every field keeps
 * whatever a caller last assigned. It keeps a set of public fields, protected date-part strings
 * and a nested list of further records. Private boxed and primitive properties are reachable only
 * through their getters and setters.
 */
package com.velraria.comm.mylibrary;

import java.io.Serializable;
import java.util.List;

public class BGRecordModel implements Serializable {

    /**
     * Java serialization reads this field whatever its access modifier. Changing the value makes
     * earlier serialized instances fail to deserialize with InvalidClassException.
     */
    protected static final long serialVersionUID = 1195090409385178002L;
    /**
     * These are intended values for the unit field, but nothing in this class stops unit from
     * holding any other int.
     */
    public final static int UNIT_kgpl = 0;
    public final static int UNIT_molpl = 1;


    public boolean isHistory;
    public String time;
    public float glucoseConcentration;
    public int status;
    public int type;
    public int timeOffset;
    public int sequenceNumber;
    public int sampleLocation;
    public int unit;

    public boolean isComplete = false;
    public boolean isAiKang = false;
    protected String year;
    protected String month;
    protected String day;
    protected String hour;
    protected String minute;
    protected String second;

    /**
     * This list is serialized together with its owner, so the list object and every record in it
     * must be serializable.
     */
    public List<BGRecordModel> list;
    // Fields
    private Long id;
    /**
     * Like id above, this and the boxed fields down to warningCode start as null, and their
     * getters return them unchanged. A caller that unboxes an unset one gets a
     * NullPointerException. The fields number, isSerialPort and isNumber start at 0 and false
     * instead.
     */
    private Double value;
    private Integer stepCode;
    private Integer result;
    private Integer measureType;
    private Integer errorCode;
    private Integer warningCode;
    private String sendInfo;
    private String getInfo;
    private int number;
    private boolean isSerialPort;
    private boolean isNumber;

    public Integer getErrorCode() {
        return this.errorCode;
    }

    public String getGetInfo() {
        return this.getInfo;
    }

    public Long getId() {
        return this.id;
    }

    public boolean getIsNumber() {
        return this.isNumber;
    }

    public Integer getMeasureType() {
        return this.measureType;
    }

    public int getNumber() {
        return this.number;
    }

    public Integer getResult() {
        return this.result;
    }

    public String getSendInfo() {
        return this.sendInfo;
    }

    public Integer getStepCode() {
        return this.stepCode;
    }

    public Double getValue() {
        return this.value;
    }

    public Integer getWarningCode() {
        return this.warningCode;
    }

    public boolean isSerialPort() {
        return this.isSerialPort;
    }

    public void setErrorCode(Integer newErrorCode) {
        this.errorCode = newErrorCode;
    }

    public void setGetInfo(String newGetInfo) {
        this.getInfo = newGetInfo;
    }

    public void setId(Long newId) {
        this.id = newId;
    }

    public void setIsNumber(boolean newIsNumber) {
        this.isNumber = newIsNumber;
    }

    public void setMeasureType(Integer newMeasureType) {
        this.measureType = newMeasureType;
    }

    public void setNumber(int newNumber) {
        this.number = newNumber;
    }

    public void setResult(Integer newResult) {
        this.result = newResult;
    }

    public void setSendInfo(String newSendInfo) {
        this.sendInfo = newSendInfo;
    }

    public void setSerialPort(boolean newSerialPort) {
        this.isSerialPort = newSerialPort;
    }

    public void setStepCode(Integer newStepCode) {
        this.stepCode = newStepCode;
    }

    public void setValue(Double newValue) {
        this.value = newValue;
    }

    public void setWarningCode(Integer newWarningCode) {
        this.warningCode = newWarningCode;
    }
}
