package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.AccountTest.cursorTo;
import static unnamed.AccountTest.submit;
import static unnamed.StartTest.OK;
import static unnamed.StartTest.key;
import static unnamed.StartTest.pickMenuItem;
import static unnamed.StartTest.waitForState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.StandInServer;

/**
 * The world jobs from the game's start against the stand-in: a new account and character enter
 * the stand-in's map, walk, tap to walk, pick targets, and keep the link until the server stops.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

    static StandInServer server;

    /** Registers, logs in, picks the server and creates a character, as AccountTest does step by step. */
    @BeforeClass
    public static void startWithACharacter() throws Exception {
        server = AccountTest.startAtMainMenu();
        pickMenuItem(0, 1);
        waitForState(4, 2);
        cursorTo(5);
        key(OK);
        waitForState(9, 2);
        key(OK);
        submit("walker1", "secret1", "secret1");
        AccountTest.waitForDialog(22);
        key(OK);
        waitForState(3, 5);
        key(OK);
        waitForState(10, 5);
        key(OK);
        waitForState(11, 2);
        key(OK);
        submit("Walker");
        key(OK);
        key(OK);
        waitForState(10, 5);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /** The other jobs' test classes: a new character in the world first, the stand-in stopped last. */
    public static class InWorld {
        @BeforeClass
        public static void enterTheWorld() throws Exception {
            startWithACharacter();
            new WorldTest().a_enterTheWorld();
        }

        @AfterClass
        public static void stopTheServer() throws Exception {
            server.close();
        }

        /** GameScreen is up as the screen with this id. */
        static Condition screen(final int id) {
            return new Condition() {
                public boolean holds() {
                    return ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == id;
                }
            };
        }

        /** OK on the row opens its popup; the item with this label is picked with Down and OK. */
        static void pick(String label) throws Exception {
            key(OK);
            waitFor("the popup", new Condition() {
                public boolean holds() {
                    return ChatManager.getInstance().dialogScreen == ItemMenu.getInstance();
                }
            }, 5);
            String[] items = (String[]) StartTest.field(ItemMenu.getInstance(), "items");
            for (int i = 0; !items[i].endsWith(label); i++) {
                key(StartTest.DOWN);
            }
            key(OK);
        }
    }

    /** Taps the main menu's button (a first tap drops a target; another menu is closed first) until the main menu is up. */
    static void mainMenu() throws Exception {
        for (int i = 0; i < 3 && !(ChatManager.getInstance().menuScreen == MenuScreen.getInstance() && MenuScreen.getInstance().screenType == 0); i++) {
            for (int j = 0; j < 3 && ChatManager.getInstance().menuScreen != null; j++) {
                key(StartTest.BACK);
            }
            StartTest.access.pointerPressed(GameController.getInstance().cameraX, GameController.getInstance().cameraY);
            StartTest.frames(2);
            StartTest.access.pointerReleased(GameController.getInstance().cameraX, GameController.getInstance().cameraY);
            StartTest.frames(4);
        }
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return ChatManager.getInstance().menuScreen == MenuScreen.getInstance() && MenuScreen.getInstance().screenType == 0;
            }
        }, 5);
    }

    static void waitFor(String what, Condition condition, int seconds) throws Exception {
        boolean held = condition.holds();
        for (int i = 0; i < seconds * 50 && !held; i++) {
            Thread.sleep(20);
            held = condition.holds();
        }
        assertTrue(what, held);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** OK on the character: 620 → 10753 → the map (10754) → 1042 and 1029; the loading screen gives way to the world. */
    @Test
    public void a_enterTheWorld() throws Exception {
        key(OK);
        waitFor("the player", new Condition() {
            public boolean holds() {
                return PlayerUnit.active != null && PlayerUnit.active.name != null;
            }
        }, 10);
        assertEquals("Walker", PlayerUnit.active.name);
        waitFor("the world screen", new Condition() {
            public boolean holds() {
                return ChatManager.getInstance().chatScreen == null && GameController.getInstance() != null
                    && ChatManager.getInstance().mainScreen == GameController.getInstance();
            }
        }, 10);
        assertEquals(0, Settings.lastSlot);
        assertFalse(ChatManager.getInstance().mainHidden);
        assertFalse(StartTest.paintFails());
    }

    /** Holding Right walks the player east, one tile a step, until the stand-in's wall (column 12) stops him. */
    @Test
    public void b_walkWithTheDirectionKeysUntilAWall() throws Exception {
        final int row = PlayerUnit.active.tileY;
        assertEquals(8, PlayerUnit.active.tileX);
        StartTest.access.keyPressed(StartTest.RIGHT);
        waitFor("the wall", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.tileX == 11;
            }
        }, 10);
        Thread.sleep(1000);
        StartTest.access.keyReleased(StartTest.RIGHT);
        assertEquals(11, PlayerUnit.active.tileX);
        assertEquals(row, PlayerUnit.active.tileY);
    }

    /** A tap on a tile behind the wall walks there by PathFinder's route, round the wall's end. */
    @Test
    public void c_tapToWalkAroundTheWall() throws Exception {
        final int row = PlayerUnit.active.tileY;
        tap(14, row);
        waitFor("the tapped tile", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.tileX == 14 && PlayerUnit.active.tileY == row;
            }
        }, 20);
    }

    /** The tap's marker stands on the tapped tile. */
    @Test
    public void ca_theTapMarkerIsOnTheTappedTile() throws Exception {
        assertEquals(14, ((Byte) StartTest.field(GameController.getInstance(), "tapTileX")).byteValue());
        assertEquals(PlayerUnit.active.tileY, ((Byte) StartTest.field(GameController.getInstance(), "tapTileY")).byteValue());
    }

    /** The minimap (the map's width / 16 px) stands in the top right corner: at its right edge the map's east wall shows. */
    @Test
    public void cb_theMinimapShowsTheEastWall() throws Exception {
        Image image = StartTest.painted();
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, GameData.viewWidth - 2, 12, 1, 1);
        assertEquals(7175012, pixel[0] & 0xffffff);
    }

    /** A tap on the tile at column col, row row of the map in view. */
    static void tap(int col, int row) throws Exception {
        int x = col * 16 + 8 - GameState.getInstance().scrollX;
        int y = row * 16 + 8 - GameState.getInstance().scrollY;
        StartTest.access.pointerPressed(x, y);
        StartTest.frames(2);
        StartTest.access.pointerReleased(x, y);
    }

    /** A tap on the tile at column col, row row, and the walk there. */
    static void walkTo(final int col, final int row) throws Exception {
        tap(col, row);
        waitFor("the tile " + col + ", " + row, new Condition() {
            public boolean holds() {
                return PlayerUnit.active.tileX == col && PlayerUnit.active.tileY == row;
            }
        }, 20);
    }

    /** * picks the nearest unit in view as the target; pressed again, the next one. */
    @Test
    public void d_selectAndCycleTargets() throws Exception {
        key(StartTest.STAR);
        waitFor("a target", new Condition() {
            public boolean holds() {
                return GameState.getInstance().battleMenu != null || GameState.getInstance().itemMenu != null;
            }
        }, 3);
        final Object first = GameState.getInstance().battleMenu != null ? (Object) GameState.getInstance().battleMenu : GameState.getInstance().itemMenu;
        key(StartTest.STAR);
        waitFor("the next target", new Condition() {
            public boolean holds() {
                Object now = GameState.getInstance().battleMenu != null ? (Object) GameState.getInstance().battleMenu : GameState.getInstance().itemMenu;
                return now != null && now != first;
            }
        }, 3);
    }

    /**
     * A tap on the merchant picks him; right soft walks into reach and talks (11521): his dialog
     * (11522) lists two choices; Down and left soft take the second, whose page the stand-in
     * writes; right soft goes back a page, then closes the dialog; right soft talks again. From
     * the spawn, where the merchant is in view, and back there.
     */
    @Test
    public void da_talkToAnNpc() throws Exception {
        walkTo(8, 10);
        tap(5, 7);
        waitFor("the merchant", new Condition() {
            public boolean holds() {
                return GameState.getInstance().itemMenu != null && GameState.getInstance().itemMenu.roleId == 100;
            }
        }, 3);
        key(StartTest.BACK);
        waitFor("his choices", choices, 10);
        assertEquals("H\u1ecfi \u0111\u01b0\u1eddng", GameScreen.getInstance().itemNames[1]);
        assertFalse(StartTest.paintFails());
        key(StartTest.DOWN);
        key(OK);
        waitFor("the page of the second", new Condition() {
            public boolean holds() {
                return GameState.getInstance().listA != null && GameState.getInstance().listA.size() == 2;
            }
        }, 5);
        assertEquals("C\u1ed5ng \u1edf c\u1ed9t 3, h\u00e0ng 10.", ((LevelData) GameState.getInstance().listA.lastElement()).title);
        key(StartTest.BACK);
        waitFor("his choices again", choices, 3);
        key(StartTest.BACK);
        waitFor("the world", world, 3);
        key(StartTest.BACK);
        waitFor("a new talk", choices, 5);
        key(StartTest.BACK);
        waitFor("the world again", world, 3);
        walkTo(8, 10);
    }

    static final Condition choices = new Condition() {
        public boolean holds() {
            return ChatManager.getInstance().overlayScreen != null && GameState.getInstance().listA != null
                && GameState.getInstance().listA.size() == 1 && GameScreen.getInstance().itemNames != null;
        }
    };

    static final Condition world = new Condition() {
        public boolean holds() {
            return ChatManager.getInstance().overlayScreen == null && GameController.getInstance().active;
        }
    };

    /** The dialog box is up with a dialog of this type. */
    static Condition box(final int type) {
        return new Condition() {
            public boolean holds() {
                return DialogManager.getInstance() == ChatManager.getInstance().battleScreen && DialogManager.getInstance().dialogType == type;
            }
        };
    }

    static final Condition noBox = new Condition() {
        public boolean holds() {
            return ChatManager.getInstance().battleScreen == null;
        }
    };

    /** The merchant's third choice asks (7461) whether his place is the respawn point (Dlg 16); OK sets it (7461), and a revive (f) comes back there. */
    @Test
    public void db_setTheRespawnPoint() throws Exception {
        tap(5, 7);
        waitFor("his choices", choices, 10);
        key(StartTest.DOWN);
        key(StartTest.DOWN);
        key(OK);
        waitFor("the question", box(16), 5);
        String text = "";
        String[] lines = (String[]) StartTest.field(StartTest.field(DialogManager.getInstance(), "panel"), "lines");
        for (int i = 0; i < lines.length; i++) {
            text += lines[i] + " ";
        }
        assertTrue(text, text.indexOf("\u201c" + GameMap.instance.status + "\u201d") >= 0);
        respawn = new int[] {PlayerUnit.active.tileX, PlayerUnit.active.tileY};
        key(OK);
        waitFor("his choices again", choices, 3);
        key(StartTest.BACK);
        waitFor("the world", world, 3);
        walkTo(8, 10);
    }

    static int[] respawn;

    /** Right soft on a monster target attacks it (7169): the stand-in's hit takes its HP down (7186); the swing comes again (1029's swing time) until it dies. */
    @Test
    public void e_attackTheTarget() throws Exception {
        final Monster monster = (Monster) target(Monster.class);
        assertEquals(50, monster.hp);
        key(StartTest.BACK);
        waitFor("the hit", new Condition() {
            public boolean holds() {
                return monster.hp == 25;
            }
        }, 3);
        waitFor("the next swing", new Condition() {
            public boolean holds() {
                return monster.hp == 0;
            }
        }, 3);
    }

    /**
     * The monster that was hit strikes back until the player dies (7185): the revive question
     * (Dlg 6) shows; OK sends 1027 and the map comes again (10754) with the player on its respawn
     * point at full HP.
     */
    @Test
    public void f_dieAndRevive() throws Exception {
        // back among the other monsters
        tap(8, 10);
        waitFor("the spawn", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.tileX == 8 && PlayerUnit.active.tileY == 10;
            }
        }, 10);
        killedByAMonster();
        assertEquals(0, PlayerUnit.active.hp);
        key(OK);
        waitFor("the respawn point at full HP", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.tileX == respawn[0] && PlayerUnit.active.tileY == respawn[1] && PlayerUnit.active.hp == 100
                    && ChatManager.getInstance().chatScreen == null;
            }
        }, 10);
    }

    /** A monster hit once, then another target: it strikes until the player dies and the revive question (Dlg 6) shows. */
    static void killedByAMonster() throws Exception {
        final Monster monster = (Monster) target(Monster.class);
        key(StartTest.BACK);
        waitFor("the hit", new Condition() {
            public boolean holds() {
                return monster.hp == 25;
            }
        }, 3);
        // another target stops the swings; the monster goes on striking
        key(StartTest.STAR);
        waitFor("the revive question", box(6), 15);
    }

    /** A tap on map 1's herb bush (11543) picks it; right soft gathers it (7434): it closes (11541) and a potion is offered for a roll (7446) that runs out unanswered. */
    @Test
    public void fa_gatherAResourceNode() throws Exception {
        final Building bush = (Building) GameState.getInstance().guildMap.get(new Integer(400));
        tap(6, 9);
        waitFor("the bush as the target", new Condition() {
            public boolean holds() {
                return GameState.getInstance().petMenu == bush;
            }
        }, 3);
        key(StartTest.BACK);
        waitFor("the offer", offer, 5);
        assertFalse(bush.active);
        waitFor("its end", noBox, 8);
        assertNull(GameState.getInstance().itemsVec);
    }

    /** A tap on map 1's gate (10765) picks it; right soft shows it under its name, left soft uses it (11537): map 1 comes again, the hero beside the dungeon's portal. */
    @Test
    public void faa_useAGate() throws Exception {
        final Building gate = (Building) GameState.getInstance().guildMap.get(new Integer(500));
        tap(10, 11);
        waitFor("the gate as the target", new Condition() {
            public boolean holds() {
                return GameState.getInstance().petMenu == gate;
            }
        }, 3);
        key(StartTest.BACK);
        waitFor("the gate's screen, under its name", new Condition() {
            public boolean holds() {
                return ChatManager.getInstance().overlayScreen != null && gate.name.equals(GameScreen.getInstance().title3);
            }
        }, 3);
        key(OK);
        waitFor("the tile beside the dungeon's portal", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.tileX == 6 && PlayerUnit.active.tileY == 12 && ChatManager.getInstance().chatScreen == null;
            }
        }, 10);
    }

    /** A tap on map 1's chest (10766) picks it; right soft opens it (11525): it opens (11540) and its potion is in the bag's potions' tab. */
    @Test
    public void fab_openAChest() throws Exception {
        final Bag chest = (Bag) GameState.getInstance().friendMap.get(new Integer(450));
        walkTo(8, 10);
        tap(3, 8);
        waitFor("the chest as the target", new Condition() {
            public boolean holds() {
                return GameState.getInstance().skillMenu == chest;
            }
        }, 3);
        key(StartTest.BACK);
        waitFor("the chest opened", new Condition() {
            public boolean holds() {
                return chest.animIndex == 3 || chest.animIndex == -1;
            }
        }, 10);
        BagTest.openTheBag();
        for (int i = 0; i < 3; i++) {
            key(StartTest.RIGHT);
        }
        waitFor("its potion in the bag", BagTest.potions(4), 5);
        MailTest.closeTo(world);
    }

    /**
     * Onto map 1's second portal: Dlg 1, then 10754 is answered with the dungeon's question (10499,
     * Dlg -20); right soft, hard (10498), brings the dungeon (10754) and its monsters at twice the HP.
     */
    @Test
    public void fb_enterADungeonInAChosenMode() throws Exception {
        tap(5, 12);
        AccountTest.waitForDialog(1);
        key(OK);
        AccountTest.waitForDialog(-20);
        key(StartTest.BACK);
        waitFor("the dungeon's monsters", new Condition() {
            public boolean holds() {
                return GameMap.instance.tileCount == 3 && GameState.getInstance().monsters.size() == 3
                    && ((Monster) GameState.getInstance().monsters.elements().nextElement()).hp == 100;
            }
        }, 10);
    }

    /** In the dungeon the field summons the hero back (11572, Dlg -8); OK goes (10498): map 1 comes, at its spawn. */
    @Test
    public void fc_answerASummon() throws Exception {
        AccountTest.waitForDialog(-8);
        key(OK);
        waitFor("map 1's spawn", new Condition() {
            public boolean holds() {
                return GameMap.instance.tileCount == 1 && PlayerUnit.active.tileX == 8 && PlayerUnit.active.tileY == 10
                    && ChatManager.getInstance().chatScreen == null;
            }
        }, 10);
    }

    /**
     * Killed again, the revive question's right soft ("Ph\u1ee5c Sinh") sends 630 from the world:
     * the stand-in has him leave it (1041), the character list comes, and OK enters him where he
     * fell, at full HP.
     */
    @Test
    public void fd_resurrectWhereHeFell() throws Exception {
        killedByAMonster();
        int col = PlayerUnit.active.tileX, row = PlayerUnit.active.tileY;
        key(StartTest.BACK);
        SettingsTest.backInTheWorld();
        assertEquals(100, PlayerUnit.active.hp);
        assertEquals(col, PlayerUnit.active.tileX);
        assertEquals(row, PlayerUnit.active.tileY);
        // back to the spawn, where the next jobs start
        if (ChatManager.getInstance().menuScreen != null) {
            key(StartTest.BACK);
        }
        walkTo(8, 10);
    }

    /** Onto the portal tile: Dlg 1 asks; OK plays the transfer and sends 10754; the other map comes (10754). */
    @Test
    public void g_walkThroughAPortal() throws Exception {
        tap(3, 10);
        AccountTest.waitForDialog(1);
        key(OK);
        waitFor("the other map", new Condition() {
            public boolean holds() {
                return GameMap.instance.tileCount == 2 && PlayerUnit.active.tileX == 8 && ChatManager.getInstance().chatScreen == null;
            }
        }, 10);
    }

    /** The target that * picks first that is an instance of kind (a monster, a living one), pressing * until it comes. */
    static Object target(Class kind) throws Exception {
        for (int i = 0; i < 8; i++) {
            Object now = GameState.getInstance().battleMenu != null ? (Object) GameState.getInstance().battleMenu : GameState.getInstance().skillMenu;
            if (kind.isInstance(now) && !(now instanceof Monster && ((Monster) now).hp == 0)) {
                return now;
            }
            key(StartTest.STAR);
        }
        return null;
    }

    /** A potion offered for a roll (Dlg 8, 7446), one row. */
    static final Condition offer = new Condition() {
        public boolean holds() throws Exception {
            return box(8).holds() && GameState.getInstance().itemsVec != null && GameState.getInstance().itemsVec.size() == 1;
        }
    };

    /** A monster killed drops a bag (7435); right soft on it picks it up (11524): it goes (7447) and the item is offered (7446); left soft, OK rolls for it (7446). */
    @Test
    public void h_pickUpLoot() throws Exception {
        target(Monster.class);
        key(StartTest.BACK);
        waitFor("the drop", new Condition() {
            public boolean holds() {
                return GameState.getInstance().friendMap != null && !GameState.getInstance().friendMap.isEmpty();
            }
        }, 5);
        final Bag bag = (Bag) target(Bag.class);
        assertNotNull(bag);
        key(StartTest.BACK);
        waitFor("the offer", offer, 10);
        assertFalse(bag.active);
        key(OK);
        waitFor("the roll's choices", new Condition() {
            public boolean holds() {
                return ChatManager.getInstance().dialogScreen == ItemMenu.getInstance();
            }
        }, 3);
        key(OK);
        waitFor("the roll", noBox, 3);
        assertNull(GameState.getInstance().itemsVec);
        waitFor("its answer", new Condition() {
            public boolean holds() {
                return !ChatManager.getInstance().overlayVisible;
            }
        }, 3);
    }

    /** Key 3, the bar's skill, on a monster target (3585): its strike takes 40 HP (7186) and its wait starts, so at once again it only says so. */
    @Test
    public void i_castASkillFromTheBar() throws Exception {
        final Monster monster = (Monster) target(Monster.class);
        assertEquals(50, monster.hp);
        key(StartTest.THREE);
        waitFor("the strike", new Condition() {
            public boolean holds() {
                return monster.hp == 10;
            }
        }, 3);
        Skill skill = (Skill) GameState.getInstance().skills.elementAt(GameState.getInstance().guildGrid[2][3]);
        assertTrue(skill.cooldown > 0);
        key(StartTest.THREE);
        Thread.sleep(500);
        assertEquals(10, monster.hp);
        // the swing ends it, so that it strikes no more
        key(StartTest.BACK);
        waitFor("its death", new Condition() {
            public boolean holds() {
                return monster.hp == 0;
            }
        }, 3);
    }

    /** Key 1 uses the bar's potion (7170): the stand-in heals (7186) and the slot's 5 s wait starts, so a second press sends nothing. */
    @Test
    public void j_useAnItemFromTheBar() throws Exception {
        // A monster struck by the skill (its wait over) strikes back: the player has HP to heal.
        final Monster monster = (Monster) target(Monster.class);
        Thread.sleep(3000);
        key(StartTest.THREE);
        waitFor("a wound", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.hp < 100 && monster.hp == 10;
            }
        }, 5);
        // it strikes once a second: the potion is drunk just after a strike, so that the heal shows
        final int wounded = PlayerUnit.active.hp;
        waitFor("its next strike", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.hp < wounded;
            }
        }, 3);
        final int hp = PlayerUnit.active.hp;
        key(StartTest.ONE);
        waitFor("the heal", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.hp > hp;
            }
        }, 3);
        assertTrue(GameState.getInstance().guildGrid[0][1] > 0);
        final int healed = PlayerUnit.active.hp;
        key(StartTest.ONE);
        Thread.sleep(500);
        assertTrue(PlayerUnit.active.hp <= healed);
        // the swing ends it (ten levels: 1026, full HP), so that it strikes no more
        key(StartTest.BACK);
        waitFor("its death, and the level", new Condition() {
            public boolean holds() {
                return monster.hp == 0 && PlayerUnit.active.hp == 100;
            }
        }, 3);
    }

    /** The area map open (state 1, its picture loaded), and the world map open over it. */
    static final Condition areaMap = new Condition() {
        public boolean holds() {
            return GameController.getInstance().state == 1 && GameMap.instance.mapLoaded && GameMap.instance.mainLayer != null;
        }
    }, worldMap = new Condition() {
        public boolean holds() {
            return GameController.getInstance().mapType == 2 && GameMap.instance.overlayLayer != null;
        }
    };

    /** Key 2 (the bar's map, 8) asks for the area map (10784); 10775 opens it on the player's own map's place. */
    @Test
    public void k_openTheAreaMap() throws Exception {
        key(StartTest.TWO);
        waitFor("the area map", areaMap, 3);
        assertEquals(GameMap.instance.tileCount, GameController.getInstance().anchorX2);
    }

    /**
     * OK on the area map opens its menu; 3 asks for the NPCs on the place (10784 mode 3 → 10777);
     * OK on the first row walks the player to that NPC on this map.
     */
    @Test
    public void l_findAnNpcAndWalkToIt() throws Exception {
        key(OK);
        key(StartTest.THREE);
        waitFor("the NPC list", new Condition() {
            public boolean holds() {
                return ChatManager.getInstance().overlayScreen == GameScreen.getInstance() && GameScreen.getInstance().screenId == -91
                    && GameState.getInstance().itemList.size() == 2;
            }
        }, 3);
        final Npc npc = (Npc) GameState.getInstance().npcs.get(Integer.valueOf(100));
        key(OK);
        waitFor("the NPC's tile", new Condition() {
            public boolean holds() {
                return PlayerUnit.active.tileX == npc.tileX && PlayerUnit.active.tileY == npc.tileY;
            }
        }, 10);
        assertNull("the list closed", ChatManager.getInstance().overlayScreen);
    }

    /**
     * The world map (area map, OK, 4: 10784 mode 4 → 10784) opens on the player's area, 2; Left
     * moves to area 1, and OK asks for its area map (mode 5 → 10775), on its place, map 1.
     */
    @Test
    public void m_pickAnAreaOnTheWorldMap() throws Exception {
        // the pick closed the list; the area map is still open
        key(OK);
        key(StartTest.FOUR);
        waitFor("the world map", worldMap, 3);
        assertEquals(2, GameController.getInstance().anchorX2);
        for (int i = 0; i < 12 && GameController.getInstance().anchorX2 != 1; i++) {
            key(StartTest.LEFT);
        }
        final Sprite area2 = GameMap.instance.mainLayer;
        key(OK);
        waitFor("area 1's map", new Condition() {
            public boolean holds() {
                return GameController.getInstance().mapType == 1 && GameMap.instance.cellHeight == 1 && GameMap.instance.mainLayer != area2;
            }
        }, 3);
        assertEquals(1, GameController.getInstance().anchorX2);
    }

    /**
     * A second player (a plain socket) comes to the map: 10755 shows him. He invites the player to
     * a duel (24833 → 24834, Dlg 13); left soft accepts (24833 2), 24834 schedules the duel, which
     * starts (the opponent can be struck, and is) and stops when the stand-in ends it (24834 3).
     */
    @Test
    public void n_duelAnotherPlayer() throws Exception {
        // Back closes the area map
        key(StartTest.BACK);
        Link rival = new Link(server.getPort());
        final int id = rival.character("rival1", "Rival", PlayerUnit.active.camp);
        rival.send(620, id);
        rival.await(10753);
        // from map 1's spawn 5 steps left onto the portal to map 2, where the player is
        rival.send(1031, new byte[] {3, 3, 3, 3, 3});
        rival.send(10754, (short) 2, (short) 3, (short) 10);
        rival.await(10754);
        rival.send(1042);
        waitFor("the rival", new Condition() {
            public boolean holds() {
                return GameState.getInstance().players.get(Integer.valueOf(id)) != null;
            }
        }, 5);
        final BaseUnit opponent = (BaseUnit) GameState.getInstance().players.get(Integer.valueOf(id));
        assertFalse(opponent.dirty);
        rival.send(24833, (byte) 1, PlayerUnit.active.roleId);
        AccountTest.waitForDialog(13);
        key(OK);
        assertEquals(2, rival.await(24834).readByte());
        waitFor("the duel's start", new Condition() {
            public boolean holds() {
                return opponent.dirty;
            }
        }, 10);
        // key 4 lets players be picked; right soft strikes him (7169 → 7186)
        key(StartTest.FOUR);
        final int hp = opponent.hp;
        assertSame(opponent, target(BaseUnit.class));
        key(StartTest.BACK);
        waitFor("the strike", new Condition() {
            public boolean holds() {
                return opponent.hp < hp;
            }
        }, 5);
        waitFor("the duel's end", new Condition() {
            public boolean holds() {
                return !opponent.dirty;
            }
        }, 20);
        rival.socket.close();
    }

    /** A second player's link: it writes the frames the client writes and reads the stand-in's. */
    static final class Link {
        final Socket socket;

        Link(int port) throws IOException {
            this.socket = new Socket("127.0.0.1", port);
            this.socket.setSoTimeout(10000);
        }

        /** Registers and logs in this account, and creates its character of the camp given (a woman): his id. */
        int character(String account, String name, byte camp) throws IOException {
            send(618, "null", account, "secret");
            await(783);
            send(610, account, "secret");
            await(735);
            send(619, (byte) 0, name, camp, (byte) 1, (byte) 2);
            DataInputStream created = await(753);
            created.readByte();
            return created.readInt();
        }

        /** As character, of the player's camp, then that character enters the world on map 1 (10754, 1042): his id. */
        int enter(String account, String name) throws IOException {
            int id = character(account, name, PlayerUnit.active.camp);
            send(620, id);
            await(10753);
            send(10752, (short) 1);
            await(10754);
            send(1042);
            return id;
        }

        /** One message (its code and fields) in one frame: u16 length, tag, serial, count, u16 length and body. */
        void send(int code, Object... fields) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            out.writeShort(code);
            for (Object field : fields) {
                if (field instanceof String) {
                    out.writeUTF((String) field);
                } else if (field instanceof Byte) {
                    out.writeByte((Byte) field);
                } else if (field instanceof Short) {
                    out.writeShort((Short) field);
                } else if (field instanceof byte[]) {
                    out.writeByte(((byte[]) field).length);
                    out.write((byte[]) field);
                } else {
                    out.writeInt((Integer) field);
                }
            }
            DataOutputStream wire = new DataOutputStream(this.socket.getOutputStream());
            wire.writeShort(8 + body.size());
            wire.writeByte(0);
            wire.writeInt(0);
            wire.writeByte(1);
            wire.writeShort(body.size());
            body.writeTo(wire);
            wire.flush();
        }

        /** Reads the stand-in's frames until a message of this code comes: its fields. */
        DataInputStream await(int code) throws IOException {
            DataInputStream in = new DataInputStream(this.socket.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readUnsignedShort()];
                in.readFully(frame);
                DataInputStream data = new DataInputStream(new ByteArrayInputStream(frame));
                data.skipBytes(5);
                for (int count = data.readUnsignedByte(); count > 0; count--) {
                    byte[] message = new byte[data.readUnsignedShort()];
                    data.readFully(message);
                    DataInputStream fields = new DataInputStream(new ByteArrayInputStream(message));
                    if (fields.readShort() == code) {
                        return fields;
                    }
                }
            }
        }
    }

    /** Idle, the writer sends heartbeats (its idle count starts again); once the stand-in stops, the failed send shows Dlg 7. */
    @Test
    public void z_heartbeatsWhileIdleAndTheDialogWhenTheServerStops() throws Exception {
        waitFor("a heartbeat", new Condition() {
            short last = ServerSession.getInstance().count;

            public boolean holds() {
                short now = ServerSession.getInstance().count;
                boolean restarted = now < last;
                last = now;
                return restarted;
            }
        }, 5);
        server.close();
        AccountTest.waitForDialog(7);
    }
}
