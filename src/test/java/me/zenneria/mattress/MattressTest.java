package me.zenneria.mattress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Loads the plug-in from plugin.yml in the stand-in server, as a run does, and plays its jobs. */
public class MattressTest {
    private static final File DATA = new File("plugins/Mattress");
    /**
     * Holds one protection per line as owner,world,x,y,z, the form the tests both seed and read
     * back.
     */
    private static final File SAVED = new File(DATA, "Protections");

    /**
     * Kept so Restore can put standard output back after each test.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @Before
    public void Clear() throws Exception {
        // Deletes the files directly inside the folder, so every test starts with no config.yml
        // and no Protections file, and the default config is copied again on Enable.
        if (DATA.exists()) {
            for (File file : DATA.listFiles()) {
                file.delete();
            }
        }
        DATA.mkdirs();
        // Autoflush makes each println reach the buffer at once, so Said sees it straight after
        // the event.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void Restore() {
        System.setOut(stdout);
    }

    /**
     * Writes the file only when lines are given, so a bare Enable keeps whatever the previous
     * server wrote; each call builds a new server, and its loadPlugin also runs onEnable.
     */
    private void Enable(String... saved) throws Exception {
        if (saved.length > 0) {
            Files.write(SAVED.toPath(), Arrays.asList(saved));
        }
        server = new Server();
        // target/classes must hold the compiled plug-in along with its plugin.yml and config.yml.
        server.loadPlugin(new File("target/classes"));
    }

    private String Said() {
        String said = out.toString();
        out.reset();
        return said;
    }

    private List<String> Saved() throws Exception {
        return Files.readAllLines(SAVED.toPath());
    }

    /**
     * The join event fires inside server.join, before setOp and Move, so join handlers see a
     * non-op standing at 0,64,0 in world.
     */
    private Player Join(String name, double x, boolean op) {
        Player player = server.join(name);
        player.setOp(op);
        Move(player, x);
        return player;
    }

    private void Move(Player player, double x) {
        // Height is always 64 and z is 0, so distances in these tests come from x alone.
        player.teleport(new Location(server.getWorld("world"), x, 64, 0));
    }

    private void Nether(Player player, double x) {
        player.teleport(new Location(server.getWorld("world_nether"), x, 64, 0));
    }

    /** A block in the player's world. */
    private Block At(Player player, Material type, int x, int z, int data) {
        return new Block(type, player.getLocation().getWorld(), x, 64, z, (byte) data);
    }

    private boolean Place(Player player, Material type, int x) {
        // Placed blocks always sit at z 0 with data 0.
        return Fire(new BlockPlaceEvent(At(player, type, x, 0, 0), player));
    }

    private boolean Break(Player player, Material type, int x, int z, int data) {
        return Fire(new BlockBreakEvent(At(player, type, x, z, data), player));
    }

    private boolean Click(Player player, Action action, Material type, int x) {
        // A null type gives a click with no block, as on air.
        return Fire(new PlayerInteractEvent(player, action, type == null ? null : At(player, type, x, 0, 0)));
    }

    /** True when the event was cancelled. */
    private boolean Fire(Cancellable event) {
        // callEvent hands back the same event after every handler has run, so this reads the final
        // state.
        return server.getPluginManager().callEvent(event).isCancelled();
    }

    @Test
    public void enableCopiesConfigAndLoadsSavedProtectionsSkippingBadLines() throws Exception {
        // Only bob and dave should load: the second line has one field, carol's x is not a number,
        // and mars is not one of the server's two worlds, hence 2 areas.
        Enable("bob,world,100,64,0", "not a protection", "carol,world,x,64,0", "dave,world,300,64,0", "erin,mars,0,64,0");
        assertTrue(new File(DATA, "config.yml").exists());
        Player alice = Join("alice", 0, true);
        server.dispatchCommand(alice, "protections");
        assertTrue(Said().contains("There are 2 protected areas on this server"));
        // alice is an op and no area is near 0, so her bed claim goes through.
        assertFalse(Place(alice, Material.BED_BLOCK, 0));
        assertTrue(Said().contains("This area is now protected for a distance of 20 blocks"));
    }

