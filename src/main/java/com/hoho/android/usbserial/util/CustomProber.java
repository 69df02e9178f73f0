package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialProber;

/**
 * Prober for the app's own USB devices that the default prober does not recognise by class: the
 * ACDP device (vendor 0x1D6B, product 0x0104) is a CDC-ACM serial port.
 */
public class CustomProber {
    private static final int ACDP_VENDOR_ID = 0x1D6B;
    private static final int ACDP_PRODUCT_ID = 0x0104;

    public static UsbSerialProber getCustomProber() {
        ProbeTable customTable = new ProbeTable();
        customTable.addProduct(ACDP_VENDOR_ID, ACDP_PRODUCT_ID, CdcAcmSerialDriver.class);
        return new UsbSerialProber(customTable);
    }
}
