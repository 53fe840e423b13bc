// Host part of the stand-in Paper server, not Minecraft: loads one plug-in jar in the working
// directory and reads a person's lines from standard input, one at a time.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;

public class Console {
    private final Server server;

    public Console(Server server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        if (args.length != 1) {
            System.err.println("usage: java -jar <console jar> <plug-in jar>");
            System.exit(2);
        }
        Server server = new Server(new File("."), System.out::println);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader()));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) console.run(line);
        console.run("stop");
    }

    /** Runs one line; a line that cannot be read gets a one-line error. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words.length > 1 && words[1].startsWith("/")) {
                server.dispatch(words[0].equals("console") ? server.getConsoleSender() : player(words[0]),
                        line.trim().substring(words[0].length()).trim().substring(1));
                return;
            }
            switch (words[0]) {
                case "" -> { }
                case "join" -> server.join(words[1]);
                case "op" -> player(words[1]).setOp(true);
                case "perm" -> player(words[1]).addPermission(words[2].replaceFirst("^-", ""), !words[2].startsWith("-"));
                case "move" -> player(words[1]).teleport(new Location(server.getWorld(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
                case "die" -> {
                    Player player = player(words[1]);
                    server.getPluginManager().callEvent(new PlayerDeathEvent(player));
                    // Moves the player to the server spawn straight after the death event and
                    // fires no PlayerRespawnEvent, unlike a real server, which fires that event
                    // when the player respawns.
                    player.teleport(server.getSpawnLocation());
                }
                case "quit" -> server.quit(player(words[1]));
                case "wait" -> server.tick(Integer.parseInt(words[1]));
                case "where" -> {
                    Location at = player(words[1]).getLocation();
                    server.print(at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ());
                }
                case "stop" -> server.stop();
                default -> throw new IllegalArgumentException("unknown line");
            }
        } catch (RuntimeException e) {
            server.print("error: cannot run '" + line.trim() + "': " + e.getMessage());
        }
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }
}
