package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the SL-BUS wiring behind a controller: the lighting gear reached with two-byte
 * frames (cnt 2: address, command) and the control devices whose sensor instances are reached
 * with three-byte frames (cnt 3: address, instance, opcode). The controller stand-in hands it
 * the packets of one {"dlpkt":{"fwd":...}} request in order. A packet that writes stores its
 * value in a register, a query answers the stored value, and a packet sent with flag 0x80 that
 * gets an answer comes back with ans set and flags |= 0x48 (0x01 too when several gear answer
 * differently). A packet nothing answers keeps its flags, as on a real bus. Registers are keyed
 * by the query opcode that reads them and are seeded from the controller's data file.
 */
final class Bus {

    static final String TAG_ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789=-ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /** Extended writes of an air conditioner or pump controller and the query that reads each back. */
    private static final int[][] AC_WRITES = {{0xE0, 0xF0}, {0xE1, 0xF2}, {0xE2, 0xF3}, {0xE3, 0xF1},
            {0xE4, 0xF6}, {0xE6, 0xF7}, {0xE7, 0xF8}};

    /** One node of lighting gear at a short address (0..63). */
    static final class Gear {
        final int type;
        int level, groups, channels;
        boolean writeEnabled;
        Integer tempTc, resetCode;
        int[] tempRgb;
        final Map<Integer, Integer> regs = new HashMap<>();
        /** colour value selector (DT8) -> value */
        final Map<Integer, Integer> colour = new HashMap<>();
        /** device type it answers ENABLE DEVICE TYPE for -> its extended version number */
        final Map<Integer, Integer> types = new HashMap<>();
        final Map<Integer, int[]> banks = new HashMap<>();
        final Map<Integer, Integer> favourite = new HashMap<>();

        Gear(int type) {
            this.type = type;
        }
    }

    final Map<Integer, Gear> gear = new TreeMap<>();
    /** control device address -> instance -> registers */
    final Map<Integer, Map<Integer, Map<Integer, Integer>>> devices = new TreeMap<>();
    /** the stored IR keys whose sequence a blaster sent, in order (the diagnostics list them) */
    final List<Integer> irSent = new ArrayList<>();
    /** the control devices told to identify, in order (the diagnostics list them) */
    final List<Integer> identified = new ArrayList<>();
    private int dtr0, dtr1, dtr2, enabledType = -1;
    private int instDtr0, instDtr1;

    /** Adds a node from its data-file entry; groups is the bit set of the groups listing it. */
    void addNode(JsonObject n, int groups) {
        Gear g = new Gear(n.get("nt").getAsInt());
        g.groups = groups;
        g.level = n.has("level") ? n.get("level").getAsInt() : 0;
        g.regs.put(0x99, g.type);
        copy(n, "regs", g.regs, 0);
        copy(n, "scenes", g.regs, 0xB0);
        copy(n, "colour", g.colour, 0);
        copy(n, "types", g.types, 0);
        if (n.has("code")) {
            g.regs.put(0xF2, doorCode(n.get("code").getAsString()));
            g.resetCode = doorCode(n.get("resetCode").getAsString());
        }
        if (n.has("irkeys")) {
            g.banks.put(2, irKeys(n.getAsJsonArray("irkeys").asList()));
        }
        gear.put(n.get("nk").getAsInt(), g);
    }

    /** Adds a sensor instance from its data-file entry, e.g. tag "sbia": device b, instance a. */
    void addSensor(JsonObject s) {
        String tag = s.get("tag").getAsString();
        Map<Integer, Integer> r = devices.computeIfAbsent(TAG_ALPHABET.indexOf(tag.charAt(1)), k -> new TreeMap<>())
                .computeIfAbsent(TAG_ALPHABET.indexOf(tag.charAt(3)), k -> new HashMap<>());
        String[] names = {"type", "state", "alerts", "status", "lux", "min", "max"};
        int[] regs = {128, 131, 132, 140, 141, 142, 143};
        for (int i = 0; i < names.length; i++) {
            if (s.has(names[i])) {
                r.put(regs[i], s.get(names[i]).getAsInt());
            }
        }
    }

