package com.ralnevio.documentreader.api.params;

// What the chip reader authenticates with: the MRZ (PACE password type 1) or the CAN (type 2).
public class RfidScenario {
    private String mrz;
    private String password;
    private int pacePasswordType;

    public String getMrz() {
        return mrz;
    }

    public void setMrz(String mrz) {
        this.mrz = mrz;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPacePasswordType() {
        return pacePasswordType;
    }

    public void setPacePasswordType(int type) {
        pacePasswordType = type;
    }
}
