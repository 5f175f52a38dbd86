/*
 * Stand-in for the maker's usb4j library (not served by any registry): the USB devices of the
 * machine, over usb4java, and a pipe that writes bulk transfers to a printer interface. Where the
 * machine has no USB device, or libusb can't start, getDevices() is empty.
 */
package usb4j;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.usb4java.ConfigDescriptor;
import org.usb4java.Context;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceHandle;
import org.usb4java.DeviceList;
import org.usb4java.EndpointDescriptor;
import org.usb4java.InterfaceDescriptor;
import org.usb4java.LibUsb;

public class Usb4 {

    private Context context;

    private synchronized Context context() {
        if (context == null) {
            Context ctx = new Context();
            if (LibUsb.init(ctx) == LibUsb.SUCCESS) context = ctx;
        }
        return context;
    }

    public List<Device> getDevices() {
        List<Device> result = new ArrayList<>();
        try {
            if (context() == null) return result;
            DeviceList list = new DeviceList();
            if (LibUsb.getDeviceList(context, list) < 0) return result;
            for (org.usb4java.Device device : list) {
                result.add(new Device(device));
            }
            LibUsb.freeDeviceList(list, false);
        } catch (UnsatisfiedLinkError | RuntimeException e) {
            // no libusb on this machine
        }
        return result;
    }

    public Device findByPort(int port) {
        for (Device device : getDevices()) {
            if (device.portNumber == port) return device;
        }
        return null;
    }

    public Device findBySerialNumber(String serialNumber) {
        for (Device device : getDevices()) {
            if (serialNumber.equals(device.serialNumber())) return device;
        }
        return null;
    }

    public static class Device {

        final org.usb4java.Device device;
        public final int portNumber;
        public final DeviceDescriptor deviceDescriptor = new DeviceDescriptor();

        Device(org.usb4java.Device device) {
            this.device = device;
            this.portNumber = LibUsb.getPortNumber(device);
            LibUsb.getDeviceDescriptor(device, deviceDescriptor);
        }

        String serialNumber() {
            if (deviceDescriptor.iSerialNumber() == 0) return null;
            DeviceHandle handle = new DeviceHandle();
            if (LibUsb.open(device, handle) != LibUsb.SUCCESS) return null;
            try {
                return LibUsb.getStringDescriptor(handle, deviceDescriptor.iSerialNumber());
            } finally {
                LibUsb.close(handle);
            }
        }

        private InterfaceDescriptor iface(ConfigDescriptor config, int interfaceIndex) {
            return config.iface()[interfaceIndex].altsetting()[0];
        }

        /** The class of the interface (7 for a printer), -1 when it can't be read. */
        public int bInterfaceClass(int interfaceIndex) {
            ConfigDescriptor config = new ConfigDescriptor();
            if (LibUsb.getActiveConfigDescriptor(device, config) != LibUsb.SUCCESS) return -1;
            try {
                return iface(config, interfaceIndex).bInterfaceClass() & 0xFF;
            } finally {
                LibUsb.freeConfigDescriptor(config);
            }
        }

        /** Claims the first interface and finds its bulk OUT endpoint. */
        public Pipe open() throws IOException {
            ConfigDescriptor config = new ConfigDescriptor();
            if (LibUsb.getActiveConfigDescriptor(device, config) != LibUsb.SUCCESS) {
                throw new IOException("USB device without configuration");
            }
            int number;
            byte endpoint = 0;
            try {
                InterfaceDescriptor iface = iface(config, 0);
                number = iface.bInterfaceNumber() & 0xFF;
                for (EndpointDescriptor ep : iface.endpoint()) {
                    boolean out = (ep.bEndpointAddress() & LibUsb.ENDPOINT_IN) == 0;
                    boolean bulk = (ep.bmAttributes() & LibUsb.TRANSFER_TYPE_MASK) == LibUsb.TRANSFER_TYPE_BULK;
                    if (out && bulk) endpoint = ep.bEndpointAddress();
                }
            } finally {
                LibUsb.freeConfigDescriptor(config);
            }
            if (endpoint == 0) throw new IOException("USB device without bulk OUT endpoint");
            DeviceHandle handle = new DeviceHandle();
            int r = LibUsb.open(device, handle);
            if (r != LibUsb.SUCCESS) throw new IOException(LibUsb.strError(r));
            r = LibUsb.claimInterface(handle, number);
            if (r != LibUsb.SUCCESS) {
                LibUsb.close(handle);
                throw new IOException(LibUsb.strError(r));
            }
            return new Pipe(handle, number, endpoint);
        }
    }

    public static class Pipe {

        final DeviceHandle handle;
        final int interfaceNumber;
        final byte endpoint;

        Pipe(DeviceHandle handle, int interfaceNumber, byte endpoint) {
            this.handle = handle;
            this.interfaceNumber = interfaceNumber;
            this.endpoint = endpoint;
        }

        public void write(ByteBuffer data) throws IOException {
            IntBuffer transferred = IntBuffer.allocate(1);
            int r = LibUsb.bulkTransfer(handle, endpoint, data, transferred, 10000);
            if (r != LibUsb.SUCCESS) throw new IOException(LibUsb.strError(r));
        }

        public void close() {
            LibUsb.releaseInterface(handle, interfaceNumber);
            LibUsb.close(handle);
        }
    }
}