    @Test
    public void everyChangeAndDisableRewritesTheFileWithBlockCoordinates() throws Exception {
        // The fractions come back floored: 10.7 gives 10, 64.2 gives 64 and -3.5 gives -4, not the
        // -3 a plain cast would give.
        Enable("carol,world,10.7,64.2,-3.5");
        Player alice = Join("alice", 100, false);
        Place(alice, Material.BED_BLOCK, 100);
        // The new claim is appended after the loaded one.
        assertEquals(Arrays.asList("carol,world,10,64,-4", "alice,world,100,64,0"), Saved());
        Break(alice, Material.BED_BLOCK, 100, 0, 0);
        assertEquals(Arrays.asList("carol,world,10,64,-4"), Saved());
        // Deleting the file before stop shows that disabling writes it anew.
        SAVED.delete();
        server.stop();
        assertEquals(Arrays.asList("carol,world,10,64,-4"), Saved());
    }

    @Test
    public void bedClaimsAreaOutsideOthersDeadZoneUpToTheLimit() throws Exception {
        Enable();
        Player alice = Join("alice", 0, false);
        Player bob = Join("bob", 30, false);
        assertFalse(Place(alice, Material.BED_BLOCK, 0));
        // bob's bed 30 blocks from alice's is refused, but his bed at 41 below is allowed, so the
        // no-claim distance lies above 30 and at most 41.
        assertTrue(Place(bob, Material.BED_BLOCK, 30));
        assertTrue(Said().contains("You are too close to another player's protected area"));
        // Stone at 41 is more than 20 blocks from alice's bed at 0, so it falls outside her area.
        assertFalse(Place(bob, Material.STONE, 41));
        Move(bob, 41);
        assertFalse(Place(bob, Material.BED_BLOCK, 41));
        Move(bob, 200);
        assertFalse(Place(bob, Material.BED_BLOCK, 200));
        Move(bob, 300);
        // A third bed is refused; the file holds alice's one claim and bob's two, matching the "1
        // out of 2" limit the protection command test shows.
        assertTrue(Place(bob, Material.BED_BLOCK, 300));
        assertTrue(Said().contains("You have the maximum number of protected areas"));
        assertEquals(3, Saved().size());
    }

    @Test
    public void othersAreStoppedInsideTheRadiusOwnerAndOpsAreNot() throws Exception {
        Enable("alice,world,0,64,0", "alice,world_nether,500,64,0");
        Player alice = Join("alice", 0, false);
        Player bob = Join("bob", 10, false);
        Player carol = Join("carol", 10, true);
        // bob stands 5 blocks from alice's nether area at 500, so areas are matched within the
        // player's own world.
        Nether(bob, 505);
        assertTrue(Place(bob, Material.STONE, 505));
        Move(bob, 10);
        // Stone at x 20 is cancelled and stone at 21 below is not, so a block exactly 20 blocks
        // away is still inside.
        assertTrue(Place(bob, Material.STONE, 20));
        assertTrue(Break(bob, Material.STONE, 20, 0, 0));
        assertTrue(Said().contains("This area is protected by another player"));
        assertFalse(Place(bob, Material.STONE, 21));
        // The owner places and breaks freely in her own area.
        assertFalse(Place(alice, Material.STONE, 10));
        assertFalse(Break(alice, Material.STONE, 10, 0, 0));
        // An op is let through but warned each time.
        assertFalse(Place(carol, Material.STONE, 10));
        assertTrue(Said().contains("Op Warning : Protected Area"));
        assertFalse(Break(carol, Material.STONE, 10, 0, 0));
        assertTrue(Said().contains("Op Warning : Protected Area"));
        // No event here changes the file, which still holds alice's two areas.
        assertEquals(2, Saved().size());
    }

