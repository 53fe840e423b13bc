// Stand-in for the Paper server API, not Minecraft: a point in a world, saved in Bukkit's YAML form.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Location implements Cloneable {
    /**
     * Fields cannot change here, unlike Bukkit's Location, which has setters such as setX.
     */
    private final World world;
    private final double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public double distanceSquared(Location o) {
        if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + o.world.getName());
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("world", world.getName());
        map.put("x", x); map.put("y", y); map.put("z", z);
        map.put("yaw", (double) yaw); map.put("pitch", (double) pitch);
        return map;
    }

    public static Location deserialize(Map<?, ?> map) {
        return new Location(Bukkit.getServer().getWorld((String) map.get("world")), num(map, "x"), num(map, "y"), num(map, "z"),
                (float) num(map, "yaw"), (float) num(map, "pitch"));
    }

    /**
     * A missing key or a numeric string throws here, where Bukkit's NumberConversions gives 0 or
     * parses the string.
     */
    private static double num(Map<?, ?> map, String key) { return ((Number) map.get(key)).doubleValue(); }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }
}