    private static void copy(JsonObject n, String key, Map<Integer, Integer> to, int base) {
        if (n.has(key)) {
            for (Map.Entry<String, JsonElement> e : n.getAsJsonObject(key).entrySet()) {
                to.put(base + Integer.parseInt(e.getKey()), e.getValue().getAsInt());
            }
        }
    }

    /** "d1d2d3d4" as the lock keeps it: low byte d1 | d2 << 4, high byte d3 | d4 << 4. */
    private static int doorCode(String c) {
        int[] d = new int[4];
        for (int i = 0; i < 4; i++) {
            d[i] = c.charAt(i) - '0';
        }
        return (d[2] | d[3] << 4) << 8 | d[0] | d[1] << 4;
    }

    /**
     * Memory bank 2 of an IR blaster: presence bits at 3..6 (a cleared bit is a stored key), and
     * eight bytes per key from key * 8 + 7: background | 6-bit code, foreground, then the name as
     * eight 6-bit characters (0-9, A-Z, a-z, '-', ' '), six in the low bits of bytes 2..7 and two
     * spread over their top bits.
     */
    private static int[] irKeys(List<JsonElement> keys) {
        int[] bank = new int[256];
        java.util.Arrays.fill(bank, 0xFF);
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz- ";
        for (JsonElement e : keys) {
            JsonObject k = e.getAsJsonObject();
            int key = k.get("key").getAsInt();
            int at = key * 8 + 7;
            bank[3 + key / 8] &= ~(1 << key % 8);
            bank[at] = k.get("bg").getAsInt();
            bank[at + 1] = k.get("fg").getAsInt();
            String name = (k.get("name").getAsString() + "        ").substring(0, 8);
            int s1 = chars.indexOf(name.charAt(6)), s2 = chars.indexOf(name.charAt(7));
            for (int i = 0; i < 6; i++) {
                int high = i < 3 ? s1 >> (2 * i) : s2 >> (2 * (i - 3));
                bank[at + 2 + i] = chars.indexOf(name.charAt(i)) | (high & 3) << 6;
            }
        }
        return bank;
    }

    /** Applies the packets of one request in order and fills in their answers. */
    synchronized void apply(List<DaliphyPkt> packets) {
        enabledType = -1;
        for (DaliphyPkt p : packets) {
            Integer ans = p.getCnt() == 3 ? instanceFrame(p.getByte1(), p.getByte2(), p.getByte3())
                    : gearFrame(p.getByte1(), p.getByte2());
            if (ans != null && p.checkFlags_IsAnsExpected()) {
                p.setAns(ans & 0xFF);
                p.setFlags(p.getFlags() | 0x48 | ans >> 8);
            }
        }
    }

    private Integer gearFrame(int a, int b) {
        if ((a & 1) == 1 && a >= 0xA1 && a <= 0xFD) {
            return special(a, b);
        }
        Integer result = null;
        for (Map.Entry<Integer, Gear> e : gear.entrySet()) {
            Gear g = e.getValue();
            boolean addressed = a < 0x80 ? e.getKey() == a >> 1
                    : a < 0xA0 ? (g.groups & 1 << (a - 0x80 >> 1)) != 0 : a >= 0xFE;
            if (!addressed) {
                continue;
            }
            Integer r = (a & 1) == 0 ? arcPower(g, b) : command(g, b);
            if (r != null) {
                result = result != null && !result.equals(r) ? r | 0x100 : r;
            }
        }
        return result;
    }

    private Integer special(int a, int b) {
        switch (a) {
            case 0xA1: // TERMINATE
                enabledType = -1;
                for (Gear g : gear.values()) {
                    g.writeEnabled = false;
                    g.channels = 0;
                }
                return null;
            case 0xA3:
                dtr0 = b;
                return null;
            case 0xC3:
                dtr1 = b;
                return null;
            case 0xC5:
                dtr2 = b;
                return null;
            case 0xC1: // ENABLE DEVICE TYPE
                enabledType = b;
                return null;
            case 0xC7: { // WRITE MEMORY LOCATION, to every node that enabled writing
                Integer r = null;
                for (Gear g : gear.values()) {
                    int[] bank = g.banks.get(dtr1);
                    if (g.writeEnabled && bank != null && dtr0 < bank.length) {
                        bank[dtr0] = b;
                        r = b;
                    }
                }
                dtr0 = dtr0 + 1 & 0xFF;
                return r;
            }
            default: // INITIALISE, RANDOMISE and the addressing commands change no register
                return null;
        }
    }

