package quaratia.manhuntreworked;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class ManhuntReworkedTest {

  @TempDir
  Path plugins;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private StandInServer server;

  @BeforeEach
  void start() throws ReflectiveOperationException {
    // Also called mid-test as a restart: the new server reads the same plugins folder, but players
    // must join again.
    server = new StandInServer(plugins.toFile(), new PrintStream(out, true, UTF_8));
  }

  /** Console lines as a user types them, and what they print. */
  private String run(String... lines) {
    out.reset();
    for (String line : lines) server.handle(line);
    return out.toString(UTF_8);
  }

  private String bar(String... lines) {
    run(lines);
    // Five ticks give one tracker update, as the first test checks with four updates in twenty
    // ticks.
    return run("tick 5").replace("[Alice ACTION_BAR] ", "").trim();
  }

  private String roles() {
    return run("join Alice", "join Bob", "hunter set Alice", "speedrunner set Bob");
  }

  @Test
  void enableLogsAndTracksEveryFiveTicks() {
    assertTrue(out.toString(UTF_8).contains("ManhuntReworked enabled"));
    roles();
    assertEquals(4, run("tick 20").split("ACTION_BAR").length - 1);
  }

  @Test
  void commandsSetRolesAnswerMistakesAndReset() throws Exception {
    assertTrue(roles().contains("Hunter set to Alice\nSpeedrunner set to Bob"));
    assertTrue(run("hunter", "speedrunner set").contains(
        "Usage: /hunter set <playername>\nUsage: /speedrunner set <playername>"));
    assertEquals("Player not online: Carol\n".repeat(2),
        run("hunter set Carol", "speedrunner set Carol"));
    run("portal Bob world_nether 0 64 0", "resetmanhunt");
    // After resetmanhunt the saved config is an empty map, and ticks print nothing because no
    // roles remain.
    assertEquals("{}", Files.readString(plugins.resolve("ManhuntReworked/config.yml")).trim());
    assertEquals("", run("tick 5"));
  }

  @Test
  void arrowIsRelativeToWhereTheHunterFaces() {
    roles();
    // Yaw 90 faces west, 180 north.
    assertEquals("Runner: →", bar("move Alice world 0 64 0 180", "move Bob world 100 64 0"));
    assertEquals("Runner: ↑", bar("move Bob world -10 64 -100"));
    // Facing west, south is on the left, so Bob to the west and south shows ahead-left.
    assertEquals("Runner: ↖", bar("move Alice world 0 64 0 90", "move Bob world -100 64 100"));
  }

  @Test
  void acrossDimensionsTheHunterSeesTheRunnersPortals() {
    roles();
    assertEquals("Tracking: no portal seen yet", bar("move Bob world_nether 0 64 0"));
    // Bob's portal is at x 100; Alice at 0 0 faces south (yaw 0), where east is to her left.
    assertEquals("Nether portal: ←",
        bar("move Bob world 100 64 0", "portal Bob world_nether 0 64 50"));
    assertEquals("Tracking: no portal seen yet", bar("portal Alice world_the_end 0 60 0"));
    // Bob leaves the End at z -30, behind Alice, who arrived at 0 60 0 facing south.
    assertEquals("End exit: ↓", bar("portal Bob world 100 64 0", "move Bob world 0 64 200",
        "portal Bob world_the_end 0 60 -30", "portal Bob world 0 64 200"));
    // Bob left the Nether at 0 64 50, ahead of Alice facing south.
    assertEquals("Nether portal (out): ↑", bar("move Alice world_nether 0 64 0"));
    assertEquals("End portal: ↑", bar("move Alice world 0 64 0", "move Bob world_the_end 0 60 0"));
    // Setting the speedrunner again forgets the recorded portals.
    assertEquals("Tracking: no portal seen yet", bar("speedrunner set Bob"));
  }

  @Test
  void witherSkeletonsSometimesDropAPearlOtherMobsNever() {
    String deaths = run("kill WITHER_SKELETON\n".repeat(500).split("\n"));
    long pearls = deaths.lines().filter(line -> line.contains("ENDER_PEARL")).count();
    assertTrue(pearls > 125 && pearls < 275, pearls + " pearls in 500");
    assertEquals("ZOMBIE died, drops: []\n".repeat(99),
        run("kill ZOMBIE\n".repeat(99).split("\n")));
  }

  @Test
  void restartRestoresRolesAndPortalsOfLoadedWorlds() throws Exception {
    roles();
    run("move Bob world 100 64 0", "portal Bob world_nether 0 64 50");
    Path config = plugins.resolve("ManhuntReworked/config.yml");
    // Renaming world_nether to a world the server lacks means the Nether-side entries can't be
    // restored after the restart.
    Files.writeString(config, Files.readString(config).replace("world_nether", "unloaded"));
    start();
    run("join Alice", "join Bob");
    assertEquals("Nether portal: ←", bar("move Bob world_nether 0 64 0"));
    assertEquals("Tracking: no portal seen yet",
        bar("move Alice world_nether 0 64 0", "move Bob world 0 64 0"));
  }
}
