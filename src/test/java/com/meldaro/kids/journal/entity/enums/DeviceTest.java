/*
 * Checks the device lists. Build devices leave out two values, IPHONE_X among them, and disabling
 * IPAD drops it from the active list.
 */
package com.meldaro.kids.journal.entity.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;

public class DeviceTest {

    @Test
    public void listsLeaveOutDesignerAndDisabledDevices() {
        assertEquals(Device.values().length - 2, Device.getBuildDevices().size());
        assertFalse(Device.getBuildDevices().contains(Device.IPHONE_X));
        // isEnabled is shared enum state, so the finally block restores it for later tests.
        Device.IPAD.isEnabled = false;
        try {
            assertEquals(Device.values().length - 3, Device.getNumberOfActiveDevices());
            assertEquals(Device.getNumberOfActiveDevices(), Device.getActiveDevices().length);
            assertFalse(Arrays.asList(Device.getActiveDevices()).contains(Device.IPAD));
            assertEquals(5, Device.win8Devices.size());
        } finally {
            Device.IPAD.isEnabled = true;
        }
    }
}
