// Stands in for the OpenVPN core (ics-openvpn) the app is built on: reads the directives of an
// OpenVPN client config that the profile keeps; anything else is a malformed config.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import unnamed.VpnPreferences;

public class ConfigParser {

    public static class ConfigParseException extends Exception {
        public ConfigParseException(String message) {
            super(message);
        }
    }

    private final VpnPreferences profile = new VpnPreferences();

    public void parseConfig(Reader reader) throws IOException, ConfigParseException {
        BufferedReader in = new BufferedReader(reader);
        boolean hasRemote = false;
        String line;
        int lineNo = 0;
        while ((line = in.readLine()) != null) {
            lineNo++;
            List<String> args = split(line, lineNo);
            if (args.isEmpty()) {
                continue;
            }
            String option = args.get(0);
            switch (option) {
                case "client":
                case "auth-user-pass":
                    checkCount(args, 1, 1, lineNo);
                    break;
                case "dev":
                    checkCount(args, 2, 2, lineNo);
                    if (!args.get(1).startsWith("tun")) {
                        throw new ConfigParseException("line " + lineNo + ": only tun devices are supported");
                    }
                    break;
                case "proto":
                    checkCount(args, 2, 2, lineNo);
                    profile.proto = proto(args.get(1), lineNo);
                    break;
                case "remote":
                    checkCount(args, 2, 4, lineNo);
                    profile.remoteHost = args.get(1);
                    if (args.size() > 2) {
                        profile.remotePort = port(args.get(2), lineNo);
                    }
                    if (args.size() > 3) {
                        profile.proto = proto(args.get(3), lineNo);
                    }
                    hasRemote = true;
                    break;
                case "connect-retry-max":
                    checkCount(args, 2, 2, lineNo);
                    try {
                        profile.connectRetryMax = String.valueOf(Integer.parseInt(args.get(1)));
                    } catch (NumberFormatException e) {
                        throw new ConfigParseException("line " + lineNo + ": bad number " + args.get(1));
                    }
                    break;
                default:
                    // Any option not listed above fails the whole parse in this stub, whereas
                    // ics-openvpn accepts many more directives and carries ones it does not map
                    // into the profile's custom options.
                    throw new ConfigParseException("line " + lineNo + ": unknown option " + option);
            }
        }
        if (!hasRemote) {
            throw new ConfigParseException("no remote in the config");
        }
    }

    /**
     * This stub returns the one profile filled while parsing, the same object on every call;
     * ics-openvpn's convertProfile builds a new profile from the parsed options each time.
     */
    public VpnPreferences convertProfile() {
        return profile;
    }

    private static List<String> split(String line, int lineNo) throws ConfigParseException {
        List<String> args = new ArrayList<>();
        String text = line.trim();
        if (text.startsWith("#") || text.startsWith(";")) {
            return args;
        }
        StringBuilder arg = new StringBuilder();
        boolean quoted = false;
        boolean inArg = false;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                inArg = true;
            } else if (!quoted && Character.isWhitespace(c)) {
                if (inArg) {
                    args.add(arg.toString());
                    arg.setLength(0);
                    inArg = false;
                }
            } else {
                arg.append(c);
                inArg = true;
            }
        }
        if (quoted) {
            throw new ConfigParseException("line " + lineNo + ": unbalanced quote");
        }
        if (inArg) {
            args.add(arg.toString());
        }
        return args;
    }

    private static void checkCount(List<String> args, int min, int max, int lineNo) throws ConfigParseException {
        if (args.size() < min || args.size() > max) {
            throw new ConfigParseException("line " + lineNo + ": wrong number of arguments for " + args.get(0));
        }
    }

    private static int port(String value, int lineNo) throws ConfigParseException {
        try {
            int port = Integer.parseInt(value);
            if (port > 0 && port <= 65535) {
                return port;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new ConfigParseException("line " + lineNo + ": bad port " + value);
    }

    private static String proto(String value, int lineNo) throws ConfigParseException {
        if (!value.startsWith("tcp") && !value.startsWith("udp")) {
            throw new ConfigParseException("line " + lineNo + ": unknown protocol " + value);
        }
        return value;
    }
}
