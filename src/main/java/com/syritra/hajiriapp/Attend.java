/*
 * Holds one subject's row for the subject list, with name, code and attendance all kept as
 * strings; AttendAdapter shows them and adds a percent sign to the attendance.
 */
package com.syritra.hajiriapp;

public class Attend {

    private String subName;
    private String subAttend;
    private String subCode;

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getSubAttend() {
        return subAttend;
    }

    public void setSubAttend(String subAttend) {
        this.subAttend = subAttend;
    }

    public String getSubCode() {
        return subCode;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }
}
