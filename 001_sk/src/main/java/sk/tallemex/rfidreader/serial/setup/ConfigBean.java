/*
 * Holds the serial port settings for the RFID reader: port number, baud rate, parity, stop bits
 * and data bits, with defaults 1, 9600, "none", 1 and 8. It also supplies the parity and baud rate
 * choices that ConfigView binds to its combo boxes.
 */
package sk.tallemex.rfidreader.serial.setup;

import java.util.ArrayList;
import java.util.List;

public class ConfigBean {

    private int comPort = 1;
    private List<String> parityList;
    private List<Integer> baudRateList;

    public List<String> getParityList() {
        // Built on the first call and then reused, so every call returns the same list instance
        // and any change a caller makes to it is seen by later callers.
        if (parityList == null) {
            parityList = new ArrayList<String>();
            parityList.add("none");
            parityList.add("even");
            parityList.add("odd");
            parityList.add("mark");
            parityList.add("space");
        }

        return parityList;
    }

    public List<Integer> getBaudRateList() {
        // Also built once on the first call. Its items are Integers, so a combo box filled from
        // this list yields Integer selections.
        if (baudRateList == null) {
            baudRateList = new ArrayList<Integer>();
            baudRateList.add(1200);
            baudRateList.add(2400);
            baudRateList.add(4800);
            baudRateList.add(9600);
            baudRateList.add(19200);
            baudRateList.add(115200);
        }

        return baudRateList;
    }
    private int baudRate = 9600;
    private String parity = "none";
    /**
     * Kept as a float to match the Float values that ConfigView's stop-bits spinner hands to
     * setStopBit.
     */
    private float stopBit = 1F;
    private int dataBits = 8;

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getComPort() {
        return comPort;
    }

    public void setComPort(int comPort) {
        this.comPort = comPort;
    }

    public int getDataBits() {
        return dataBits;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public String getParity() {
        return parity;
    }

    public void setParity(String parity) {
        this.parity = parity;
    }

    public float getStopBit() {
        return stopBit;
    }

    public void setStopBit(float stopBit) {
        this.stopBit = stopBit;
    }
}
