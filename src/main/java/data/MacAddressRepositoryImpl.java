/*
 * Formats the "wlan0" interface's hardware address as lowercase hex pairs joined by colons. A
 * missing interface, a missing address or any exception gives null.
 */
package data;

import java.net.NetworkInterface;

import repository.MacAddressRepository;

/**
 * Reads the Wi-Fi interface's hardware address, or null where the system does not give it.
 */
public class MacAddressRepositoryImpl implements MacAddressRepository {
    public String readMacAddress() {
        try {
            NetworkInterface wifi = NetworkInterface.getByName("wlan0");
            byte[] address = wifi == null ? null : wifi.getHardwareAddress();
            if (address == null) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            for (byte b : address) {
                // The colon goes before every byte but the first, and %02x pads, so bytes 0x0A and
                // 0xFF give "0a:ff".
                text.append(text.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return text.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