    private Integer arcPower(Gear g, int v) {
        if (g.channels != 0) {
            // after SET TEMPORARY RGBWAF CONTROL the level goes to the selected colour channels
            for (int i = 0; i < 6; i++) {
                if ((g.channels & 1 << i) != 0) {
                    g.colour.put(0xE9 + i, v);
                }
            }
        } else if (v != 0xFF) {
            g.level = v;
        }
        return null;
    }

    private static int reg(Gear g, int r, int otherwise) {
        Integer v = g.regs.get(r);
        return v == null ? otherwise : v;
    }

    private Integer command(Gear g, int c) {
        if (c >= 0xE0) {
            return extended(g, c);
        }
        if (c == 0x00) {
            g.level = 0;
        } else if (c == 0x05) {
            g.level = reg(g, 0xA1, 254);
        } else if (c == 0x06) {
            g.level = reg(g, 0xA2, 0);
        } else if (c >= 0x10 && c <= 0x1F) {
            int v = reg(g, 0xB0 + c - 0x10, 255);
            g.level = v == 255 ? g.level : v;
        } else if (c == 0x21) {
            dtr0 = g.level;
        } else if (c >= 0x2A && c <= 0x2D) {
            g.regs.put(new int[] {0xA1, 0xA2, 0xA4, 0xA3}[c - 0x2A], dtr0);
        } else if (c == 0x2E || c == 0x2F) {
            int fade = reg(g, 0xA5, 0);
            g.regs.put(0xA5, c == 0x2E ? (dtr0 & 15) << 4 | fade & 15 : fade & 0xF0 | dtr0 & 15);
        } else if (c >= 0x40 && c <= 0x5F) {
            g.regs.put(0xB0 + (c & 15), c < 0x50 ? dtr0 : 255);
        } else if (c >= 0x60 && c <= 0x7F) {
            g.groups = c < 0x70 ? g.groups | 1 << (c & 15) : g.groups & ~(1 << (c & 15));
        } else if (c == 0x81) {
            g.writeEnabled = true;
        } else if (c >= 0x90) {
            return query(g, c);
        }
        return null;
    }

    private Integer query(Gear g, int c) {
        switch (c) {
            case 0x90:
                return g.level > 0 ? 0x04 : 0x00;
            case 0x98:
                return dtr0;
            case 0x9C:
                return dtr1;
            case 0x9D:
                return dtr2;
            case 0xA0:
                return g.level;
            case 0xC0:
                return g.groups & 0xFF;
            case 0xC1:
                return g.groups >> 8;
            case 0xC5: { // READ MEMORY LOCATION
                int[] bank = g.banks.get(dtr1);
                Integer r = bank != null && dtr0 < bank.length ? bank[dtr0] : null;
                dtr0 = dtr0 + 1 & 0xFF;
                return r;
            }
            default:
                return g.regs.get(c);
        }
    }

    private Integer extended(Gear g, int c) {
        if (enabledType >= 0 && !g.types.containsKey(enabledType)) {
            return null;
        }
        if (c == 0xFF && enabledType >= 0) {
            return g.types.get(enabledType);
        }
        if (g.type == 8) {
            return colour(g, c);
        } else if (g.type == 104) {
            return door(g, c);
        } else if (g.type == 106 || g.type == 108) {
            return aircon(g, c);
        } else if (g.type == 105 && c == 0xE4) { // RUN KEY SEQUENCE of the key in DTR0, if stored
            int[] bank = g.banks.get(2);
            if (bank != null && dtr0 < 32 && (bank[3 + dtr0 / 8] & 1 << dtr0 % 8) == 0) {
                irSent.add(dtr0);
            }
            return null;
        }
        return g.regs.get(c);
    }

