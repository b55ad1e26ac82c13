/*
 * Builds the data behind several menu screens: a list of nearby players of the player's own race,
 * text pages of the player's own stats or of an inspected player, a quest detail view with reward
 * lists and objective lines, and the accept or complete reply to an NPC quest dialog. Most state
 * is shared through the GameState singleton. Its eventsA vector holds the current list, either
 * Character records or Quest objects. loadRecentPlayers and setListData fill it, openQuestDetail,
 * preloadQuestIcons and answerQuest read its first element as a Quest, and clearQuestDetail
 * empties it. Each builder ends by choosing the menu mode through setSelection.
 */
package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GameScreen implements NetworkLink {
    /**
     * Taken from the first quest by openQuestDetail and dropped by clearQuestDetail. Other code in
     * this file looks these tables up with Integer keys 0..size-1, so the keys are expected to
     * follow that form.
     */
    private Hashtable choiceRewards;
    private Hashtable fixedRewards;
    /**
     * Only its string width is used, to push the reward lists right on screens 240 pixels tall or
     * less.
     */
    private String rewardLabel;
    /**
     * This field and the layout fields below it are recomputed on every openQuestDetail call.
     * clearQuestDetail leaves them unchanged.
     */
    private int fixedRewardY;
    private int panelTop;
    private int panelHeight;
    private int headerHeight;
    private int contentWidth;
    private int panelLeft;
    private int panelBottom;
    private int halfHeight;
    private int rowHeight;
    private int choiceRewardY;
    private int textTop;
    /**
     * Created lazily and reused across quest views. clearQuestDetail drops it.
     */
    private TextBlock descText;
    private FormLayout layout;
    /**
     * Holds the unwrapped text of the last page 0, 1 or 3 built. Page 4 leaves it unchanged.
     */
    private String infoText;
    public String questTitle = "";
    /**
     * Set only by page 0. It holds five entries in a fixed order: name, job, level, gender, race.
     */
    private String[] profileValues;
    public String[] options;
    /**
     * When true, page 0 starts with the identity lines. profileValues is filled either way.
     */
    private boolean showIdentity = false;
    private byte lastScreen;
    private byte nextScreen;
    private byte tabCount;
    private int textWidth;
    public Popup popup;
    public String headerName = "";
    private String headerTitle = "";
    public String statusText;
    /**
     * Wrapped lines of the current info page. clearQuestDetail sets it to null.
     */
    public String[] textLines;
    /**
     * openQuestDetail fills it with reward summary lines. answerQuest overwrites it with the names
     * of the quests still offered.
     */
    private String[] detailLines;
    public Vector secondaryList;
    /**
     * Set to true at the end of every setListData call, even when the list given is null.
     */
    private boolean listLoaded;
    public boolean visible;
    public byte tabIndex;
    /**
     * Kept as a byte. It holds the description's wrapped line count plus one per objective plus
     * one.
     */
    private byte detailLineCount;
    public byte screenType;
    public byte menuColumn;
    public byte menuRow;
    public byte menuPage;
    public byte animFrame;
    public byte pageRows;
    public int offsetX;
    public int offsetY;
    /**
     * Row count of the list shown now. It is kept equal to the size of eventsA or secondaryList,
     * or 0 when the list is null.
     */
    public short itemCount;
    public short selectedRow;
    /**
     * removePlayer moves selectedRow back first and cursorY only when selectedRow is already 0.
     */
    public short cursorY;

    // Collects the players of the own race that are near, except the player himself.
    private void loadRecentPlayers() {
        // Walks every unit in itemMap, not only players. The race and id tests below do the
        // filtering.
        Enumeration enumeration = GameState.getInstance().itemMap.elements();
        // Cleared before the scan so an earlier result is never kept. The vector is then created
        // only on the first match, so null means nobody matched.
        GameState.getInstance().eventsA = null;
        while (enumeration.hasMoreElements()) {
            BaseUnit unit;
            if ((unit = (BaseUnit) enumeration.nextElement()).raceId == PlayerUnit.player.raceId && unit.id != PlayerUnit.player.id) {
                if (GameState.getInstance().eventsA == null) {
                    GameState.getInstance().eventsA = new Vector<>(1, 1);
                }
                // Stores a Character copy made by toRecord, not the unit itself, so later changes
                // to the unit do not show in the list.
                GameState.getInstance().eventsA.addElement(toRecord(unit));
            }
        }
        // Selection is reset before itemCount changes, so the cursor never points past the new
        // list.
        resetSelection();
        if (GameState.getInstance().eventsA != null) {
            itemCount = (short) GameState.getInstance().eventsA.size();
        } else {
            itemCount = 0;
            Session.getInstance().showNotice("Kh\u00f4ng c\u00f3 ng\u01b0\u1eddi ch\u01a1i n\u00e0o g\u1ea7n \u0111\u00e2y!");
            // With no entries, the menu goes to mode 100, the same mode used elsewhere in this
            // file when there is nothing to pick.
            setSelection(100, 2);
        }
        // Scroll is recomputed from the final count, including when the count is 0.
        adjustScroll(itemCount, getCursorIndex(), pageRows);
    }

    /**
     * Copies name, id, job and level. Gender 1 becomes male = true and every other value becomes
     * false. selected is always set to true.
     */
    static Character toRecord(BaseUnit unit) {
        Character record;
        (record = new Character()).name = unit.name;
        record.id = unit.id;
        record.job = unit.job;
        record.level = unit.level;
        record.male = unit.gender == 1;
        record.selected = true;
        return record;
    }

    /**
     * Only same-race units can be in the list, so other units are ignored. The loop reads eventsA
     * directly, so the list is expected to exist when a same-race unit is passed.
     */
    public final void removePlayer(BaseUnit unit) {
        if (unit.raceId == PlayerUnit.player.raceId) {
            for (short s = 0; s < GameState.getInstance().eventsA.size(); s++) {
                if (((Character) GameState.getInstance().eventsA.elementAt(s)).id == unit.id) {
                    // goBack runs before the list changes, as soon as the matching entry is found.
                    goBack();
                    GameState.getInstance().eventsA.removeElementAt(s);
                    if (GameState.getInstance().eventsA.isEmpty()) {
                        itemCount = 0;
                        // An empty list becomes null again, keeping the rule from
                        // loadRecentPlayers that null means no players.
                        GameState.getInstance().eventsA = null;
                        setSelection(100, 2);
                    } else {
                        itemCount = (short) GameState.getInstance().eventsA.size();
                        // Removing a row at or before the cursor shifts later rows up by one.
                        // Moving back one keeps the same player selected. For example, with the
                        // cursor on index 5 and index 3 removed, that player is now at index 4.
                        if (s <= getCursorIndex()) {
                            if (selectedRow > 0) {
                                selectedRow--;
                            } else if (cursorY > 0) {
                                cursorY--;
                            }
                        }
                    }
                    adjustScroll(itemCount, getCursorIndex(), pageRows);
                    // Stops at the first matching id, so ids are treated as unique in the list.
                    return;
                }
            }
            return;
        }
    }

    // 0 = profile, 1 = attributes, 3 = battle record, 4 = inspected player
    private void buildInfoText(int page) {
        // Building any page closes the menu first, even for a page number with no case, such as 2.
        GameState.getInstance().menuOpen = false;
        StringBuffer buffer = new StringBuffer();
        switch (page) {
            case 0:
                {
                    if (showIdentity) {
                        buffer.append("T\u00ean Nh\u00e2n V\u1eadt: ");
                        buffer.append(PlayerUnit.player.name);
                        buffer.append("\n");
                        buffer.append("Ph\u00e1i: ");
                        buffer.append(Unit.jobName(PlayerUnit.player.job));
                        buffer.append("\n");
                        buffer.append("C\u1ea5p \u0111\u1ed9: ");
                        buffer.append(PlayerUnit.player.level);
                        buffer.append("\n");
                        buffer.append("Gi\u1edbi T\u00ednh: ");
                        buffer.append(PlayerUnit.player.gender == 1 ? "Nam" : "N\u1eef");
                        buffer.append("\n");
                        buffer.append("T\u1ed9c: ");
                        buffer.append(PlayerUnit.player.raceId == 1 ? "Long T\u1ed9c" : "Ma T\u1ed9c");
                        buffer.append("\n");
                    }
                    buffer.append("HP: ");
                    buffer.append(PlayerUnit.player.hp);
                    buffer.append(" / ");
                    // Appends the max value followed by a rate in full-width parentheses.
                    // showRegenRate picks hpRegen with one arrow sign or hpRecover with another.
                    // The MP line below follows the same pattern.
                    buffer.append(new StringBuilder(String.valueOf(PlayerUnit.player.maxHp)).append("\uff08")
                            .append(ResourceManager.getInstance().showRegenRate ? new StringBuilder("\u21ba ").append(PlayerUnit.player.hpRegen).toString()
                            : new StringBuilder("\u21d6 ").append(PlayerUnit.player.hpRecover).toString()).append(" / s\uff09").toString());
                    buffer.append("\n");
                    buffer.append("MP: ");
                    buffer.append(PlayerUnit.player.mp);
                    buffer.append(" / ");
                    buffer.append(new StringBuilder(String.valueOf(PlayerUnit.player.maxMp)).append("\uff08")
                            .append(ResourceManager.getInstance().showRegenRate ? new StringBuilder("\u21ba ").append(PlayerUnit.player.mpRegen).toString()
                            : new StringBuilder("\u21d6 ").append(PlayerUnit.player.mpRecover).toString()).append(" / s\uff09").toString());
                    buffer.append("\n");
                    buffer.append("Kinh Nghi\u1ec7m: ");
                    // A negative exp or maxExp is shown as a fixed word instead of the number. The
                    // cast to Object gives both branches one type, so append(Object) is called.
                    buffer.append(PlayerUnit.player.exp < 0 ? "T\u1ed1i \u0110a" : (Object) Integer.valueOf(PlayerUnit.player.exp));
                    buffer.append(" / ");
                    buffer.append(PlayerUnit.player.maxExp < 0 ? "T\u1ed1i \u0110a" : (Object) Integer.valueOf(PlayerUnit.player.maxExp));
                    buffer.append("\n");
                    buffer.append("Kim C\u01b0\u01a1ng: ");
                    buffer.append(Config.diamonds);
                    buffer.append("\n");
                    buffer.append("Xu Mobius: ");
                    buffer.append(PlayerUnit.mobius);
                    buffer.append("\n");
                    buffer.append("V\u00e0ng: ");
                    buffer.append(PlayerUnit.gold);
                    buffer.append("\n");
                    appendRelations(buffer, PlayerUnit.player);
                    infoText = buffer.toString();
                    // infoText keeps the raw text. textLines is the same text wrapped to
                    // textWidth.
                    textLines = TextUtil.splitIntoLines(buffer.toString(), textWidth);
                    // Filled even when showIdentity is false, so the identity values are always
                    // there apart from the text.
                    profileValues = new String[]{PlayerUnit.player.name, Unit.jobName(PlayerUnit.player.job), String.valueOf(PlayerUnit.player.level), PlayerUnit.player.gender == 1 ? "Nam" : "N\u1eef",
                            PlayerUnit.player.raceId == 1 ? "Long T\u1ed9c" : "Ma T\u1ed9c"};
                    return;
                }
            case 1:
                {
                    buffer.append("S\u1ee9c M\u1ea1nh: ");
                    buffer.append(PlayerUnit.player.strength);
                    buffer.append("\n");
                    buffer.append("Nhanh Nh\u1eb9n: ");
                    buffer.append(PlayerUnit.player.agility);
                    buffer.append("\n");
                    buffer.append("Nh\u1eabn N\u1ea1i: ");
                    buffer.append(PlayerUnit.player.endurance);
                    buffer.append("\n");
                    buffer.append("Tr\u00ed Tu\u1ec7: ");
                    buffer.append(PlayerUnit.player.intelligence);
                    buffer.append("\n");
                    buffer.append("Tinh Th\u1ea7n: ");
                    buffer.append(PlayerUnit.player.spirit);
                    buffer.append("\n");
                    buffer.append("May M\u1eafn: ");
                    buffer.append(PlayerUnit.player.luck);
                    buffer.append("\n");
                    buffer.append("S\u1ee9c M\u1ea1nh C\u00f4ng K\u00edch: ");
                    buffer.append(PlayerUnit.player.minAttack);
                    buffer.append(" - ");
                    buffer.append(PlayerUnit.player.maxAttack);
                    buffer.append("\n");
                    buffer.append("T\u1ed1c \u0110\u1ed9 \u0110\u00e1nh: ");
                    buffer.append(PlayerUnit.player.attackSpeed);
                    buffer.append("\n");
                    buffer.append("B\u1ea1o K\u00edch V\u1eadt L\u00fd: ");
                    buffer.append(PlayerUnit.player.physicalCrit);
                    buffer.append("\n");
                    buffer.append("Ch\u00ednh X\u00e1c V\u1eadt L\u00fd: ");
                    buffer.append(PlayerUnit.player.physicalAccuracy);
                    buffer.append("\n");
                    buffer.append("N\u00e9 Tr\u00e1nh: ");
                    buffer.append(PlayerUnit.player.dodge);
                    buffer.append("\n");
                    buffer.append("Ph\u00f2ng Th\u1ee7: ");
                    buffer.append(PlayerUnit.player.defense);
                    buffer.append("\n");
                    buffer.append("Xuy\u00ean Ph\u00f2ng Th\u1ee7: ");
                    buffer.append(PlayerUnit.player.defensePierce);
                    buffer.append("\n");
                    buffer.append("Quang C\u00f4ng: ");
                    buffer.append(PlayerUnit.player.lightAttack);
                    buffer.append("\n");
                    buffer.append("H\u1eafc C\u00f4ng: ");
                    buffer.append(PlayerUnit.player.darkAttack);
                    buffer.append("\n");
                    buffer.append("M\u1ed9c C\u00f4ng: ");
                    buffer.append(PlayerUnit.player.woodAttack);
                    buffer.append("\n");
                    buffer.append("B\u0103ng C\u00f4ng: ");
                    buffer.append(PlayerUnit.player.iceAttack);
                    buffer.append("\n");
                    buffer.append("H\u1ecfa C\u00f4ng: ");
                    buffer.append(PlayerUnit.player.fireAttack);
                    buffer.append("\n");
                    buffer.append("S\u1ee9c M\u1ea1nh Ph\u00e9p Thu\u1eadt: ");
                    buffer.append(PlayerUnit.player.magicPower);
                    buffer.append("\n");
                    buffer.append("B\u1ea1o K\u00edch Ph\u00e9p Thu\u1eadt: ");
                    buffer.append(PlayerUnit.player.magicCrit);
                    buffer.append("\n");
                    buffer.append("Ch\u00ednh X\u00e1c Ph\u00e9p Thu\u1eadt: ");
                    buffer.append(PlayerUnit.player.magicAccuracy);
                    buffer.append("\n");
                    buffer.append("Kh\u00e1ng Quang: ");
                    buffer.append(PlayerUnit.player.lightResist);
                    buffer.append("\n");
                    buffer.append("Kh\u00e1ng H\u1eafc: ");
                    buffer.append(PlayerUnit.player.darkResist);
                    buffer.append("\n");
                    buffer.append("Kh\u00e1ng M\u1ed9c: ");
                    buffer.append(PlayerUnit.player.woodResist);
                    buffer.append("\n");
                    buffer.append("Kh\u00e1ng B\u0103ng: ");
                    buffer.append(PlayerUnit.player.iceResist);
                    buffer.append("\n");
                    buffer.append("Kh\u00e1ng H\u1ecfa: ");
                    buffer.append(PlayerUnit.player.fireResist);
                    buffer.append("\n");
                    buffer.append("Xuy\u00ean Kh\u00e1ng Ph\u00e9p: ");
                    buffer.append(PlayerUnit.player.resistPierce);
                    buffer.append("\n");
                    infoText = buffer.toString();
                    textLines = TextUtil.splitIntoLines(buffer.toString(), textWidth);
                    // break here has the same effect as the return used by the other cases.
                    break;
                }
            case 3:
                {
                    buffer.append("B\u1ecb H\u1ea1 G\u1ee5c: ");
                    buffer.append(PlayerUnit.player.timesKilled);
                    buffer.append("\n");
                    buffer.append("\u0110\u00e3 H\u1ea1 G\u1ee5c: ");
                    buffer.append(PlayerUnit.player.kills);
                    buffer.append("\n");
                    buffer.append("S\u1ed1 L\u1ea7n Chi\u1ebfn Th\u1eafng: ");
                    buffer.append(PlayerUnit.player.wins);
                    buffer.append("\n");
                    buffer.append("S\u1ed1 L\u1ea7n T\u1ec9 Th\u00ed: ");
                    buffer.append(PlayerUnit.player.duels);
                    buffer.append("\n");
                    infoText = buffer.toString();
                    textLines = TextUtil.splitIntoLines(buffer.toString(), textWidth);
                    return;
                }
            case 4:
                {
                    // With no inspected player, the page returns at once and leaves headerName,
                    // textLines and the selection as they were.
                    if (GameState.getInstance().inspectedPlayer == null) {
                        return;
                    }
                    headerName = GameState.getInstance().inspectedPlayer.name;
                    headerTitle = "Th\u00f4ng Tin Nh\u00e2n V\u1eadt";
                    buffer.append("T\u00ean Nh\u00e2n V\u1eadt: ");
                    buffer.append(GameState.getInstance().inspectedPlayer.name);
                    buffer.append("\n");
                    buffer.append("Ph\u00e1i: ");
                    buffer.append(Unit.jobName(GameState.getInstance().inspectedPlayer.job));
                    buffer.append("\n");
                    buffer.append("C\u1ea5p \u0111\u1ed9: ");
                    buffer.append(GameState.getInstance().inspectedPlayer.level);
                    buffer.append("\n");
                    buffer.append("Gi\u1edbi T\u00ednh: ");
                    buffer.append(GameState.getInstance().inspectedPlayer.gender == 1 ? "Nam" : "N\u1eef");
                    buffer.append("\n");
                    buffer.append("T\u1ed9c: ");
                    buffer.append(GameState.getInstance().inspectedPlayer.raceId == 1 ? "Long T\u1ed9c" : "Ma T\u1ed9c");
                    buffer.append("\n");
                    appendRelations(buffer, GameState.getInstance().inspectedPlayer);
                    // Wraps at Config.infoTextWidth, not textWidth, and does not touch infoText or
                    // profileValues.
                    textLines = TextUtil.splitIntoLines(buffer.toString(), Config.infoTextWidth);
                    // Only this page changes the menu mode, setting it to 4.
                    setSelection(4, 2);
                    return;
                }
            default:
                break;
        }
    }

    // Guild, guild rank, spouse, master and apprentice; "Kh\u00f4ng" where empty.
    private static void appendRelations(StringBuffer buffer, Unit unit) {
        buffer.append("Bang H\u1ed9i: ");
        if (unit.guildName != null && !unit.guildName.equals("")) {
            buffer.append(unit.guildName);
        } else {
            buffer.append("Kh\u00f4ng");
        }
        buffer.append("\n");
        buffer.append("Ch\u1ee9c V\u1ee5 Trong Bang: ");
        if (unit.guildRank != null && !unit.guildRank.equals("")) {
            buffer.append(unit.guildRank);
        } else {
            buffer.append("Kh\u00f4ng");
        }
        buffer.append("\n");
        buffer.append("Ph\u1ed1i Ng\u1eabu: ");
        if (unit.spouse != null && !unit.spouse.equals("")) {
            buffer.append(unit.spouse);
        } else {
            buffer.append("Kh\u00f4ng");
        }
        buffer.append("\n");
        buffer.append("S\u01b0 Ph\u1ee5: ");
        if (unit.master != null && !unit.master.equals("")) {
            buffer.append(unit.master);
        } else {
            buffer.append("Kh\u00f4ng");
        }
        buffer.append("\n");
        buffer.append("\u0110\u1ed3 \u0110\u1ec7: ");
        if (unit.apprentice != null && !unit.apprentice.equals("")) {
            buffer.append(unit.apprentice);
        } else {
            buffer.append("Kh\u00f4ng");
        }
        buffer.append("\n");
    }

    // Lays out the detail view of the first quest in the list: rewards, description and objectives.
    public final void openQuestDetail() {
        // resetLayout must run first, because layout.getComponent is read a few lines below.
        resetLayout();
        TextUtil.layoutChanged = true;
        // Subtraction binds tighter than the shift, so this is half of the height left after 38
        // and 30 pixels. For a height of 320 it gives 126, so panelTop = 166 and panelHeight =
        // 124.
        halfHeight = Config.screenHeight - 38 - 30 >> 1;
        panelLeft = 10;
        headerHeight = 40;
        panelTop = 38 + halfHeight + 2;
        contentWidth = layout.getComponent(2, 1).width - 12 - 8;
        panelHeight = halfHeight - 2;
        rowHeight = 24;
        // Places the fixed reward row near the bottom of the lower panel. With the numbers above
        // and a 16 pixel font: 166 + 124 - 44 - 16 - 8 = 222, and choiceRewardY = 222 + 24 + 16 =
        // 262.
        fixedRewardY = panelTop + panelHeight - 44 - Config.fontHeight - 8;
        choiceRewardY = fixedRewardY + rowHeight + Config.fontHeight;
        textTop = panelTop;
        int i = panelLeft + 4;
        // On short screens the fixed rewards move down by fontHeight - 8. The choice rewards sit
        // one row below with no text line between them, and both lists start after the label
        // width.
        if (Config.screenHeight <= 240) {
            fixedRewardY = fixedRewardY + Config.fontHeight - 8;
            choiceRewardY = fixedRewardY + rowHeight;
            i += Config.font.stringWidth(rewardLabel);
        }
        // Expects element 0 of eventsA to be a Quest. This method, preloadQuestIcons and
        // answerQuest all rely on this.
        choiceRewards = ((Quest) GameState.getInstance().eventsA.elementAt(0)).choiceRewards;
        fixedRewards = ((Quest) GameState.getInstance().eventsA.elementAt(0)).fixedRewards;
        if (fixedRewards != null && fixedRewards.size() != 0) {
            // The list height is one row per reward, so three rewards give 72 pixels.
            GameState.getInstance().fixedRewardList = new ScrollList(i, fixedRewardY, fixedRewards.size() * rowHeight, rowHeight, fixedRewards.size(), false);
            GameState.getInstance().fixedRewardList.setItemCount(fixedRewards.size());
            GameState.scrollBar.setVisible(true);
            if (fixedRewards != null) {
                Enumeration enumeration = fixedRewards.elements();
                while (enumeration.hasMoreElements()) {
                    short iconId = ((RewardItem) enumeration.nextElement()).iconId;
                    // getInstance is called but its result is not used. loadImage is static and
                    // loads each reward icon from the prop set.
                    ResourceManager.getInstance();
                    ResourceManager.loadImage(iconId, "prop");
                }
            }
        }
        if (choiceRewards != null && choiceRewards.size() != 0) {
            if (Config.screenHeight <= 240) {
                // This runs after the fixed reward list has been built, so only later readers of
                // fixedRewardY see the shift.
                fixedRewardY += Config.fontHeight;
            }
            GameState.getInstance().choiceRewardList = new ScrollList(i, choiceRewardY, choiceRewards.size() * rowHeight, rowHeight, choiceRewards.size(), false);
            GameState.getInstance().choiceRewardList.setItemCount(choiceRewards.size());
            GameState.scrollBar.setVisible(true);
            if (choiceRewards != null) {
                Enumeration enumeration = choiceRewards.elements();
                while (enumeration.hasMoreElements()) {
                    short iconId = ((RewardItem) enumeration.nextElement()).iconId;
                    ResourceManager.getInstance();
                    ResourceManager.loadImage(iconId, "prop");
                }
            }
        }
        Quest quest = (Quest) GameState.getInstance().eventsA.elementAt(0);
        // Objective lines are rebuilt from scratch on each call, so the previous quest's lines do
        // not carry over.
        GameState.getInstance().objectiveLines = new Vector<>(1, 1);
        setQuestLevel(quest.level);
        questTitle = quest.title;
        String s = TextUtil.format(quest.description);
        if (descText == null) {
            descText = new TextBlock();
        }
        // A level line is put before the formatted description, and the result is wrapped to the
        // standard line width.
        descText.setText(new StringBuilder("C\u1ea5p \u0111\u1ed9: ").append(quest.level).append("\n").append(s).toString(), 0, TextUtil.lineWidth());
        detailLineCount = (byte) descText.lineCount;
        if (quest.objectives != null) {
            for (byte b = 0; b < quest.objectives.length; b++) {
                String[] lines = TextUtil.splitIntoLines(quest.objectives[b], TextUtil.lineWidth());
                for (byte k = 0; k < lines.length; k++) {
                    ColoredLine line;
                    (line = new ColoredLine()).text = new StringBuilder(String.valueOf(lines[k]))
                            .append(quest.objectiveDone[b] == 1 ? " [Xong]" : " [\u0110ang]").toString();
                    // Finished objectives use the first highlight color. Unfinished ones use color
                    // 0.
                    line.color = quest.objectiveDone[b] == 1 ? Config.highlightColors[0] : 0;
                    GameState.getInstance().objectiveLines.addElement(line);
                }
            }
            // Adds one per objective plus one, not the number of wrapped lines, and is cut to a
            // byte.
            detailLineCount += (byte) (quest.objectives.length + 1);
        }
        if (quest.gold != 0 || quest.exp != 0) {
            // When the quest gives neither gold nor exp, detailLines is not touched and keeps
            // whatever it held before.
            detailLines = new String[1];
            detailLines[0] = "Ph\u1ea7n Th\u01b0\u1edfng:";
            if (quest.gold != 0) {
                detailLines[0] = new StringBuilder(String.valueOf(detailLines[0])).append("\n\u2022 V\u00e0ng +").append(quest.gold)
                        .append("\n").toString();
            }
            if (quest.exp != 0) {
                // Players above the quest level get 3% less per level, at least 10.
                int reduced;
                // A player below the quest level gets the full exp. At the same level the factor
                // is 1.0. Five levels above, exp is multiplied by about 0.85 and cut to an int.
                // Forty levels above, the factor is -0.2, so the result is negative and 10 is
                // used.
                int exp = PlayerUnit.player.level < quest.level ? quest.exp : (reduced = (int) (quest.exp * (1.0F - 0.03F * (PlayerUnit.player.level - quest.level)))) < 10 ? 10 : reduced;
                detailLines[0] = new StringBuilder(String.valueOf(detailLines[0])).append("\u2022 Kinh Nghi\u1ec7m +").append(exp)
                        .toString();
            }
            detailLines = TextUtil.splitIntoLines(detailLines[0], TextUtil.lineWidth());
        }
        // The menu mode depends on the quest: state 1 gives mode 12, state 2 gives mode 13, an
        // unfinished first objective gives mode 20, and anything else gives mode 100.
        if (quest.state == 1) {
            setSelection(12, 2);
        } else if (quest.state == 2) {
            setSelection(13, 2);
        } else if (quest.objectiveDone != null && quest.objectiveDone[0] != 1) {
            if (quest.objectiveFlags[0] != 1) {
                setSelection(20, 2);
            } else {
                setSelection(20, 2);
            }
        } else {
            setSelection(100, 2);
        }
        // Selection and animation frame are reset last, after the mode is chosen.
        resetSelection();
        animFrame = 0;
    }

    /**
     * Undoes what openQuestDetail set up, including emptying eventsA and hiding the shared scroll
     * bar. The layout integers stay as they were.
     */
    private void clearQuestDetail() {
        detailLines = null;
        textLines = null;
        GameState.getInstance().objectiveLines = null;
        GameState.getInstance().eventsA = null;
        choiceRewards = null;
        fixedRewards = null;
        GameState.getInstance().fixedRewardList = null;
        GameState.getInstance().choiceRewardList = null;
        GameState.scrollBar.setVisible(false);
        if (descText != null) {
            descText = null;
        }
    }

    public final void preloadQuestIcons() {
        // Resets the row selection before loading the icons.
        selectedRow = 0;
        Quest quest;
        // Reads the three reward tables of the quest in eventsA element 0.
        Hashtable choices = (quest = (Quest) GameState.getInstance().eventsA.elementAt(0)).choiceRewards;
        Hashtable fixed = quest.fixedRewards;
        Hashtable required = quest.requiredItems;
        if (choices != null) {
            // The count is held in a byte. Entries are fetched by the Integer keys 0..count-1, so
            // each table is expected to use those keys.
            byte b = (byte) choices.size();
            for (byte k = 0; k < b; k++) {
                short iconId = ((RewardItem) choices.get((int) k)).iconId;
                ResourceManager.getInstance();
                ResourceManager.loadImage(iconId, "prop");
            }
        }
        if (fixed != null) {
            byte b = (byte) fixed.size();
            for (byte k = 0; k < b; k++) {
                short iconId = ((RewardItem) fixed.get((int) k)).iconId;
                ResourceManager.getInstance();
                ResourceManager.loadImage(iconId, "prop");
            }
        }
        if (required != null) {
            byte b = (byte) required.size();
            for (byte k = 0; k < b; k++) {
                short iconId = ((RewardItem) required.get((int) k)).iconId;
                ResourceManager.getInstance();
                ResourceManager.loadImage(iconId, "prop");
            }
            return;
        }
    }

    // action 0 accepts the open quest, any other value completes it with the chosen reward.
    // The quest is then removed from the dialog's quest list.
    public final void answerQuest(byte action, byte rewardIndex) {
        // Without a dialog stack the call does nothing: no packet is sent and the quest list stays
        // the same.
        if (GameState.getInstance().dialogStack != null) {
            // The top of the dialog stack holds the npcId and questId sent to the server.
            DialogNode current = (DialogNode) GameState.getInstance().dialogStack.elementAt(GameState.getInstance().dialogStack.size() - 1);
            if (action == 0) {
                PacketSender.sendAcceptQuest(GameState.getInstance().talkingNpc.id, current.npcId, current.questId);
            } else {
                Quest quest;
                if ((quest = (Quest) GameState.getInstance().eventsA.elementAt(0)).choiceRewards == null) {
                    // A quest with no choice rewards is completed with item id 0. Otherwise
                    // rewardIndex is used as the table key, and the item id of that reward is
                    // sent.
                    PacketSender.sendCompleteQuest(GameState.getInstance().talkingNpc.id, current.npcId, current.questId, 0);
                } else {
                    RewardItem reward = (RewardItem) quest.choiceRewards.get((int) rewardIndex);
                    PacketSender.sendCompleteQuest(GameState.getInstance().talkingNpc.id, current.npcId, current.questId, reward.itemId);
                }
            }
            DialogNode root;
            // The bottom of the stack holds the quest list the menu shows. That list is rebuilt
            // below without the quest just answered.
            int[] questIds = (root = (DialogNode) GameState.getInstance().dialogStack.elementAt(0)).questIds;
            String[] questNames = root.questNames;
            short[] questIcons = root.questIcons;
            DialogNode[][] children = root.children;
            int[] ids = null;
            String[] names = null;
            short[] icons = null;
            DialogNode[][] kids = null;
            itemCount = 0;
            // When only one quest was listed, every array stays null and itemCount stays 0. For
            // example, questIds {7, 9, 12} with current quest 9 becomes {7, 12}, with itemCount 2.
            // The copy relies on the current questId appearing exactly once.
            if (questIds != null && questIds.length > 1) {
                itemCount = (short) (questIds.length - 1);
                ids = new int[questIds.length - 1];
                names = new String[questIds.length - 1];
                icons = new short[questIds.length - 1];
                kids = new DialogNode[questIds.length - 1][];
                byte count = 0;
                for (byte k = 0; k < questIds.length; k++) {
                    if (questIds[k] != current.questId) {
                        ids[count] = questIds[k];
                        names[count] = questNames[k];
                        icons[count] = questIcons[k];
                        kids[count] = children[k];
                        count++;
                    }
                }
            }
            root.questIds = ids;
            root.questNames = names;
            root.questIcons = icons;
            root.children = kids;
            // The remaining quest names replace the reward lines in detailLines.
            detailLines = names;
            // Mode 100 on both arguments, then a menu refresh, so the shortened list is shown.
            setSelection(100, 100);
            refreshMenu();
            boolean touch = Config.touchScreen;
        }
    }

    public final void setListData(Vector list, boolean primary) {
        // Each new list starts again at page 1 of 1.
        GameState.getInstance().pageIndex = 1;
        GameState.getInstance().pageCount = 1;
        itemCount = 0;
        if (primary) {
            GameState.getInstance().eventsA = list;
            if (GameState.getInstance().eventsA != null) {
                itemCount = (short) GameState.getInstance().eventsA.size();
                // Screens -31 and -48 use the secondary view even for primary data.
                if (screenType != -31 && screenType != -48) {
                    showPrimaryList();
                } else {
                    showSecondaryList();
                }
            }
        } else {
            secondaryList = list;
            if (secondaryList != null) {
                itemCount = (short) secondaryList.size();
                showSecondaryList();
            }
        }
        // Tests secondaryList even when primary data was just set. So on screen -48, a primary
        // call with no secondary list goes to mode 100. Every other case goes to mode 4.
        if (screenType == -48 && secondaryList == null) {
            setSelection(100, 2);
        } else {
            setSelection(4, 2);
        }
        listLoaded = true;
    }
}