    @Test
    public void breakingOwnBedThroughEitherHalfReleasesIt() throws Exception {
        Enable();
        Player alice = Join("alice", 10, false);
        // Each row is where the head half lies from a foot at 10,0, for the facing in the data's
        // low two bits; with the 0x8 head flag, facing 1 breaks the block at 9,0 with data 9.
        int[][] heads = {{10, 1}, {9, 0}, {10, -1}, {11, 0}};
        for (int facing = 0; facing < 4; facing++) {
            Place(alice, Material.BED_BLOCK, 10);
            // Breaking stone at the bed's spot does not release the claim; only a bed block does.
            Break(alice, Material.STONE, 10, 0, 0);
            assertEquals(1, Saved().size());
            assertFalse(Break(alice, Material.BED_BLOCK, heads[facing][0], heads[facing][1], 0x8 | facing));
            assertTrue(Said().contains("Area no longer protected"));
            assertEquals(0, Saved().size());
        }
        // Breaking the foot itself, data 2 without the head flag, releases the claim too.
        Place(alice, Material.BED_BLOCK, 10);
        Break(alice, Material.BED_BLOCK, 10, 0, 2);
        assertEquals(0, Saved().size());
    }

    @Test
    public void othersCanOnlyEatWhenHungryAndReadInsideProtection() throws Exception {
        Enable("alice,world,0,64,0");
        Player bob = Join("bob", 5, false);
        // bob's right-click on stone 5 blocks from alice's bed is cancelled; at 30 blocks it is
        // not.
        assertTrue(Click(bob, Action.RIGHT_CLICK_BLOCK, Material.STONE, 5));
        assertFalse(Click(bob, Action.RIGHT_CLICK_BLOCK, Material.STONE, 30));
        bob.setItemInHand(new ItemStack(Material.BREAD));
        // Eating is allowed at food level 19 and cancelled at the full 20.
        bob.setFoodLevel(19);
        assertFalse(Click(bob, Action.RIGHT_CLICK_AIR, null, 0));
        bob.setFoodLevel(20);
        assertTrue(Click(bob, Action.RIGHT_CLICK_AIR, null, 0));
        // Right-clicking with a book is allowed inside the area; a left-click with it is not.
        bob.setItemInHand(new ItemStack(Material.BOOK));
        assertFalse(Click(bob, Action.RIGHT_CLICK_BLOCK, Material.STONE, 5));
        assertTrue(Click(bob, Action.LEFT_CLICK_BLOCK, Material.STONE, 5));
    }

