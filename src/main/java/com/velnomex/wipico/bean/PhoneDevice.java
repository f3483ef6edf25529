/*
 * Narrows Device equality to same address and same name, while hashCode stays on the address so
 * equal phones still hash alike.
 */
package com.velnomex.wipico.bean;

/**
 * The box's record of a phone that sends heartbeats; one phone is one name at one address.
 */
public class PhoneDevice extends Device {

    public PhoneDevice(String deviceName, String deviceIp) {
        super(deviceName, deviceIp);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof PhoneDevice
                && String.valueOf(getDeviceName()).equals(String.valueOf(((PhoneDevice) o).getDeviceName()));
    }
}