    /** A two-byte value answers its high byte and leaves the low one in DTR0. */
    private Integer wide(Integer v) {
        if (v == null) {
            return null;
        }
        dtr0 = v & 0xFF;
        return v >> 8;
    }

    private Integer colour(Gear g, int c) {
        switch (c) {
            case 0xE2: // ACTIVATE
                if (g.tempTc != null) {
                    g.colour.put(2, g.tempTc);
                }
                for (int i = 0; g.tempRgb != null && i < 3; i++) {
                    g.colour.put(0xE9 + i, g.tempRgb[i]);
                }
                g.tempTc = null;
                g.tempRgb = null;
                return null;
            case 0xE7:
                g.tempTc = dtr1 << 8 | dtr0;
                return null;
            case 0xEB:
                g.tempRgb = new int[] {dtr0, dtr1, dtr2};
                return null;
            case 0xED:
                g.channels = dtr0 & 0x3F;
                return null;
            case 0xFA: { // QUERY COLOUR VALUE: colour temperatures are two bytes, channel levels one
                Integer v = g.colour.get(dtr0);
                return dtr0 < 0xE0 ? wide(v) : v;
            }
            default:
                return g.regs.get(c);
        }
    }

    private Integer aircon(Gear g, int c) {
        if (c == 0xE5) { // favourite: 1 keeps the current settings, 0 brings them back
            for (int r = 0xF0; r <= 0xF3; r++) {
                Map<Integer, Integer> from = dtr0 == 1 ? g.regs : g.favourite;
                if (from.get(r) != null) {
                    (dtr0 == 1 ? g.favourite : g.regs).put(r, from.get(r));
                }
            }
            return null;
        }
        for (int[] w : AC_WRITES) {
            if (w[0] == c) {
                g.regs.put(w[1], dtr0);
                return null;
            }
        }
        // the features query answers the feature bits and leaves the supported modes in DTR0
        return c == 0xFA ? wide(g.regs.get(c)) : g.regs.get(c);
    }

    private Integer door(Gear g, int c) {
        switch (c) {
            case 0xE0: // open with the code in DTR0/DTR1
                return Integer.valueOf(dtr1 << 8 | dtr0).equals(g.regs.get(0xF2)) ? 0xFF : 0x00;
            case 0xE2:
                g.regs.put(0xF2, dtr1 << 8 | dtr0);
                return 0xFF;
            case 0xE5:
                g.regs.put(0xF2, g.resetCode);
                return 0xAA;
            case 0xF2:
                return wide(g.regs.get(0xF2));
            default:
                return g.regs.get(c);
        }
    }

    /** Three-byte frames: 0xC1 carries the device DTRs, odd addresses reach a device's instance. */
    private Integer instanceFrame(int a, int inst, int op) {
        if (a == 0xC1) {
            if (inst == 0x30) {
                instDtr0 = op;
            } else if (inst == 0x31) {
                instDtr1 = op;
            }
            return null;
        }
        Map<Integer, Map<Integer, Integer>> dev = (a & 1) == 1 ? devices.get(a >> 1) : null;
        if (dev != null && inst == 255 && op == 0) { // IDENTIFY DEVICE
            identified.add(a >> 1);
            return null;
        }
        Map<Integer, Integer> r = dev == null ? null : dev.get(inst);
        if (r == null) {
            return null;
        }
        int state = r.getOrDefault(131, 0);
        if (op == 98 || op == 99) { // ENABLE / DISABLE INSTANCE
            r.put(131, op == 98 ? state | 2 : state & ~2);
        } else if (op == 106) { // SET TEST INPUT VALUE, read as the input value
            r.put(140, instDtr0);
        } else if (op == 107 || op == 108) {
            r.put(op + 35, instDtr0);
        } else if (op == 109) {
            r.put(132, (r.getOrDefault(132, 0) | instDtr0) & ~instDtr1);
        } else if (op >= 215 && op <= 220) { // action row DTR0 - 1, field op - 215, value DTR1
            r.put(instDtr0 << 8 | op + 15, instDtr1);
        } else if (op >= 230 && op <= 235) {
            return r.get(instDtr0 << 8 | op);
        } else {
            return r.get(op);
        }
        return null;
    }
}