    @Test
    public void adminProtectionBindsOpsButLetsSwitchesBeUsed() throws Exception {
        // Areas owned by -admin-, one per world, bind ops too, as carol's two cancelled placements
        // show.
        Enable("-admin-,world,0,64,0", "-admin-,world_nether,500,64,0");
        Player carol = Join("carol", 5, true);
        Player bob = Join("bob", 5, false);
        Nether(carol, 505);
        assertTrue(Place(carol, Material.STONE, 505));
        Move(carol, 5);
        assertTrue(Place(carol, Material.STONE, 5));
        assertTrue(Break(carol, Material.STONE, 5, 0, 0));
        assertTrue(Click(carol, Action.RIGHT_CLICK_BLOCK, Material.STONE, 5));
        assertTrue(Said().contains("Protected by admin"));
        // With the default config, a lever and a stone plate work for bob, while a left-click on
        // the lever is refused.
        assertFalse(Click(bob, Action.RIGHT_CLICK_BLOCK, Material.LEVER, 5));
        assertFalse(Click(bob, Action.PHYSICAL, Material.STONE_PLATE, 5));
        assertTrue(Click(bob, Action.LEFT_CLICK_BLOCK, Material.LEVER, 5));
        assertTrue(Said().contains("[bob] \u00A76Protected by admin"));

        // stop writes the protections, and Enable with no lines keeps that file; the edited
        // config.yml survives because it already exists, so only the switch setting changes.
        server.stop();
        File config = new File(DATA, "config.yml");
        Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()))
                .replace("ALLOW_SWITCH_INTERACTION_IN_ADMIN_PROTECTION: true", "ALLOW_SWITCH_INTERACTION_IN_ADMIN_PROTECTION: false").getBytes());
        Enable();
        bob = Join("bob", 5, false);
        // With the setting false, both switch uses are now cancelled.
        assertTrue(Click(bob, Action.RIGHT_CLICK_BLOCK, Material.LEVER, 5));
        assertTrue(Click(bob, Action.PHYSICAL, Material.STONE_PLATE, 5));
    }

    @Test
    public void playerNamedAdminIsKicked() throws Exception {
        Enable();
        server.join("-Admin-");
        server.join("alice");
        assertNull(server.getPlayer("-Admin-"));
        assertEquals("-Admin- was kicked: Your player name is not compatable with the mattress plugin", Said().trim());
    }

    @Test
    public void protectionCommandTellsWhereThePlayerStands() throws Exception {
        Enable();
        Player alice = Join("alice", 0, false);
        Player bob = Join("bob", 10, false);
        server.dispatchCommand(alice, "protection");
        String said = Said();
        // Passing said as the assertion message shows the output when the check fails.
        assertTrue(said, said.contains("You have no protected areas defined") && said.contains("There are no protected areas on this server"));
        Place(alice, Material.BED_BLOCK, 0);
        Said();
        // Each row gives a player, the x to move to, the expected line about their own areas and
        // the one about where they stand; an empty string always matches, since contains("") is
        // true.
        String[][] answers = {
            {"alice", "0", "You have used 1 out of 2 protected areas", "You are in your own protected area"},
            {"bob", "10", "You have no protected areas defined", "You are in a protected area belonging to alice"},
            {"bob", "30", "", "You are close to a protected aread belonging to alice"},
            {"alice", "30", "", "You are close to your own protected area"},
            {"bob", "100", "", "The closest protected area belongs to alice"}};
        // Going from x 10 inside, to 30 close, to 100 nearest only shows that the area reaches 20
        // blocks and the close range ends past 30 but before 100.
        for (String[] answer : answers) {
            Player player = answer[0].equals("alice") ? alice : bob;
            Move(player, Double.parseDouble(answer[1]));
            server.dispatchCommand(player, "protection");
            said = Said();
            assertTrue(said, said.contains(answer[2]) && said.contains(answer[3]));
        }
        // bob, at nether 300, is reported inside alice's nether claim, not her area in world.
        Nether(alice, 300);
        Place(alice, Material.BED_BLOCK, 300);
        Nether(bob, 300);
        server.dispatchCommand(bob, "protection");
        assertTrue(Said().contains("You are in a protected area belonging to alice"));
    }

    @Test
    public void protectionsCommandSearchesForOpsOnly() throws Exception {
        Enable("ann,world,0,64,0", "Bob,world,100,64,0", "al1,world,200,64,0", "al2,world,300,64,0",
                "al3,world,400,64,0", "al4,world,500,64,0", "al5,world,600,64,0");
        Player op = Join("op", 0, true);
        server.dispatchCommand(op, "protections");
        String said = Said();
        assertTrue(said.contains("There are 7 protected areas on this server"));
        // Only the first five areas in file order are listed (ann, Bob, al1, al2 and al3), so al2
        // shows and al4 does not.
        assertTrue(said.contains("al2,world,300,64,0") && !said.contains("al4"));
        assertTrue(said.contains("Only displaying the first 5 matches."));
        // bO finds Bob, so the search ignores case, and ann is left out.
        server.dispatchCommand(op, "protections bO");
        said = Said();
        assertTrue(said.contains("Bob,world,100,64,0") && !said.contains("ann"));
        server.dispatchCommand(op, "protections zed");
        assertTrue(Said().contains("There are no protected areas that match your search"));
        // Two arguments make the command fail; PluginCommand then sends the usage line from
        // plugin.yml.
        server.dispatchCommand(op, "protections a b");
        assertEquals("[op] Invalid use of protections command\n[op] /protections [player]", Said().trim());
        server.dispatchCommand(Join("dave", 0, false), "protections");
        assertEquals("[dave] You don't have permission to use this command\n[dave] /protections [player]", Said().trim());

        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("Mattress").addHandler(handler);
        // This sender fails the test on any message, so the refusal must go to the log instead;
        // the logger is the plug-in's, found by its name.
        server.dispatchCommand(message -> fail(message), "protections");
        Logger.getLogger("Mattress").removeHandler(handler);
        assertEquals(Arrays.asList("The command 'protections' is a player command."), logged);
    }
}
