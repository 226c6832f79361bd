/*
 * Decides whether a request IPv4 address is permitted, given an allow list and a deny list written
 * as addresses or subnets. FirewallSetting parses both lists once into IPAddressAndMask entries.
 * Each check converts the request to an int, tests it against both lists through match, and
 * settles the result from which lists matched and the allowFirst flag. validateAllowDenyList is
 * the one-shot form and reparses the lists on every call.
 */
package com.quanoren.commons.security;

import com.quanoren.commons.util.logging.RISLogger;

import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * Check requestIpAddress against allow and deny list
 */
public class IPAddressAllowDenyProcessor
{
    private final static RISLogger log = RISLogger.getLogger();

    /**
     * Builds a new FirewallSetting per call; repeated checks against one config can keep a
     * FirewallSetting instead.
     */
    public static boolean validateAllowDenyList(final String allowList, final String denyList, final String allowFirst, final String requestIPAddress) throws UnknownHostException
    {
        return new FirewallSetting(allowList, denyList, allowFirst).isAllowableIPAddress(requestIPAddress);
    }

    /**
     * Returns true at the first entry that covers the address and false for an empty list; the
     * logging is guarded so messages are built only when FINE is enabled.
     */
    private static boolean match(int ipAddress, List<IPAddressAndMask> ipAddressList)
    {
        for (IPAddressAndMask ipAddressAndMask : ipAddressList)
        {
            if (log.isLoggable(Level.FINE))
            {
                log.log(Level.FINE, "ipAddress {0} matching against {1}", ipAddress, ipAddressAndMask);
            }
            if (ipAddressAndMask.matches(ipAddress))
            {
                if (log.isLoggable(Level.FINE))
                {
                    log.log(Level.FINE, "ipAddress {0} matched {1}", ipAddress, ipAddressAndMask);
                }
                return true;
            }
        }
        log.log(Level.FINE, "No match");
        return false;
    }

    /**
     * Convenience class that can be created once and used multiple times per
     * config.
     */
    public static class FirewallSetting
    {
        private final List<IPAddressAndMask> allowList = new LinkedList<>();
        private final List<IPAddressAndMask> denyList = new LinkedList<>();
        private final boolean allowFirst;

        public FirewallSetting(String allowList, String denyList, String allowFirst) throws UnknownHostException
        {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other text or
            // null means deny-first.
            this(allowList, denyList, Boolean.valueOf(allowFirst));
        }

        public FirewallSetting(String allowList, String denyList, final boolean allowListFirst) throws UnknownHostException
        {
            // Entries may be separated by spaces, commas or both; an empty string adds nothing,
            // and a malformed entry makes the constructor throw.
            StringTokenizer st = new StringTokenizer(allowList, " ,");
            while (st.hasMoreTokens())
            {
                this.allowList.add(new IPAddressAndMask(st.nextToken()));
            }

            StringTokenizer st1 = new StringTokenizer(denyList, " ,");
            while (st1.hasMoreTokens())
            {
                this.denyList.add(new IPAddressAndMask(st1.nextToken()));
            }
            this.allowFirst = allowListFirst;
        }

        public boolean isAllowableIPAddress(final String ipAddressStr)
        {

            final int ipAddress = IPAddressAndMask.ipAddressToInt(ipAddressStr);
            final boolean matchesAllowList = IPAddressAllowDenyProcessor.match(ipAddress, this.allowList);
            final boolean matchesDenyList = IPAddressAllowDenyProcessor.match(ipAddress, this.denyList);

            if ((matchesAllowList && matchesDenyList) || (!matchesAllowList && !matchesDenyList))
            {
                // Both lists or neither list match: the list evaluated last wins,
                // so allow-first denies and deny-first allows.
                return !allowFirst;
            }

            // Exactly one list matches: allowed only if it is the allow list.
            return (matchesAllowList);
        }
    }
}
