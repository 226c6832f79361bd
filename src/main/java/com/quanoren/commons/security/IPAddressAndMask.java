/*
 * Holds an IPv4 address and a netmask as two ints and tests other addresses by masking both sides.
 * The constructor reads plain addresses, address/prefix, address/dotted-mask and, for CIFS, dotted
 * prefixes such as "10.1.". Values print back in dotted, CIDR, NFS or CIFS form, and each
 * IPConverter pairs one parser with one printer so commaSeparatedStringToCollection can normalise
 * a whole list.
 */
package com.quanoren.commons.security;

import com.google.common.net.InetAddresses;
import com.quanoren.commons.util.logging.RISLogger;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class IPAddressAndMask
{
    private final static RISLogger log = RISLogger.getLogger();
    /**
     * The first octet sits in the high bits; mask -1 means one exact address and 0 matches
     * everything.
     */
    final int ipAddress;
    final int mask;

    public IPAddressAndMask(String ipAddressAndMask) throws UnknownHostException, NumberFormatException
    {
        this(ipAddressAndMask, false);
    }

    public IPAddressAndMask(String ipAddressAndMask, boolean parseCifsDotNotation) throws NumberFormatException, UnknownHostException
    {

        final int slashIndex = ipAddressAndMask.indexOf('/');
        if (slashIndex == -1)
        {
            if (parseCifsDotNotation)
            {
                String[] octets = ipAddressAndMask.split("\\.");
                if (octets.length > 4 || octets.length < 1)
                {
                    throw new UnknownHostException("Invalid IP address specified: " + ipAddressAndMask);
                }

                ipAddress = parseCifsStyleIPAddress(ipAddressAndMask, octets.length);
                mask = parseCifsStyleNetmask(octets.length);

            }
            else
            {
                ipAddress = ipAddressToInt(ipAddressAndMask);
                mask = -1;
            }
        }
        else
        {
            ipAddress = ipAddressToInt(ipAddressAndMask.substring(0, slashIndex));
            String maskString = ipAddressAndMask.substring(slashIndex + 1);
            if (maskString.indexOf('.') == -1)
            {
                // Mask is in CIDR format
                final int shiftAmount = Integer.parseInt(maskString);
                // Zero needs its own case because MIN_VALUE >> -1 shifts by 31 and would give all
                // ones; otherwise the sign bit is copied, so /24 gives MIN_VALUE >> 23 =
                // 0xFFFFFF00.
                if (shiftAmount == 0)
                {
                    mask = 0;
                }
                else
                {
                    mask = Integer.MIN_VALUE >> (shiftAmount - 1); // nastiness required because java does not allow ">>" to cause shift of more than 31 bits.
                }
            }
            else
            {
                // A dotted mask is taken bit for bit, so it need not be contiguous.
                mask = ipAddressToInt(maskString);
            }
        }
    }

    public static int ipAddressToInt(String ipAddress)
    {
        return InetAddresses.coerceToInteger(InetAddresses.forString(ipAddress));
    }

    public static int convertMaskToBitCount(int mask)
    {
        // Equals the prefix length only for contiguous masks.
        return Integer.bitCount(mask);
    }

    public static List<String> configObjectStringToCollectionCIFS(final String configObjectValue) throws UnknownHostException
    {
        return commaSeparatedStringToCollection(configObjectValue, CIFSConverter);
    }

    public static List<String> configObjectStringToCollectionNFS(final String configObjectValue) throws UnknownHostException
    {
        return commaSeparatedStringToCollection(configObjectValue, NFSConverter);
    }

    public static List<String> commaSeparatedStringToCollection(final String csvString, final IPConverter converter) throws UnknownHostException
    {
        final List<String> stringLs = new ArrayList<>();

        // Items are trimmed and converted in order; duplicates are kept, and the first unparsable
        // item stops the whole conversion.
        final String[] addresses = csvString.split(",");
        for (String address : addresses)
        {
            stringLs.add(converter.convert(address.trim()));
        }
        return stringLs;
    }

    /**
     * Completes a CIFS-style address prefix ending in a dot (for example
     * "10.1.") to a full address by appending zero octets.
     */
    static int parseCifsStyleIPAddress(String ipAddressAndMask, int dotCount) throws NumberFormatException
    {
        // dotCount is the octet count: one to three octets get zero octets appended up to four,
        // and four octets are parsed as they are.
        switch (dotCount)
        {
            case 1:
                return ipAddressToInt(ipAddressAndMask + "0.0.0");
            case 2:
                return ipAddressToInt(ipAddressAndMask + "0.0");
            case 3:
                return ipAddressToInt(ipAddressAndMask + "0");
            default:
                return ipAddressToInt(ipAddressAndMask);
        }
    }

    static int parseCifsStyleNetmask(int dotCount)
    {
        // The mask covers exactly the octets given, from the top 8 bits for one octet to all 32
        // for four.
        switch (dotCount)
        {
            case 1:
                return 0xFF000000;
            case 2:
                return 0xFFFF0000;
            case 3:
                return 0xFFFFFF00;
            default:
                return 0xFFFFFFFF;
        }
    }

    public boolean matches(int newIPAddress)
    {
        return (newIPAddress & mask) == (ipAddress & mask);
    }

    public boolean isValidForCIFS()
    {
        // True only for masks that a CIFS prefix can express: 0, /8, /16, /24 or /32.
        return !(mask != 0 &&
                mask != 0xFF000000 &&
                mask != 0xFFFF0000 &&
                mask != 0xFFFFFF00 &&
                mask != 0xFFFFFFFF);
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append((ipAddress & 0xFF000000) >>> 24).append('.');
        builder.append((ipAddress & 0xFF0000) >>> 16).append('.');
        builder.append((ipAddress & 0xFF00) >>> 8).append('.');
        builder.append(ipAddress & 0xFF).append('/');
        builder.append((mask & 0xFF000000) >>> 24).append('.');
        builder.append((mask & 0xFF0000) >>> 16).append('.');
        builder.append((mask & 0xFF00) >>> 8).append('.');
        builder.append(mask & 0xFF);
        return builder.toString();
    }

    public String toCIDRString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append((ipAddress & 0xFF000000) >>> 24).append('.');
        builder.append((ipAddress & 0xFF0000) >>> 16).append('.');
        builder.append((ipAddress & 0xFF00) >>> 8).append('.');
        builder.append(ipAddress & 0xFF).append('/');
        builder.append(convertMaskToBitCount(mask));
        return builder.toString();
    }

    public String toCIFSString()
    {
        if (!isValidForCIFS())
        {
            // An unsupported mask is only logged, and output is still built below.
            log.log(Level.WARNING, "Ipaddress: {0} has mask: {1}, which cannot be represented cleanly in cifs/smb style", ipAddress, mask);
        }
        StringBuilder builder = new StringBuilder();
        // Address 0 prints as ALL whatever its mask.
        if (ipAddress == 0)
        {
            return "ALL";
        }
        int shift = 24;
        int msk = 0xFF000000;
        for (; ((ipAddress | mask) & msk) != 0 && shift > 0; msk = msk >>> 8, shift -= 8)
        {
            builder.append((ipAddress & msk) >>> shift).append('.');
        }
        if (((ipAddress | mask) & msk) != 0)
        {
            builder.append(ipAddress & msk);
        }
        return builder.toString();
    }

    public String toNFSString()
    {
        return toString();
    }

    public interface IPConverter
    {
        String convert(final String address) throws UnknownHostException;
    }

    /**
     * Parses with CIFS prefixes enabled and prints in CIFS form.
     */
    public static final IPConverter CIFSConverter = new IPConverter()
    {
        @Override
        public String convert(String inputIP) throws UnknownHostException
        {
            final IPAddressAndMask addr = new IPAddressAndMask(inputIP, true);
            return addr.toCIFSString();
        }
    };

    /**
     * Parses without CIFS prefixes, so a bare address becomes a /32 entry, and prints
     * address/mask.
     */
    public static final IPConverter NFSConverter = new IPConverter()
    {
        @Override
        public String convert(String inputIP) throws UnknownHostException
        {
            final IPAddressAndMask addr = new IPAddressAndMask(inputIP);
            return addr.toNFSString();
        }
    };

}
