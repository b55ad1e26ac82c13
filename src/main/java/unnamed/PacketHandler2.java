package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PacketHandler2
{

    // Reads the packet id, dispatches on it and returns it; any read error is printed and the id read so far is returned.
    public static short handlePacket(byte data[])
    {
        short packetId = -1;
        try
        {
            DataInputStream dataInputStream;
            packetId = (dataInputStream = new DataInputStream(new ByteArrayInputStream(data))).readShort();
            if(GameData.spriteIdB == packetId)
            {
                GameData.pingOk = false;
                GameData.lastMessageTime = System.currentTimeMillis();
                String pingLine = (new StringBuilder("")).append(GameData.spriteIdA).append(">").append(GameData.spriteIdB).append("").append(GameData.lastMessageTime - GameData.lastPingTime).toString();
                if(GameData.messageQueue.size() > 5)
                    GameData.messageQueue.removeAllElements();
                GameData.messageQueue.addElement(pingLine);
            }
            switch(packetId)
            {
            case 735:
            {
                ServerSession.getInstance().ready = true;
                ServerSession.serial = PacketDispatcher.getInstance().serial;
                LoginScreen.getInstance().passwordSaved = true;
                GameData.tickCount = dataInputStream.readInt();
                String loginKey = dataInputStream.readUTF();
                if(ScreenManager.getInstance().realDevice && GameState.pendingName != null)
                    ServerSession.fetchUrl((new StringBuilder(String.valueOf(String.valueOf(GameState.pendingName)))).append(GameData.tickCount).append(loginKey).toString());
                byte entryCount;
                GameData.itemNames = new String[entryCount = dataInputStream.readByte()];
                GameData.itemIds = new short[entryCount];
                GameData.itemFlags = new boolean[entryCount];
                GameData.itemLevels = new byte[entryCount];
                short entryIds[] = new short[entryCount];
                byte nextIndex = 0;
                for(byte i = 0; i < entryCount; i++)
                {
                    byte slot = dataInputStream.readByte();
                    if(Settings.lastServerId >= 0 && Settings.lastServerId < entryCount)
                    {
                        entryIds[slot - 1] = dataInputStream.readShort();
                        if(entryIds[slot - 1] == Settings.lastServerId)
                        {
                            GameData.itemIds[0] = Settings.lastServerId;
                            GameData.itemNames[0] = dataInputStream.readUTF();
                            GameData.itemFlags[0] = dataInputStream.readByte() == 1;
                            GameData.itemLevels[0] = dataInputStream.readByte();
                        } else
                        {
                            nextIndex = (byte)((nextIndex + 1) % entryCount);
                            GameData.itemIds[nextIndex] = entryIds[slot - 1];
                            GameData.itemNames[nextIndex] = dataInputStream.readUTF();
                            GameData.itemFlags[nextIndex] = dataInputStream.readByte() == 1;
                            GameData.itemLevels[nextIndex] = dataInputStream.readByte();
                        }
                    } else
                    {
                        GameData.itemIds[slot - 1] = dataInputStream.readShort();
                        GameData.itemNames[slot - 1] = dataInputStream.readUTF();
                        GameData.itemFlags[slot - 1] = dataInputStream.readByte() == 1;
                        GameData.itemLevels[slot - 1] = dataInputStream.readByte();
                    }
                }

                LoginScreen.getInstance().registering = true;
                if(!LoginScreen.getInstance().accountName.equals(""))
                {
                    Settings.setRememberPassword(LoginScreen.getInstance().rememberPassword);
                    Settings.saveAccount(LoginScreen.getInstance().accountName, LoginScreen.getInstance().password, LoginScreen.getInstance().passwordSaved);
                } else
                {
                    Settings.saveAccount(Settings.account, Settings.password, Settings.passwordSaved);
                    Settings.setRememberPassword(Settings.remember);
                }
                if(GameState.getInstance().stringsC == null)
                    PacketSender.sendSimpleRequest();
                return packetId;
            }

            case 736:
            {
                String message;
                if((message = dataInputStream.readUTF()).indexOf("") != -1)
                {
                    LoginScreen.getInstance().showDialog(message, (byte)0, (byte)-1);
                    return packetId;
                }
                LoginScreen.getInstance().dialog = null;
                ChatManager.getInstance().showMessage(message);
                LoginScreen.getInstance().setSlots((byte)0, (byte)-1, (byte)1);
                return packetId;
            }

            case 738:
            {
                ChatManager.getInstance();
                ChatManager.resetSlots();
                ChatManager.getInstance();
                ChatManager.readSlots(dataInputStream);
                ChatManager.getInstance();
                ChatManager.resetRowTable();
                ChatManager.getInstance();
                ChatManager.readRowTable(dataInputStream);
                LoginScreen.getInstance().loginRequested = true;
                LoginScreen.getInstance().resetSelection();
                if(LoadingScreen.getInstance() != null)
                    LoadingScreen.getInstance().setTargetProgress(100);
                return packetId;
            }

            case 750:
            {
                ServerSession.serial = PacketDispatcher.getInstance().serial;
                dataInputStream.readShort();
                byte characterCount = dataInputStream.readByte();
                FontManager.getInstance();
                LoginScreen.getInstance().initCreation();
                if(characterCount > 0)
                {
                    byte slots[] = new byte[characterCount];
                    for(byte i = 0; i < characterCount; i++)
                        slots[i] = dataInputStream.readByte();

                    for(byte i = 0; i < characterCount; i++)
                    {
                        int characterId = dataInputStream.readInt();
                        String characterName = dataInputStream.readUTF();
                        FontManager.getInstance();
                        byte sex = dataInputStream.readByte();
                        FontManager.getInstance();
                        byte job = dataInputStream.readByte();
                        byte camp = dataInputStream.readByte();
                        byte look = dataInputStream.readByte();
                        FontManager.getInstance();
                        BaseUnit character = new BaseUnit();
                        LoginScreen.getInstance();
                        LoginScreen.setCharacterFields(character, characterId, characterName, sex, look, camp, job);
                        character.readDetails(dataInputStream);
                        if(ImageLoader.loadImage(5, (new StringBuilder("/equip/")).append(character.armorSprite).append(".png").toString()) == null || ImageLoader.load(5, (new StringBuilder("/equip/")).append(character.armorFrames).append("").toString()) == null)
                        {
                            SkillCaster.getInstance();
                            short armorOffset[] = SkillCaster.getSlotOffset(character.armorType);
                            character.setEquipSlot(2, armorOffset[0], armorOffset[1]);
                        }
                        if(ImageLoader.loadImage(6, (new StringBuilder("/weapon/")).append(character.weaponSprite).append(".png").toString()) == null || ImageLoader.load(6, (new StringBuilder("/weapon/")).append(character.weaponFrames).append("").toString()) == null)
                        {
                            SkillCaster.getInstance();
                            short weaponOffset[] = SkillCaster.getLayoutOffset((byte)character.carryFrame);
                            character.setEquipSlot(4, weaponOffset[0], weaponOffset[1]);
                        }
                        character.setPathDirection((byte)0, (byte)2, (byte)1);
                        character.updateAction(0);
                        LoginScreen.getInstance().characters.put(new Integer(slots[i]), character);
                    }

                }
                ChatManager.getInstance().setBusy(true);
                LoginScreen.getInstance().showDialog("\u0110ang nh\u1EADn d\u1EEF li\u1EC7u nh\u00E2n v\u1EADt...", (byte)-1, (byte)-1);
                PacketSender.sendCharacterAck();
                return packetId;
            }

            case 751:
            {
                ServerSession.serial = dataInputStream.readInt();
                String host = dataInputStream.readUTF();
                String port = dataInputStream.readUTF();
                String key = dataInputStream.readUTF();
                FontManager.getInstance();
                FontManager.getInstance();
                FontManager.getInstance();
                FontManager.getInstance();
                (new StringBuilder("Rms.blnSelectHttp:")).append(Settings.selectHttp);
                GameState.gatewayHost = host;
                GameState.gatewayPort = port;
                GameState.gatewayKey = key;
                ServerSession.getInstance().connect(ServerSession.getInstance().connection);
                boolean selectHttp = Settings.selectHttp;
                GameState.redirected = true;
                ServerSession.getInstance().connect((byte)2, key);
                PacketSender.sendLoginInfo();
                return packetId;
            }

            case 752:
            {
                int characterId = dataInputStream.readInt();
                for(byte i = 0; i < 3; i++)
                {
                    if(LoginScreen.getInstance().characters.containsKey((int)i) && ((BaseUnit)LoginScreen.getInstance().characters.get(Integer.valueOf(i))).roleId == characterId)
                    {
                        LoginScreen.getInstance().characters.remove(Integer.valueOf(i));
                        break;
                    }
                }

                LoginScreen.getInstance().dialog = null;
                LoginScreen.getInstance().selectSlot((short)LoginScreen.getInstance().selectionData[0]);
                return packetId;
            }

            case 753:
            {
                byte slot = dataInputStream.readByte();
                int characterId = dataInputStream.readInt();
                String characterName = dataInputStream.readUTF();
                byte sex = dataInputStream.readByte();
                byte job = dataInputStream.readByte();
                byte camp = dataInputStream.readByte();
                byte look = dataInputStream.readByte();
                BaseUnit character = new BaseUnit();
                LoginScreen.getInstance();
                LoginScreen.setCharacterFields(character, characterId, characterName, sex, look, camp, job);
                character.readDetails(dataInputStream);
                LoginScreen.getInstance().loginRequested = true;
                LoginScreen.getInstance().selectSlot((short)LoginScreen.getInstance().selectionData[0]);
                LoginScreen.getInstance().dialog = null;
                character.setPathDirection((byte)0, (byte)2, (byte)1);
                character.updateAction(0);
                LoginScreen.getInstance().characters.put((int)slot, character);
                return packetId;
            }

            case 780:
            {
                GameData.lastMessageTime = (int)(System.currentTimeMillis() - GameData.lastPingTime);
                GameState.pendingName = dataInputStream.readUTF();
                if(ScreenManager.getInstance().realDevice)
                {
                    String timestamp = (new StringBuilder("")).append((int)System.currentTimeMillis()).toString();
                    ServerSession.fetchUrl((new StringBuilder(String.valueOf(String.valueOf(GameState.pendingName)))).append(timestamp).toString());
                    if(ServerSession.reportUrl != null && !ServerSession.reportUrl.equals("") && ServerSession.reportUrl.indexOf("") != -1)
                        ServerSession.fetchUrl((new StringBuilder(String.valueOf(String.valueOf(GameState.pendingName)))).append(timestamp).toString());
                }
                byte noticeCount;
                if((noticeCount = dataInputStream.readByte()) > 0)
                {
                    String notices[] = new String[noticeCount];
                    for(int i = 0; i < noticeCount; i++)
                        notices[i] = dataInputStream.readUTF();

                    GameState.getInstance();
                    PacketSender.sendVersionCheck();
                    return packetId;
                }
                return packetId;
            }

            case 782:
            {
                byte action = dataInputStream.readByte();
                FontManager.getInstance();
                switch(action)
                {
                case 1:
                {
                    byte count;
                    if((count = dataInputStream.readByte()) > 0)
                    {
                        String title = dataInputStream.readUTF();
                        int duration = dataInputStream.readInt();
                        for(int i = 0; i < count; i++)
                        {
                            String header = dataInputStream.readUTF();
                            String body = dataInputStream.readUTF();
                            new Notice(header, body, title, duration);
                        }
                        return packetId;
                    }
                    return packetId;
                }
                default:
                    return packetId;
                }
            }

            case 783:
            {
                String account = dataInputStream.readUTF();
                String password = dataInputStream.readUTF();
                GameState.getInstance().loginName = account;
                GameState.getInstance().loginPass = password;
                String message = dataInputStream.readUTF();
                Settings.setRememberPassword(true);
                Settings.saveAccount(account, password, true);
                LoginScreen.getInstance().dialog = null;
                ScreenManager.getInstance().setScreen((byte)7);
                DialogManager.getInstance().showMessage((byte)22, message, (byte)2);
                return packetId;
            }

            case 784:
            {
                byte newsType = dataInputStream.readByte();
                short newsCount;
                if((newsCount = dataInputStream.readShort()) != 0)
                {
                    GameState.getInstance().modeD = newsType;
                    GameState.getInstance().shortD = newsCount;
                    GameState.getInstance().stringsC = new String[newsCount];
                    for(int i = 0; i < newsCount; i++)
                        GameState.getInstance().stringsC[i] = dataInputStream.readUTF();

                    return packetId;
                }
                return packetId;
            }

            case 1025:
                if(PlayerUnit.active != null)
                {
                    PlayerUnit.active.experience = dataInputStream.readInt();
                    PlayerUnit.active.levelExperience = dataInputStream.readInt();
                    PlayerUnit.active.maxExp = dataInputStream.readInt();
                    PlayerUnit.active.statPoints = dataInputStream.readInt();
                    PlayerUnit.active.hp = dataInputStream.readInt();
                    PlayerUnit.active.maxHp = dataInputStream.readInt();
                    if(PlayerUnit.active.hp > PlayerUnit.active.maxHp)
                    {
                        PlayerUnit world = PlayerUnit.active;
                        world.hp = world.maxHp;
                    }
                    PlayerUnit.active.hpBonus = dataInputStream.readInt();
                    PlayerUnit.active.hpBonusMax = dataInputStream.readInt();
                    PlayerUnit.active.mp = dataInputStream.readInt();
                    PlayerUnit.active.maxMp = dataInputStream.readInt();
                    if(PlayerUnit.active.mp > PlayerUnit.active.maxMp)
                    {
                        PlayerUnit world = PlayerUnit.active;
                        world.mp = world.maxMp;
                    }
                    PlayerUnit.active.mpBonus = dataInputStream.readInt();
                    PlayerUnit.active.mpRecover = dataInputStream.readInt();
                    PlayerUnit.active.strength = dataInputStream.readInt();
                    PlayerUnit.active.agility = dataInputStream.readInt();
                    PlayerUnit.active.intellect = dataInputStream.readInt();
                    PlayerUnit.active.vitality = dataInputStream.readInt();
                    PlayerUnit.active.attackMin = dataInputStream.readInt();
                    PlayerUnit.active.attackMax = dataInputStream.readInt();
                    PlayerUnit.active.defense = dataInputStream.readInt();
                    PlayerUnit.active.magicDefense = dataInputStream.readInt();
                    PlayerUnit.active.hitRate = dataInputStream.readInt();
                    PlayerUnit.active.dodge = dataInputStream.readInt();
                    PlayerUnit.active.physicalCrit = dataInputStream.readInt();
                    PlayerUnit.active.critDamage = dataInputStream.readInt();
                    PlayerUnit.active.blockRate = dataInputStream.readInt();
                    PlayerUnit.active.fireResist = dataInputStream.readInt();
                    PlayerUnit.active.iceResist = dataInputStream.readInt();
                    PlayerUnit.active.lightningResist = dataInputStream.readInt();
                    PlayerUnit.active.poisonResist = dataInputStream.readInt();
                    PlayerUnit.active.luck = dataInputStream.readInt();
                    PlayerUnit.active.className = dataInputStream.readUTF();
                    PlayerUnit.active.rankName = dataInputStream.readUTF();
                    PlayerUnit.active.factionName = dataInputStream.readUTF();
                    PlayerUnit.active.titleName = dataInputStream.readUTF();
                    PlayerUnit.active.pkValue = dataInputStream.readInt();
                    PlayerUnit.active.honor = dataInputStream.readInt();
                    PlayerUnit.active.contribution = dataInputStream.readInt();
                    PlayerUnit.active.reputation = dataInputStream.readInt();
                    PlayerUnit.active.merit = dataInputStream.readInt();
                    PlayerUnit.active.charm = dataInputStream.readInt();
                    PlayerUnit.active.homeMap = dataInputStream.readUTF();
                    PlayerUnit.active.masterName = dataInputStream.readUTF();
                    PlayerUnit.active.teamName = dataInputStream.readUTF();
                    PlayerUnit.active.mapId = dataInputStream.readShort();
                    PlayerUnit.active.mapName = dataInputStream.readUTF();
                    PlayerUnit.active.race = dataInputStream.readByte();
                    PlayerUnit.active.guildName = dataInputStream.readUTF();
                    PlayerUnit.active.guildTitle = dataInputStream.readUTF();
                    PlayerUnit.active.guildLeader = dataInputStream.readUTF();
                    PlayerUnit.active.partnerName = dataInputStream.readUTF();
                    PlayerUnit.active.skillPoints = dataInputStream.readShort();
                    if(ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == -7)
                        GameScreen.getInstance().refreshView();
                    if(GameScreen.getInstance().closeButton != null)
                    {
                        BagPanel.itemIds = (new int[] {
                            PlayerUnit.active.strength, PlayerUnit.active.agility, PlayerUnit.active.intellect, PlayerUnit.active.vitality, PlayerUnit.active.intellect, PlayerUnit.active.attackMin, PlayerUnit.active.attackMax
                        });
                        return packetId;
                    }
                }
                return packetId;

            case 1026:
            {
                int playerId = dataInputStream.readInt();
                byte level = dataInputStream.readByte();
                int hp = dataInputStream.readInt();
                int mp = dataInputStream.readInt();
                short skillPoints = dataInputStream.readShort();
                BaseUnit player;
                if(GameState.getInstance().players != null && (player = (BaseUnit)GameState.getInstance().players.get(playerId)) != null)
                {
                    player.queueAction((byte)3, (byte)3);
                    player.level = level;
                    player.maxHp = hp;
                    player.hp = hp;
                    player.labelWidth = -1;
                    if(player.visible)
                        player.maxMp = mp;
                    player.mp = mp;
                    if(player.roleId != PlayerUnit.active.roleId)
                    {
                        GameController controller = GameController.getInstance();
                        GameController.getInstance();
                        controller.extraBytes = GameController.toDigits((int)player.level);
                        return packetId;
                    }
                    PlayerUnit.active.skillPoints = skillPoints;
                    GameController controller = GameController.getInstance();
                    GameController.getInstance();
                    controller.labelIds = GameController.toDigits((int)player.level);
                    ChatManager.getInstance().showColored("".replaceAll("", String.valueOf(level)), 16642234);
                    GameController.getInstance().showNotice("".replaceAll("", String.valueOf(level)), (byte)4);
                    if(ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == -7)
                    {
                        GameScreen.getInstance().refreshView();
                        return packetId;
                    }
                }
                return packetId;
            }

            case 1027:
            {
                byte display = dataInputStream.readByte();
                int amount = dataInputStream.readInt();
                if(display == 1)
                {
                    GameController.getInstance().addExpGain(amount, 1);
                } else
                if(display == 2)
                {
                    if(amount > 0)
                    {
                        ChatManager.getInstance().showColored("V\u00E0ng +".concat(String.valueOf(amount)), 16642234);
                    } else
                    {
                        ChatManager.getInstance().showColored((new StringBuilder("")).append(-amount).append(" V\u00E0ng").toString(), 16642234);
                    }
                }
                if((PlayerUnit.gold += amount) < 0)
                    PlayerUnit.gold = 0;
                return packetId;
            }

            case 1028:
            {
                byte display = dataInputStream.readByte();
                int gained = dataInputStream.readInt();
                int experience = dataInputStream.readInt();
                if(display == 1)
                {
                    GameController.getInstance().addExpGain(gained, 0);
                } else
                if(display == 2)
                {
                    ChatManager.getInstance().showColored("Kinh Nghi\u1EC7m +".concat(String.valueOf(gained)), 16642234);
                }
                GameController.getInstance().showNotice("Kinh Nghi\u1EC7m +".concat(String.valueOf(gained)), (byte)0);
                PlayerUnit.active.experience = experience;
                PlayerUnit.active.maxExp = dataInputStream.readInt();
                if(ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == -7)
                    GameScreen.getInstance().refreshView();
                return packetId;
            }

            case 1029:
            {
                PacketDispatcher.getInstance();
                PacketDispatcher.loadScene(dataInputStream);
                LoadingScreen.getInstance().setTargetProgress(90);
                GameMap.getInstance().centerCamera(PlayerUnit.active.tileX, PlayerUnit.active.tileY);
                LoadingScreen.getInstance().setTargetProgress(100);
                GameData.weatherType = 1;
                ServerSession.getInstance().timeout = 1000;
                PacketSender.sendMapReady();
                PacketSender.sendPlayerReady();
                return packetId;
            }

            case 1030:
                if(GameData.weatherType == 1)
                {
                    if(InputForm.getInstance() != null)
                        InputForm.getInstance().resetFields();
                    ScreenManager.getInstance().setScreen((byte)7);
                    DialogManager.getInstance().showMessage((byte)7, "", (byte)2);
                } else
                {
                    ScreenManager.getInstance().setScreen((byte)7);
                    DialogManager.getInstance().showMessage((byte)7, "", (byte)2);
                }
                ServerSession.getInstance().connect(ServerSession.getInstance().connection);
                PacketDispatcher.getInstance().reset();
                return packetId;

            case 1032:
            {
                int playerId = dataInputStream.readInt();
                dataInputStream.readByte();
                byte stateCount;
                byte states[] = new byte[stateCount = dataInputStream.readByte()];
                dataInputStream.readFully(states);
                byte direction = dataInputStream.readByte();
                byte step = dataInputStream.readByte();
                BaseUnit player;
                if(GameState.getInstance().players != null && (player = (BaseUnit)GameState.getInstance().players.get(playerId)) != null)
                {
                    for(int i = 0; i < stateCount; i++)
                        player.queueAction((byte)1, states[i]);

                    player.setPathDirection((byte)7, direction, step);
                    return packetId;
                }
                return packetId;
            }

            case 1043:
            {
                String text = dataInputStream.readUTF();
                InfoScreen.getInstance().setText(text);
                return packetId;
            }

            case 1058:
            {
                byte count = dataInputStream.readByte();
                FontManager.getInstance();
                for(int i = 0; i < count; i++)
                {
                    byte bag = dataInputStream.readByte();
                    FontManager.getInstance();
                    byte slot = dataInputStream.readByte();
                    FontManager.getInstance();
                    int itemId = dataInputStream.readInt();
                    FontManager.getInstance();
                    short amount = dataInputStream.readShort();
                    FontManager.getInstance();
                    if(GameState.getInstance().guildGrid[slot + (bag - 1 << 3)][0] == itemId)
                        GameState.getInstance().guildGrid[slot + (bag - 1 << 3)][5] = amount;
                }

                return packetId;
            }

            case 1060:
            {
                int amount;
                if((amount = dataInputStream.readInt()) > 0)
                {
                    ChatManager.getInstance().showColored("Xu Mobius +".concat(String.valueOf(amount)), 2579365);
                } else
                {
                    ChatManager.getInstance().showColored((new StringBuilder("")).append(-amount).append(" Xu Mobius").toString(), 2579365);
                }
                if((PlayerUnit.mobiusCoins += amount) < 0)
                    PlayerUnit.mobiusCoins = 0;
                return packetId;
            }

            case 2562:
            {
                byte role = dataInputStream.readByte();
                PlayerUnit.active.guildRole = role;
                return packetId;
            }

            case 2563:
            {
                ChatManager.getInstance().showMessage("");
                PlayerUnit.active.guildRole = 0;
                PlayerUnit.active.guildName = "";
                PlayerUnit.active.labelWidth = -1;
                GameController.getInstance();
                if(GameController.isOpen(34))
                    ScreenManager.getInstance().setScreen((int)GameScreen.getInstance().previousScreen);
                return packetId;
            }

            case 2564:
            {
                byte costCount = dataInputStream.readByte();
                PlayerUnit.active.guildCosts = new int[costCount];
                for(int i = 0; i < costCount; i++)
                    PlayerUnit.active.guildCosts[i] = dataInputStream.readInt();

                byte capCount = dataInputStream.readByte();
                PlayerUnit.active.guildMemberCaps = new short[capCount];
                for(int i = 0; i < capCount; i++)
                    PlayerUnit.active.guildMemberCaps[i] = dataInputStream.readShort();

                PlayerUnit.active.guildLevel = dataInputStream.readByte();
                PlayerUnit.active.guildRole = dataInputStream.readByte();
                short memberCount = dataInputStream.readShort();
                PlayerUnit.active.guildMemberCount = memberCount;
                short maxMembers = dataInputStream.readShort();
                byte page = dataInputStream.readByte();
                byte pageCount = dataInputStream.readByte();
                PlayerUnit.active.guildMaxMembers = maxMembers;
                byte listCount = dataInputStream.readByte();
                Vector members = new Vector(1, 1);
                for(byte i = 0; i < listCount; i++)
                {
                    ItemGroup member;
                    (member = new ItemGroup()).id = dataInputStream.readInt();
                    member.name = dataInputStream.readUTF();
                    member.rank = dataInputStream.readByte();
                    member.online = dataInputStream.readByte() == 1;
                    if(member.online)
                    {
                        member.setLevel(dataInputStream.readByte());
                        member.profession = dataInputStream.readByte();
                        member.male = dataInputStream.readByte() == 1;
                    }
                    PacketDispatcher.getInstance().insertByPriority(members, member);
                }

                GameController.getInstance();
                GameController.showMessage((byte)34, PlayerUnit.active.guildName);
                PacketDispatcher.getInstance();
                PacketDispatcher.clearUiFocus();
                GameState.getInstance().pageIndex = page;
                GameState.getInstance().pageCount = pageCount;
                GameScreen.getInstance().showList(members);
                GameState.getInstance().listEntries = members;
                return packetId;
            }

            case 2565:
            {
                int inviterId = dataInputStream.readInt();
                String inviterName = dataInputStream.readUTF();
                int guildId = dataInputStream.readInt();
                String guildName = dataInputStream.readUTF();
                GameController.getInstance();
                if(GameController.canShowDialog((byte)12, (byte)2))
                {
                    PacketDispatcher.getInstance();
                    PacketDispatcher.clearUiFocus();
                    GameState.getInstance().seqNumber = guildId;
                    GameState.getInstance().ackNumber = inviterId;
                    StringBuffer text;
                    (text = new StringBuffer()).append(inviterName);
                    text.append("");
                    text.append(guildName);
                    text.append("");
                    DialogManager.getInstance().showMessage((byte)12, text.toString(), (byte)2);
                }
                return packetId;
            }

            case 2566:
            {
                int playerId = dataInputStream.readInt();
                byte joined = dataInputStream.readByte();
                String tag = "";
                if(joined == 1)
                    tag = dataInputStream.readUTF();
                if(GameState.getInstance().players != null)
                {
                    Enumeration players = GameState.getInstance().players.elements();
                    BattleUnit player;
                    do
                    {
                        if(!players.hasMoreElements())
                            return packetId;
                    } while((player = (BaseUnit)players.nextElement()).roleId != playerId);
                    player.guildName = tag;
                    player.labelWidth = -1;
                    if(joined == 1 && playerId == PlayerUnit.active.roleId)
                    {
                        PlayerUnit.active.guildRole = 1;
                        ChatManager.getInstance().showColored((new StringBuilder("")).append(tag).append("").toString(), 12368827);
                        return packetId;
                    }
                    if(playerId == PlayerUnit.active.roleId)
                    {
                        PlayerUnit.active.guildRole = 0;
                        PlayerUnit.active.guildName = "";
                        PlayerUnit.active.labelWidth = -1;
                        GameController.getInstance();
                        if(GameController.isOpen(34))
                            ScreenManager.getInstance().setScreen((int)GameScreen.getInstance().previousScreen);
                        return packetId;
                    }
                }
                return packetId;
            }

            case 2567:
            {
                GameController.getInstance();
                if(GameController.isOpen(34))
                    PacketSender.sendCommandSwitch((byte)1, (byte)GameState.getInstance().pageIndex, 1);
                return packetId;
            }

            case 2568:
                PlayerUnit.active.guildName = dataInputStream.readUTF();
                PlayerUnit.active.guildLeader = dataInputStream.readUTF();
                PlayerUnit.active.guildLevel = dataInputStream.readByte();
                PlayerUnit.active.guildMemberCount = dataInputStream.readShort();
                new InfoScreen("Th\u00F4ng Tin Bang H\u1ED9i", 0, (byte)34);
                InfoScreen.getInstance().setText((new StringBuilder("")).append(PlayerUnit.active.guildName).append("").append(PlayerUnit.active.guildLeader).append("").append(PlayerUnit.active.guildLevel).append("\nTh\u00E0nh Vi\u00EAn Trong Bang: ").append(PlayerUnit.active.guildMemberCount).append(".").toString());
                return packetId;

            case 2569:
                PlayerUnit.active.guildLevel = dataInputStream.readByte();
                PlayerUnit.active.guildMemberCount = dataInputStream.readShort();
                return packetId;

            case 3074:
            {
                String inviter = dataInputStream.readUTF();
                GameState.getInstance().partyInviter = inviter;
                if(!Settings.allowPartyInvites)
                {
                    PacketSender.sendByteFlag((byte)0);
                    return 3074;
                }
                GameController.getInstance();
                if(GameController.canShowDialog((byte)11, (byte)2))
                    DialogManager.getInstance().showMessage((byte)11, (new StringBuilder(String.valueOf(inviter))).append("").toString(), (byte)2);
                return packetId;
            }

            case 3075:
            {
                byte count = dataInputStream.readByte();
                Vector members = new Vector(count, 1);
                for(byte i = 0; i < count; i++)
                {
                    ItemGroup member;
                    (member = new ItemGroup()).group = dataInputStream.readByte();
                    member.id = dataInputStream.readInt();
                    member.name = dataInputStream.readUTF();
                    member.setLevel(dataInputStream.readByte());
                    member.male = dataInputStream.readByte() == 1;
                    member.profession = dataInputStream.readByte();
                    member.rank = dataInputStream.readByte();
                    member.online = dataInputStream.readByte() == 1;
                    members.addElement(member);
                    if(member.name.equals(PlayerUnit.active.name))
                    {
                        PlayerUnit.active.currentTab = member.group;
                        PlayerUnit.active.teamRole = member.rank;
                    }
                    GameController.getInstance();
                    GameController.markPartyMember(member.name, true);
                    if(PlayerUnit.active.camp == 1)
                    {
                        if(member.male)
                            member.iconIndex = 0;
                        else
                            member.iconIndex = 1;
                    } else
                    if(member.male)
                        member.iconIndex = 2;
                    else
                        member.iconIndex = 3;
                }

                GameState.getInstance().partyMembers = members;
                PacketDispatcher.getInstance();
                PacketDispatcher.updatePartyMarks();
                GameController.getInstance();
                GameController.refreshPartyList();
                ChatManager.getInstance().showMessage("");
                PacketDispatcher.getInstance();
                PacketDispatcher.refreshPartyView();
                return packetId;
            }

            case 3076:
            {
                ItemGroup member;
                (member = new ItemGroup()).group = dataInputStream.readByte();
                member.id = dataInputStream.readInt();
                member.name = dataInputStream.readUTF();
                member.setLevel(dataInputStream.readByte());
                member.male = dataInputStream.readByte() == 1;
                member.profession = dataInputStream.readByte();
                member.rank = dataInputStream.readByte();
                member.online = true;
                if(PlayerUnit.active.camp == 1)
                {
                    if(member.male)
                        member.iconIndex = 0;
                    else
                        member.iconIndex = 1;
                } else
                if(member.male)
                    member.iconIndex = 2;
                else
                    member.iconIndex = 3;
                PacketDispatcher.getInstance();
                PacketDispatcher.clearUiFocus();
                ChatManager.getInstance().showColored((new StringBuilder(String.valueOf(member.name))).append("").toString(), 16777215);
                GameController.getInstance();
                GameController.insertQuest(member);
                GameController.getInstance();
                GameController.markPartyMember(member.name, true);
                PacketDispatcher.getInstance();
                PacketDispatcher.updatePartyMarks();
                GameController.getInstance();
                GameController.refreshPartyList();
                PacketDispatcher.getInstance();
                PacketDispatcher.refreshPartyView();
                return packetId;
            }

            case 3077:
            {
                int memberId = dataInputStream.readInt();
                for(byte i = 0; i < GameState.getInstance().partyMembers.size(); i++)
                {
                    if(((ItemGroup)GameState.getInstance().partyMembers.elementAt(i)).id == memberId)
                    {
                        GameController.getInstance();
                        GameController.markPartyMember(((ItemGroup)GameState.getInstance().partyMembers.elementAt(i)).name, false);
                        GameState.getInstance().partyMembers.removeElementAt(i);
                        GameController.getInstance();
                        GameController.refreshPartyList();
                        PacketDispatcher.getInstance();
                        PacketDispatcher.updatePartyMarks();
                        PacketDispatcher.getInstance();
                        PacketDispatcher.refreshPartyView();
                        return packetId;
                    }
                }

                return packetId;
            }

            case 3078:
            {
                byte field = dataInputStream.readByte();
                int memberId = dataInputStream.readInt();
                byte value = dataInputStream.readByte();
                if(GameState.getInstance().partyMembers != null)
                {
                    ItemGroup member = null;
                    for(byte i = 0; i < GameState.getInstance().partyMembers.size(); i++)
                    {
                        if(((ItemGroup)GameState.getInstance().partyMembers.elementAt(i)).id == memberId)
                        {
                            member = (ItemGroup)GameState.getInstance().partyMembers.elementAt(i);
                            break;
                        }
                    }

                    PacketDispatcher.getInstance();
                    PacketDispatcher.reorderList();
                    switch(field)
                    {
                    case 1:
                    {
                        if(member != null)
                        {
                            member.group = value;
                            if(member.name.equals(PlayerUnit.active.name))
                            {
                                PlayerUnit.active.currentTab = member.group;
                                ChatManager.getInstance().showColored((new StringBuilder("")).append(member.group).append("").toString(), 16642234);
                            }
                            PacketDispatcher.getInstance();
                            PacketDispatcher.updatePartyMarks();
                        }
                        GameController.getInstance();
                        GameController.refreshPartyList();
                        break;
                    }

                    case 2:
                        if(member.name.equals(PlayerUnit.active.name))
                        {
                            String message = "";
                            if(member.rank < value)
                            {
                                if(value == 2)
                                    message = "";
                                else
                                if(value == 3)
                                    message = "";
                            } else
                            if(value == 1 && member.rank == 2)
                                message = "";
                            else
                                message = "";
                            PlayerUnit.active.teamRole = value;
                            ChatManager.getInstance().showMessage(message);
                        } else
                        if(value == 1 && member.rank == 2)
                            ChatManager.getInstance().showColored((new StringBuilder(String.valueOf(member.name))).append("").toString(), 16777215);
                        else
                        if(value == 2)
                            ChatManager.getInstance().showColored((new StringBuilder(String.valueOf(member.name))).append("").toString(), 16777215);
                        else
                        if(value == 3)
                            ChatManager.getInstance().showColored((new StringBuilder(String.valueOf(member.name))).append("").toString(), 16777215);
                        member.rank = value;
                        break;

                    case 3:
                        member.online = value == 1;
                        ChatManager.getInstance().showMessage((new StringBuilder(String.valueOf(member.name))).append(" ").append(member.online ? "Tr\u1EF1c Tuy\u1EBFn" : "").toString());
                        break;

                    case 4:
                        member.profession = value;
                        break;

                    case 5:
                        member.setLevel(value);
                        break;

                    default:
                        break;
                    }
                    PacketDispatcher.getInstance();
                    PacketDispatcher.refreshPartyView();
                    return packetId;
                }
                return packetId;
            }

            case 3079:
            {
                String message = dataInputStream.readUTF();
                ChatManager.getInstance().showMessage(message);
                PlayerUnit.active.teamRole = 0;
                PlayerUnit.active.currentTab = 0;
                if(GameState.getInstance().partyMembers != null)
                {
                    for(byte i = 0; i < GameState.getInstance().partyMembers.size(); i++)
                    {
                        GameController.getInstance();
                        GameController.markPartyMember(((ItemGroup)GameState.getInstance().partyMembers.elementAt(i)).name, false);
                    }

                    PacketDispatcher.getInstance();
                    PacketDispatcher.updatePartyMarks();
                }
                GameState.getInstance().partyMembers = null;
                GameState.getInstance().partyInfo = null;
                PacketDispatcher.getInstance();
                PacketDispatcher.refreshPartyView();
                return packetId;
            }

            case 3081:
            {
                byte viewId = dataInputStream.readByte();
                String text = dataInputStream.readUTF();
                if(ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == viewId && InfoScreen.getInstance() != null)
                    InfoScreen.getInstance().setText(text);
                return packetId;
            }

            case 3329:
            {
                FontManager.getInstance();
                byte casterType = dataInputStream.readByte();
                int casterId = dataInputStream.readInt();
                BattleUnit caster = null;
                if(casterType == 2 && GameState.getInstance().players != null)
                    caster = (BaseUnit)GameState.getInstance().players.get(casterId);
                else
                if(casterType == 3 && GameState.getInstance().monsters != null)
                    caster = (Monster)GameState.getInstance().monsters.get(casterId);
                if(caster != null)
                {
                    int skillId = dataInputStream.readInt();
                    FontManager.getInstance();
                    int targetId = dataInputStream.readInt();
                    FontManager.getInstance();
                    byte phase = dataInputStream.readByte();
                    FontManager.getInstance();
                    dataInputStream.readByte();
                    long castTime;
                    if((castTime = dataInputStream.readLong()) < 0L)
                        castTime = 0L;
                    short effectId = dataInputStream.readShort();
                    FontManager.getInstance();
                    String effectName = dataInputStream.readUTF();
                    FontManager.getInstance();
                    String soundName = dataInputStream.readUTF();
                    byte equipSlot = dataInputStream.readByte();
                    short equipSprite = dataInputStream.readShort();
                    short equipFrame = dataInputStream.readShort();
                    if(equipSlot == 5 && casterType == 2)
                    {
                        if(((BaseUnit)caster).setEquipSlot(5, equipSprite, equipFrame) != null)
                        {
                            ((BaseUnit)caster).hasMount = true;
                            ((BaseUnit)caster).mountMoving = false;
                            StatusPanel.labels[0] = "--";
                            StatusPanel.labels[1] = "--";
                            StatusPanel.labels[2] = new StringBuffer(String.valueOf(PlayerUnit.active.speed)).toString();
                        } else
                        {
                            ((BaseUnit)caster).hasMount = false;
                            ((BaseUnit)caster).mountMoving = false;
                        }
                        GameController.getInstance();
                        refreshPreview:
                        {
                            if(!GameController.isOpen(10))
                            {
                                GameController.getInstance();
                                if(!GameController.isOpen(36))
                                {
                                    GameController.getInstance();
                                    if(!GameController.isOpen(37))
                                    {
                                        GameController.getInstance();
                                        if(!GameController.isOpen(38))
                                        {
                                            GameController.getInstance();
                                            if(!GameController.isOpen(-70))
                                            {
                                                GameController.getInstance();
                                                if(!GameController.isOpen(39))
                                                {
                                                    GameController.getInstance();
                                                    if(!GameController.isOpen(33))
                                                    {
                                                        GameController.getInstance();
                                                        if(!GameController.isOpen(21))
                                                        {
                                                            GameController.getInstance();
                                                            if(!GameController.isOpen(22))
                                                                break refreshPreview;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if(GameState.getInstance().previewUnit != null && GameState.getInstance().previewUnit.name.equals(PlayerUnit.active.name))
                                (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        }
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 15 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(15, equipSprite, equipFrame);
                        GameController.getInstance();
                        refreshPreview:
                        {
                            if(!GameController.isOpen(10))
                            {
                                GameController.getInstance();
                                if(!GameController.isOpen(36))
                                {
                                    GameController.getInstance();
                                    if(!GameController.isOpen(37))
                                    {
                                        GameController.getInstance();
                                        if(!GameController.isOpen(38))
                                        {
                                            GameController.getInstance();
                                            if(!GameController.isOpen(-70))
                                            {
                                                GameController.getInstance();
                                                if(!GameController.isOpen(39))
                                                {
                                                    GameController.getInstance();
                                                    if(!GameController.isOpen(33))
                                                    {
                                                        GameController.getInstance();
                                                        if(!GameController.isOpen(21))
                                                        {
                                                            GameController.getInstance();
                                                            if(!GameController.isOpen(22))
                                                                break refreshPreview;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if(GameState.getInstance().previewUnit != null && GameState.getInstance().previewUnit.name.equals(PlayerUnit.active.name))
                                (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        }
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 16 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(16, equipSprite, equipFrame);
                        GameController.getInstance();
                        refreshPreview:
                        {
                            if(!GameController.isOpen(10))
                            {
                                GameController.getInstance();
                                if(!GameController.isOpen(36))
                                {
                                    GameController.getInstance();
                                    if(!GameController.isOpen(37))
                                    {
                                        GameController.getInstance();
                                        if(!GameController.isOpen(38))
                                        {
                                            GameController.getInstance();
                                            if(!GameController.isOpen(-70))
                                            {
                                                GameController.getInstance();
                                                if(!GameController.isOpen(39))
                                                {
                                                    GameController.getInstance();
                                                    if(!GameController.isOpen(33))
                                                    {
                                                        GameController.getInstance();
                                                        if(!GameController.isOpen(21))
                                                        {
                                                            GameController.getInstance();
                                                            if(!GameController.isOpen(22))
                                                                break refreshPreview;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if(GameState.getInstance().previewUnit != null && GameState.getInstance().previewUnit.name.equals(PlayerUnit.active.name))
                                (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        }
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 17 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(17, equipSprite, equipFrame);
                        GameController.getInstance();
                        refreshPreview:
                        {
                            if(!GameController.isOpen(10))
                            {
                                GameController.getInstance();
                                if(!GameController.isOpen(36))
                                {
                                    GameController.getInstance();
                                    if(!GameController.isOpen(37))
                                    {
                                        GameController.getInstance();
                                        if(!GameController.isOpen(38))
                                        {
                                            GameController.getInstance();
                                            if(!GameController.isOpen(-70))
                                            {
                                                GameController.getInstance();
                                                if(!GameController.isOpen(39))
                                                {
                                                    GameController.getInstance();
                                                    if(!GameController.isOpen(33))
                                                    {
                                                        GameController.getInstance();
                                                        if(!GameController.isOpen(21))
                                                        {
                                                            GameController.getInstance();
                                                            if(!GameController.isOpen(22))
                                                                break refreshPreview;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if(GameState.getInstance().previewUnit != null && GameState.getInstance().previewUnit.name.equals(PlayerUnit.active.name))
                                (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        }
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 18 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(18, equipSprite, equipFrame);
                        GameController.getInstance();
                        refreshPreview:
                        {
                            if(!GameController.isOpen(10))
                            {
                                GameController.getInstance();
                                if(!GameController.isOpen(36))
                                {
                                    GameController.getInstance();
                                    if(!GameController.isOpen(37))
                                    {
                                        GameController.getInstance();
                                        if(!GameController.isOpen(38))
                                        {
                                            GameController.getInstance();
                                            if(!GameController.isOpen(-70))
                                            {
                                                GameController.getInstance();
                                                if(!GameController.isOpen(39))
                                                {
                                                    GameController.getInstance();
                                                    if(!GameController.isOpen(33))
                                                    {
                                                        GameController.getInstance();
                                                        if(!GameController.isOpen(21))
                                                        {
                                                            GameController.getInstance();
                                                            if(!GameController.isOpen(22))
                                                                break refreshPreview;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if(GameState.getInstance().previewUnit != null && GameState.getInstance().previewUnit.name.equals(PlayerUnit.active.name))
                                (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        }
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 19 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(19, equipSprite, equipFrame);
                        GameController.getInstance();
                        refreshPreview:
                        {
                            if(!GameController.isOpen(10))
                            {
                                GameController.getInstance();
                                if(!GameController.isOpen(36))
                                {
                                    GameController.getInstance();
                                    if(!GameController.isOpen(37))
                                    {
                                        GameController.getInstance();
                                        if(!GameController.isOpen(38))
                                        {
                                            GameController.getInstance();
                                            if(!GameController.isOpen(-70))
                                            {
                                                GameController.getInstance();
                                                if(!GameController.isOpen(39))
                                                {
                                                    GameController.getInstance();
                                                    if(!GameController.isOpen(33))
                                                    {
                                                        GameController.getInstance();
                                                        if(!GameController.isOpen(21))
                                                        {
                                                            GameController.getInstance();
                                                            if(!GameController.isOpen(22))
                                                                break refreshPreview;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if(GameState.getInstance().previewUnit != null && GameState.getInstance().previewUnit.name.equals(PlayerUnit.active.name))
                                (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        }
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 20 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(20, equipSprite, equipFrame);
                        GameController.getInstance();
                        refreshPreview:
                        {
                            if(!GameController.isOpen(10))
                            {
                                GameController.getInstance();
                                if(!GameController.isOpen(36))
                                {
                                    GameController.getInstance();
                                    if(!GameController.isOpen(37))
                                    {
                                        GameController.getInstance();
                                        if(!GameController.isOpen(38))
                                        {
                                            GameController.getInstance();
                                            if(!GameController.isOpen(-70))
                                            {
                                                GameController.getInstance();
                                                if(!GameController.isOpen(39))
                                                {
                                                    GameController.getInstance();
                                                    if(!GameController.isOpen(33))
                                                    {
                                                        GameController.getInstance();
                                                        if(!GameController.isOpen(21))
                                                        {
                                                            GameController.getInstance();
                                                            if(!GameController.isOpen(22))
                                                                break refreshPreview;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if(GameState.getInstance().previewUnit != null && GameState.getInstance().previewUnit.name.equals(PlayerUnit.active.name))
                                (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        }
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    }
                    if(GameState.getInstance().yCoords == null)
                        GameState.getInstance().yCoords = DrawUtil.createFilledArray(10, 10, -1721473948);
                    if(phase == 1)
                    {
                        FontManager.getInstance();
                        caster.addEffect(skillId, castTime, effectId, effectName, soundName, targetId, (short)1);
                        GameController.getInstance();
                        return packetId;
                    }
                    if(phase == 2)
                    {
                        FontManager.getInstance();
                        caster.addDebuff(skillId, castTime, effectId, effectName, soundName, targetId, (short)1);
                        return packetId;
                    }
                }
                return packetId;
            }

            case 3330:
            {
                FontManager.getInstance();
                byte casterType = dataInputStream.readByte();
                FontManager.getInstance();
                int casterId = dataInputStream.readInt();
                FontManager.getInstance();
                BattleUnit caster = null;
                if(casterType == 2 && GameState.getInstance().players != null)
                    caster = (BaseUnit)GameState.getInstance().players.get(casterId);
                else
                if(casterType == 3 && GameState.getInstance().monsters != null)
                    caster = (Monster)GameState.getInstance().monsters.get(casterId);
                if(caster != null)
                {
                    int skillId = dataInputStream.readInt();
                    FontManager.getInstance();
                    int targetId = dataInputStream.readInt();
                    FontManager.getInstance();
                    byte phase = dataInputStream.readByte();
                    FontManager.getInstance();
                    short effectId = dataInputStream.readShort();
                    FontManager.getInstance();
                    byte equipSlot = dataInputStream.readByte();
                    short equipSprite = dataInputStream.readShort();
                    short equipFrame = dataInputStream.readShort();
                    if(equipSlot == 5 && casterType == 2)
                    {
                        Sprite mountSprite = ((BaseUnit)caster).setEquipSlot(5, equipSprite, equipFrame);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                        if(mountSprite == null)
                        {
                            ((BaseUnit)caster).hasMount = false;
                            ((BaseUnit)caster).mountMoving = false;
                            StatusPanel.labels[0] = "--";
                            StatusPanel.labels[1] = "--";
                            StatusPanel.labels[2] = new StringBuffer(String.valueOf(PlayerUnit.active.speed)).toString();
                        }
                        GameController.getInstance();
                        if(GameController.isOpen(-6))
                        {
                            if(GameState.getInstance().previewUnit != null)
                            {
                                if(GameState.getInstance().selectedPlayer != null)
                                    GameState.getInstance().previewUnit = ((BaseUnit)GameState.getInstance().selectedPlayer).copy();
                                else
                                    GameState.getInstance().previewUnit = PlayerUnit.active.copy();
                                GameState.getInstance().previewUnit.setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                            }
                        } else
                        if(GameState.getInstance().selectedPlayer == null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 15 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(15, equipSprite, equipFrame);
                        GameController.getInstance();
                        if(GameController.isOpen(-6))
                        {
                            if(GameState.getInstance().previewUnit != null)
                            {
                                if(GameState.getInstance().selectedPlayer != null)
                                    GameState.getInstance().previewUnit = ((BaseUnit)GameState.getInstance().selectedPlayer).copy();
                                else
                                    GameState.getInstance().previewUnit = PlayerUnit.active.copy();
                                GameState.getInstance().previewUnit.setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                            }
                        } else
                        if(GameState.getInstance().selectedPlayer == null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 16 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(16, equipSprite, equipFrame);
                        GameController.getInstance();
                        if(GameController.isOpen(-6))
                        {
                            if(GameState.getInstance().previewUnit != null)
                            {
                                if(GameState.getInstance().selectedPlayer != null)
                                    GameState.getInstance().previewUnit = ((BaseUnit)GameState.getInstance().selectedPlayer).copy();
                                else
                                    GameState.getInstance().previewUnit = PlayerUnit.active.copy();
                                GameState.getInstance().previewUnit.setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                            }
                        } else
                        if(GameState.getInstance().selectedPlayer == null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 17 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(17, equipSprite, equipFrame);
                        GameController.getInstance();
                        if(GameController.isOpen(-6))
                        {
                            if(GameState.getInstance().previewUnit != null)
                            {
                                if(GameState.getInstance().selectedPlayer != null)
                                    GameState.getInstance().previewUnit = ((BaseUnit)GameState.getInstance().selectedPlayer).copy();
                                else
                                    GameState.getInstance().previewUnit = PlayerUnit.active.copy();
                                GameState.getInstance().previewUnit.setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                            }
                        } else
                        if(GameState.getInstance().selectedPlayer == null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 18 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(18, equipSprite, equipFrame);
                        GameController.getInstance();
                        if(GameController.isOpen(-6))
                        {
                            if(GameState.getInstance().previewUnit != null)
                            {
                                if(GameState.getInstance().selectedPlayer != null)
                                    GameState.getInstance().previewUnit = ((BaseUnit)GameState.getInstance().selectedPlayer).copy();
                                else
                                    GameState.getInstance().previewUnit = PlayerUnit.active.copy();
                                GameState.getInstance().previewUnit.setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                            }
                        } else
                        if(GameState.getInstance().selectedPlayer == null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 19 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(19, equipSprite, equipFrame);
                        GameController.getInstance();
                        if(GameController.isOpen(-6))
                        {
                            if(GameState.getInstance().previewUnit != null)
                            {
                                if(GameState.getInstance().selectedPlayer != null)
                                    GameState.getInstance().previewUnit = ((BaseUnit)GameState.getInstance().selectedPlayer).copy();
                                else
                                    GameState.getInstance().previewUnit = PlayerUnit.active.copy();
                                GameState.getInstance().previewUnit.setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                            }
                        } else
                        if(GameState.getInstance().selectedPlayer == null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 20 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(20, equipSprite, equipFrame);
                        GameController.getInstance();
                        if(GameController.isOpen(-6))
                        {
                            if(GameState.getInstance().previewUnit != null)
                            {
                                if(GameState.getInstance().selectedPlayer != null)
                                    GameState.getInstance().previewUnit = ((BaseUnit)GameState.getInstance().selectedPlayer).copy();
                                else
                                    GameState.getInstance().previewUnit = PlayerUnit.active.copy();
                                GameState.getInstance().previewUnit.setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                            }
                        } else
                        if(GameState.getInstance().selectedPlayer == null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    }
                    if(phase == 1)
                    {
                        FontManager.getInstance();
                        (new StringBuilder("")).append(targetId).append(" ").append(effectId);
                        caster.removeEffect(targetId, skillId);
                        GameController.getInstance();
                        return packetId;
                    }
                    if(phase == 2)
                    {
                        FontManager.getInstance();
                        caster.removeDebuff(targetId, skillId);
                        return packetId;
                    }
                }
                return packetId;
            }

            case 3331:
            {
                FontManager.getInstance();
                byte casterType = dataInputStream.readByte();
                int casterId = dataInputStream.readInt();
                FontManager.getInstance();
                BattleUnit caster = null;
                if(casterType == 2 && GameState.getInstance().players != null)
                    caster = (BaseUnit)GameState.getInstance().players.get(casterId);
                else
                if(casterType == 3 && GameState.getInstance().monsters != null)
                    caster = (Monster)GameState.getInstance().monsters.get(casterId);
                if(caster != null)
                {
                    int skillId = dataInputStream.readInt();
                    int targetX = dataInputStream.readInt();
                    int targetY = dataInputStream.readInt();
                    byte phase = dataInputStream.readByte();
                    short effectId = dataInputStream.readShort();
                    dataInputStream.readByte();
                    long castTime;
                    if((castTime = dataInputStream.readLong()) < 0L)
                        castTime = 0L;
                    short soundId = dataInputStream.readShort();
                    FontManager.getInstance();
                    String effectName = dataInputStream.readUTF();
                    byte equipSlot = dataInputStream.readByte();
                    short equipSprite = dataInputStream.readShort();
                    short equipFrame = dataInputStream.readShort();
                    if(equipSlot == 5 && casterType == 2)
                    {
                        if(((BaseUnit)caster).setEquipSlot(5, equipSprite, equipFrame) != null)
                        {
                            ((BaseUnit)caster).hasMount = true;
                            ((BaseUnit)caster).mountMoving = false;
                            StatusPanel.labels[0] = "--";
                            StatusPanel.labels[1] = "--";
                            StatusPanel.labels[2] = new StringBuffer(String.valueOf(PlayerUnit.active.speed)).toString();
                        } else
                        {
                            ((BaseUnit)caster).hasMount = false;
                            ((BaseUnit)caster).mountMoving = false;
                        }
                        if(GameState.getInstance().previewUnit != null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, GameState.getInstance().previewUnit.facing, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 15 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(15, equipSprite, equipFrame);
                        if(GameState.getInstance().previewUnit != null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, GameState.getInstance().previewUnit.facing, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 16 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(16, equipSprite, equipFrame);
                        if(GameState.getInstance().previewUnit != null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, GameState.getInstance().previewUnit.facing, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 17 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(17, equipSprite, equipFrame);
                        if(GameState.getInstance().previewUnit != null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, GameState.getInstance().previewUnit.facing, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 18 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(18, equipSprite, equipFrame);
                        if(GameState.getInstance().previewUnit != null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, GameState.getInstance().previewUnit.facing, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 19 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(19, equipSprite, equipFrame);
                        if(GameState.getInstance().previewUnit != null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, GameState.getInstance().previewUnit.facing, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    } else
                    if(equipSlot == 20 && casterType == 2)
                    {
                        ((BaseUnit)caster).setEquipSlot(20, equipSprite, equipFrame);
                        if(GameState.getInstance().previewUnit != null)
                            (GameState.getInstance().previewUnit = PlayerUnit.active.copy()).setPathDirection((byte)0, GameState.getInstance().previewUnit.facing, (byte)1);
                        ((BaseUnit)caster).setPathDirection(((BaseUnit)caster).state, ((BaseUnit)caster).facing, (byte)1);
                    }
                    if(phase == 1)
                    {
                        FontManager.getInstance();
                        caster.updateOrAddEffect(skillId, targetX, targetY, castTime, effectId, soundId, effectName);
                        return packetId;
                    }
                    if(phase == 2)
                    {
                        FontManager.getInstance();
                        caster.updateOrAddDebuff(skillId, targetX, targetY, castTime, effectId, soundId, effectName);
                        return packetId;
                    }
                }
                return packetId;
            }

            case 3589:
            {
                int questId = dataInputStream.readInt();
                GameController.getInstance();
                GameController.clearItemCooldown(questId);
                return packetId;
            }

            case 3591:
            {
                int count;
                int npcIds[] = new int[count = dataInputStream.readInt()];
                int markStates[] = new int[count];
                for(int i = 0; i < count; i++)
                {
                    npcIds[i] = dataInputStream.readInt();
                    markStates[i] = dataInputStream.readInt();
                }

                PacketDispatcher.getInstance();
                PacketDispatcher.updateSkillValues(npcIds, markStates);
                return packetId;
            }

            case 3600:
            {
                PacketDispatcher.getInstance();
                PacketDispatcher.readSkillCast(dataInputStream);
                return packetId;
            }

            case 3843:
            {
                byte count = dataInputStream.readByte();
                Vector quests = null;
                if(count > 0)
                {
                    quests = new Vector(1, 1);
                    for(byte i = 0; i < count; i++)
                    {
                        QuestInfo quest;
                        (quest = new QuestInfo()).id = dataInputStream.readInt();
                        quest.title = dataInputStream.readUTF();
                        quest.description = dataInputStream.readUTF();
                        quests.addElement(quest);
                    }

                }
                GameController.getInstance();
                if(GameController.isOpen(63))
                {
                    GameScreen.getInstance().questList = quests;
                    PacketDispatcher.getInstance();
                    PacketDispatcher.clearUiFocus();
                    GameScreen.getInstance().initTitledList();
                }
                GameController.getInstance();
                if(GameController.isOpen(64))
                {
                    GameScreen.getInstance().questList = quests;
                    PacketDispatcher.getInstance();
                    PacketDispatcher.clearUiFocus();
                    GameScreen.getInstance().initTitledList();
                }
                return packetId;
            }

            case 3846:
            {
                int npcId = dataInputStream.readInt();
                byte questState = dataInputStream.readByte();
                GameController.getInstance();
                Npc npc = GameController.findNpc(npcId);
                FontManager.getInstance();
                (new StringBuilder("")).append(npcId).append("_task = ").append(questState);
                if(npc != null)
                {
                    npc.setTask(questState);
                    npc.state2 = questState;
                    boolean logging = GameData.debugMode;
                }
                return packetId;
            }

            case 3847:
            {
                byte count = dataInputStream.readByte();
                Vector quests = null;
                if(count > 0)
                {
                    quests = new Vector(count);
                    for(byte i = 0; i < count; i++)
                    {
                        QuestInfo quest;
                        (quest = new QuestInfo()).id = dataInputStream.readInt();
                        quest.type = dataInputStream.readByte();
                        quest.title = dataInputStream.readUTF();
                        quest.completed = dataInputStream.readByte() == 1;
                        dataInputStream.readByte();
                        quests.addElement(quest);
                    }

                }
                GameState.getInstance().activeQuests = quests;
                return packetId;
            }

            case 3848:
            {
                int questId = dataInputStream.readInt();
                int targetId = dataInputStream.readInt();
                byte progress = dataInputStream.readByte();
                String text = dataInputStream.readUTF();
                ChatManager.getInstance().showMessage(text);
                GameController.getInstance();
                if(GameController.isOpen(-127) && GameState.getInstance().eventsA != null)
                {
                    search:
                    for(int i = 0; i < GameState.getInstance().eventsA.size(); i++)
                    {
                        QuestInfo quest;
                        if((quest = (QuestInfo)GameState.getInstance().eventsA.elementAt(i)).id == questId)
                        {
                            for(int j = 0; j < quest.targetNames.length; j++)
                            {
                                if(quest.targetIds[j] == targetId)
                                {
                                    quest.targetNames[j] = text;
                                    quest.targetCounts[j] = progress;
                                    GameScreen.getInstance().openQuestDetail();
                                    break search;
                                }
                            }

                        }
                    }

                }
                if(dataInputStream.readByte() == 1 && GameState.getInstance().activeQuests != null)
                {
                    for(byte i = 0; i < GameState.getInstance().activeQuests.size(); i++)
                    {
                        if(((QuestInfo)GameState.getInstance().activeQuests.elementAt(i)).id == questId)
                        {
                            ChatManager.getInstance().showMessage((new StringBuilder("")).append(((QuestInfo)GameState.getInstance().activeQuests.elementAt(i)).title).append("").toString());
                            ((QuestInfo)GameState.getInstance().activeQuests.elementAt(i)).completed = true;
                            return packetId;
                        }
                    }

                    return packetId;
                }
                return packetId;
            }

            case 3849:
            {
                byte count = dataInputStream.readByte();
                FontManager.getInstance();
                for(byte i = 0; i < count; i++)
                {
                    int npcId = dataInputStream.readInt();
                    byte questState = dataInputStream.readByte();
                    GameController.getInstance();
                    Npc npc = GameController.findNpc(npcId);
                    FontManager.getInstance();
                    (new StringBuilder("")).append(npcId).append("_type = ").append(questState);
                    if(npc != null)
                    {
                        npc.setTask(questState);
                        boolean logging = GameData.debugMode;
                    }
                }

                return packetId;
            }

            case 3856:
            {
                byte detailType = dataInputStream.readByte();
                int questId = dataInputStream.readInt();
                QuestInfo quest = new QuestInfo();
                if(GameState.getInstance().activeQuests != null)
                {
                    for(byte i = 0; i < GameState.getInstance().activeQuests.size(); i++)
                    {
                        QuestInfo active;
                        if((active = (QuestInfo)GameState.getInstance().activeQuests.elementAt(i)).id == questId)
                        {
                            quest.title = active.title;
                            quest.type = active.type;
                            break;
                        }
                    }

                }
                quest.id = questId;
                if(detailType == 1)
                {
                    quest.description = dataInputStream.readUTF();
                    quest.exp = dataInputStream.readInt();
                    quest.gold = dataInputStream.readInt();
                    byte targetCount;
                    if((targetCount = dataInputStream.readByte()) > 0)
                    {
                        quest.targetIds = new int[targetCount];
                        quest.targetNames = new String[targetCount];
                        quest.targetCounts = new byte[targetCount];
                        quest.targetTotals = new byte[targetCount];
                        for(byte i = 0; i < targetCount; i++)
                        {
                            quest.targetIds[i] = dataInputStream.readInt();
                            quest.targetCounts[i] = dataInputStream.readByte();
                            quest.targetNames[i] = dataInputStream.readUTF();
                            quest.targetTotals[i] = dataInputStream.readByte();
                        }

                    }
                    quest.page = 0;
                    (GameState.getInstance().eventsA = new Vector(1, 1)).addElement(quest);
                    return packetId;
                }
                QuestInfo shown = null;
                if(GameState.getInstance().eventsA != null)
                    shown = (QuestInfo)GameState.getInstance().eventsA.elementAt(0);
                byte rewardCount;
                if((rewardCount = dataInputStream.readByte()) > 0)
                {
                    shown.choiceRewards = new Hashtable(rewardCount);
                    for(byte i = 0; i < rewardCount; i++)
                    {
                        RecordData item;
                        (item = new RecordData()).id = dataInputStream.readInt();
                        item.name = dataInputStream.readUTF();
                        item.quality = dataInputStream.readByte();
                        item.nameColor = GameData.statValues[item.quality];
                        item.iconId = dataInputStream.readShort();
                        item.description = dataInputStream.readUTF();
                        item.count = dataInputStream.readShort();
                        shown.choiceRewards.put((int)i, item);
                    }

                }
                byte choiceCount;
                if((choiceCount = dataInputStream.readByte()) > 0)
                {
                    shown.fixedRewards = new Hashtable(choiceCount);
                    for(byte i = 0; i < choiceCount; i++)
                    {
                        RecordData item;
                        (item = new RecordData()).name = dataInputStream.readUTF();
                        item.quality = dataInputStream.readByte();
                        item.nameColor = GameData.statValues[item.quality];
                        item.iconId = dataInputStream.readShort();
                        item.description = dataInputStream.readUTF();
                        item.count = dataInputStream.readShort();
                        shown.fixedRewards.put((int)i, item);
                    }

                }
                if(dataInputStream.readInt() > 0)
                {
                    shown.bonusItems = new Hashtable(1);
                    RecordData item;
                    (item = new RecordData()).name = dataInputStream.readUTF();
                    item.iconId = dataInputStream.readShort();
                    item.description = dataInputStream.readUTF();
                    shown.bonusItems.put(1, item);
                }
                (GameState.getInstance().eventsA = new Vector(1, 1)).addElement(shown);
                GameScreen.getInstance().preloadQuestIcons();
                GameScreen.getInstance().openQuestDetail();
                return packetId;
            }

            case 3857:
            {
                byte result = dataInputStream.readByte();
                int questId = dataInputStream.readInt();
                String questName = dataInputStream.readUTF();
                if(result == 1)
                {
                    ChatManager.getInstance().showMessage((new StringBuilder("")).append(questName).append("").toString());
                    byte questType = dataInputStream.readByte();
                    boolean completed = dataInputStream.readByte() == 1;
                    dataInputStream.readByte();
                    QuestInfo quest;
                    (quest = new QuestInfo()).id = questId;
                    quest.title = questName;
                    quest.type = questType;
                    quest.completed = completed;
                    if(GameState.getInstance().activeQuests == null)
                        GameState.getInstance().activeQuests = new Vector(1, 1);
                    GameState.getInstance().activeQuests.addElement(quest);
                    GameController.getInstance();
                    if(GameController.isOpen(63))
                    {
                        PacketDispatcher.getInstance();
                        PacketDispatcher.clearUiFocus();
                        GameScreen.getInstance().refreshQuests();
                    }
                    return packetId;
                }
                if(result == 3)
                    ChatManager.getInstance().showMessage((new StringBuilder("")).append(questName).append("").toString());
                else
                    ChatManager.getInstance().showMessage((new StringBuilder("")).append(questName).append("").toString());
                if(GameState.getInstance().activeQuests != null)
                {
                    for(int i = 0; i < GameState.getInstance().activeQuests.size(); i++)
                    {
                        if(((QuestInfo)GameState.getInstance().activeQuests.elementAt(i)).id == questId)
                        {
                            GameState.getInstance().activeQuests.removeElementAt(i);
                            if(GameState.getInstance().activeQuests.isEmpty())
                                GameState.getInstance().activeQuests = null;
                            GameController.getInstance();
                            if(GameController.isOpen(63))
                            {
                                PacketDispatcher.getInstance();
                                PacketDispatcher.clearUiFocus();
                                GameScreen.getInstance().refreshQuests();
                            }
                            return packetId;
                        }
                    }

                    return packetId;
                }
                return packetId;
            }

            case 3859:
            {
                int questCount = dataInputStream.readInt();
                int questLimit = dataInputStream.readInt();
                GameState.getInstance().countA = questCount;
                GameState.getInstance().countB = questLimit;
                return packetId;
            }

            case 6657:
            {
                PacketDispatcher.getInstance();
                PacketDispatcher.updateItemSlot(dataInputStream);
                return packetId;
            }

            case 6658:
            {
                PacketDispatcher.getInstance();
                PacketDispatcher.updateBagSlot(dataInputStream);
                return packetId;
            }

            case 6660:
                GameState.getInstance().shopData = null;
                if(ChatManager.getInstance().overlayScreen != null)
                    ScreenManager.getInstance().setScreen((int)GameScreen.getInstance().previousScreen);
                return packetId;

            case 7185:
            {
                byte unitType = dataInputStream.readByte();
                int unitId = dataInputStream.readInt();
                byte status = dataInputStream.readByte();
                if(unitType == 2 && GameState.getInstance().players != null)
                {
                    BaseUnit player;
                    if((player = (BaseUnit)GameState.getInstance().players.get(unitId)) != null)
                    {
                        if(status == 1)
                        {
                            GameController.getInstance();
                            GameController.concealCharacter(player);
                            return packetId;
                        }
                        if(status == 2)
                        {
                            GameController.getInstance();
                            GameController.revealCharacter(player);
                            return packetId;
                        }
                        if(status == 3)
                        {
                            player.revived = true;
                            if(player.roleId == PlayerUnit.active.roleId)
                                GameController.getInstance().autoTarget = null;
                            return packetId;
                        }
                        if(status == 4)
                        {
                            if(player.state != 5 && !player.hasActionType((byte)5))
                            {
                                player.queueAction((byte)5, player.facing);
                                GameController.getInstance();
                                GameController.updateHpBar(player, 0, player.maxHp);
                                GameController.getInstance();
                                GameController.updateMpBar(player, 0, player.maxMp);
                                if(unitId == PlayerUnit.active.roleId)
                                {
                                    GameController.getInstance().showNotice("", (byte)1);
                                    return packetId;
                                }
                            }
                            return packetId;
                        }
                        if(status >= 5 && status <= 9)
                        {
                            player.addBuff((byte)(status - 4));
                            if(player.roleId == PlayerUnit.active.roleId)
                            {
                                PacketDispatcher.getInstance();
                                PacketDispatcher.resetSceneFlags();
                            }
                            return packetId;
                        }
                        if(status >= 10 && status <= 14)
                        {
                            player.removeBuff((byte)(status - 9));
                            if(player.roleId == PlayerUnit.active.roleId)
                            {
                                PacketDispatcher.getInstance();
                                PacketDispatcher.resetSceneFlags();
                            }
                            return packetId;
                        }
                    }
                    return packetId;
                }
                Monster monster;
                if(unitType == 3 && GameState.getInstance().monsters != null && (monster = (Monster)GameState.getInstance().monsters.get(unitId)) != null)
                {
                    if(status == 2)
                    {
                        monster.queueAction((byte)3, (byte)4);
                        return packetId;
                    }
                    if(status == 4)
                    {
                        FontManager.getInstance();
                        (new StringBuilder("")).append(unitId).append("Name").append(monster.name);
                        monster.queueAction((byte)5, monster.facing);
                        return packetId;
                    }
                    if(status >= 5 && status <= 9)
                    {
                        monster.addBuff((byte)(status - 4));
                        return packetId;
                    }
                    if(status >= 10 && status <= 14)
                    {
                        monster.removeBuff((byte)(status - 9));
                        return packetId;
                    }
                }
                return packetId;
            }

            case 7186:
            {
                byte unitType = dataInputStream.readByte();
                int unitId = dataInputStream.readInt();
                int hp = dataInputStream.readInt();
                int change = dataInputStream.readInt();
                byte showChange = dataInputStream.readByte();
                byte critical = dataInputStream.readByte();
                BattleUnit unit = null;
                if(unitType == 2 && GameState.getInstance().players != null)
                {
                    GameController.getInstance();
                    GameController.updateHpBar((BaseUnit)GameState.getInstance().players.get(Integer.valueOf(unitId)), hp, -1);
                    unit = (BaseUnit)GameState.getInstance().players.get(unitId);
                } else
                if(unitType == 3 && GameState.getInstance().monsters != null)
                    unit = (Monster)GameState.getInstance().monsters.get(unitId);
                if(unit != null)
                {
                    unit.hp = hp;
                    if(unit.hp > unit.maxHp)
                        unit.hp = unit.maxHp;
                    if(showChange == 1 && change != 0 && unit.state != 5)
                    {
                        if(change > 0)
                        {
                            if(unit.hp < unit.maxHp)
                                unit.addHeal(change);
                            if(unitId == PlayerUnit.active.roleId)
                                GameController.getInstance().showNotice((new StringBuilder("")).append(Math.abs(change)).append("").toString(), (byte)3);
                            else
                                GameController.getInstance().showNotice((new StringBuilder("")).append(unit.name).append(" ").append(Math.abs(change)).append("").toString(), (byte)4);
                        } else
                        if(critical == 1)
                        {
                            unit.showDamage(-change, (byte)2);
                            if(unitId == PlayerUnit.active.roleId)
                                GameController.getInstance().showNotice((new StringBuilder("")).append(Math.abs(change)).append("").toString(), (byte)2);
                            else
                                GameController.getInstance().showNotice((new StringBuilder("")).append(Math.abs(change)).append(" s\u00E1t th\u01B0\u01A1ng tr\u00ED m\u1EA1ng cho ").append(unit.name).toString(), (byte)1);
                        } else
                        {
                            unit.showDamage(-change, (byte)1);
                            if(unitId == PlayerUnit.active.roleId)
                                GameController.getInstance().showNotice((new StringBuilder("")).append(Math.abs(change)).append("").toString(), (byte)2);
                            else
                                GameController.getInstance().showNotice((new StringBuilder("")).append(Math.abs(change)).append(" s\u00E1t th\u01B0\u01A1ng cho ").append(unit.name).toString(), (byte)1);
                        }
                    }
                }
                if(ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == -7)
                    GameScreen.getInstance().refreshView();
                return packetId;
            }

            case 7187:
            {
                byte unitType = dataInputStream.readByte();
                int unitId = dataInputStream.readInt();
                BattleUnit unit = null;
                if(unitType == 2 && GameState.getInstance().players != null)
                {
                    if((unit = (BaseUnit)GameState.getInstance().players.get(unitId)).name.equals(PlayerUnit.active.name))
                        GameController.getInstance().showNotice("", (byte)2);
                    else
                        GameController.getInstance().showNotice((new StringBuilder("")).append(unit.name).toString(), (byte)1);
                } else
                if(unitType == 3 && GameState.getInstance().monsters != null)
                {
                    unit = (Monster)GameState.getInstance().monsters.get(unitId);
                    GameController.getInstance().showNotice((new StringBuilder("")).append(unit.name).toString(), (byte)1);
                }
                if(unit != null)
                    unit.showDamage(0, (byte)3);
                return packetId;
            }

            case 7189:
            {
                byte unitType = dataInputStream.readByte();
                int unitId = dataInputStream.readInt();
                int mp = dataInputStream.readInt();
                byte showChange = dataInputStream.readByte();
                BattleUnit unit = null;
                if(unitType == 2 && GameState.getInstance().players != null)
                {
                    GameController.getInstance();
                    GameController.updateMpBar((BaseUnit)GameState.getInstance().players.get(Integer.valueOf(unitId)), mp, -1);
                    unit = (BaseUnit)GameState.getInstance().players.get(unitId);
                } else
                if(unitType == 3 && GameState.getInstance().monsters != null)
                    unit = (Monster)GameState.getInstance().monsters.get(unitId);
                if(unit != null)
                {
                    int change = mp - unit.mp;
                    if(showChange == 1 && change != 0 && unit.state != 5)
                    {
                        if(change > 0)
                            unit.addShield(change);
                        else
                            unit.addPoison(change);
                    }
                    unit.mp = mp;
                    if(unit.mp > unit.maxMp)
                        unit.mp = unit.maxMp;
                }
                if(ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == -7)
                    GameScreen.getInstance().refreshView();
                return packetId;
            }

            case 7190:
            {
                byte attackerType = dataInputStream.readByte();
                int attackerId = dataInputStream.readInt();
                byte targetType = dataInputStream.readByte();
                int targetId = dataInputStream.readInt();
                short effectSprite = dataInputStream.readShort();
                short effectFrame = dataInputStream.readShort();
                BattleUnit attacker = null;
                if(attackerType == 2 && GameState.getInstance().players != null)
                    attacker = (BaseUnit)GameState.getInstance().players.get(attackerId);
                else
                if(attackerType == 3 && GameState.getInstance().monsters != null)
                    attacker = (Monster)GameState.getInstance().monsters.get(attackerId);
                else
                if(attackerType == 4 && GameState.getInstance().chatMap != null)
                    attacker = (Pet)GameState.getInstance().chatMap.get(attackerId);
                if(attacker != null)
                {
                    BattleUnit target = null;
                    if(targetType == 2 && GameState.getInstance().players != null)
                    {
                        target = (BaseUnit)GameState.getInstance().players.get(targetId);
                        if(targetId == PlayerUnit.active.roleId && GameState.getInstance().chatIndex == -1)
                            PlayerUnit.active.selectShop(attacker);
                    } else
                    if(targetType == 3 && GameState.getInstance().monsters != null)
                        target = (Monster)GameState.getInstance().monsters.get(targetId);
                    if(target != null && attackerType == 2 && (targetType == 3 || targetType == 2))
                    {
                        Skill skill;
                        (skill = new Skill(effectSprite, effectFrame, (byte)1)).phase = 1;
                        skill.layer = 2;
                        skill.speed = 1;
                        skill.looping = false;
                        if(targetType == 3)
                        {
                            if(GameData.showEffects)
                                SkillCaster.getInstance().castEffect(target, null, skill);
                            else
                                ((Monster)target).addSkill(skill);
                        } else
                        if(targetType == 2)
                        {
                            if(GameData.showEffects)
                                SkillCaster.getInstance().castEffect(target, null, skill);
                            else
                                ((BaseUnit)target).addSkill(skill);
                        }
                    }
                    if(attackerId != PlayerUnit.active.roleId)
                    {
                        if(target != null)
                        {
                            GameController.getInstance();
                            attacker.queueAction((byte)2, GameController.calcDirection(attacker.tileX, attacker.tileY, attacker.flags, target.tileX, target.tileY, target.flags));
                            return packetId;
                        }
                        attacker.queueAction((byte)2, attacker.facing);
                        return packetId;
                    }
                }
                return packetId;
            }

            case 7200:
            {
                byte pkFlag = dataInputStream.readByte();
                GameController.getInstance().pkMode = pkFlag == 1;
                if(GameController.getInstance().pkMode)
                    GameController.getInstance().addStatus((short)5);
                else
                    GameController.getInstance().removeStatus((short)5);
                if(!GameController.getInstance().pkMode && GameState.getInstance().deferredList != null)
                {
                    PacketDispatcher.getInstance();
                    PacketDispatcher.sendDeferred(GameState.getInstance().deferredList, GameState.getInstance().deferredArgs);
                    GameState.getInstance().deferredList = null;
                    GameState.getInstance().deferredArgs = null;
                }
                return packetId;
            }

            case 7425:
            {
                byte listType = dataInputStream.readByte();
                dataInputStream.readUTF();
                GameState.getInstance();
                dataInputStream.readByte();
                PacketDispatcher.getInstance();
                Hashtable items;
                if((items = PacketDispatcher.readItemTable(dataInputStream, listType)) != null)
                {
                    PacketDispatcher.getInstance();
                    PacketDispatcher.clearUiFocus();
                    GameState.getInstance().mapTable = items;
                    GameController.getInstance().checkQuestComplete();
                }
                return packetId;
            }

            case 7426:
            {
                FontManager.getInstance();
                byte listType = dataInputStream.readByte();
                dataInputStream.readUTF();
                FontManager.getInstance();
                byte page = dataInputStream.readByte();
                FontManager.getInstance();
                GameState.getInstance().storePage = page;
                PacketDispatcher.getInstance();
                Hashtable items = PacketDispatcher.readItemTable(dataInputStream, listType);
                GameController.getInstance();
                if(GameController.isOpen(10))
                {
                    GameState.getInstance().storePage = page;
                    if(items != null)
                    {
                        Enumeration entries = items.elements();
                        while(entries.hasMoreElements())
                        {
                            RecordData item = (RecordData)entries.nextElement();
                            if(GameState.getInstance().equippedItems != null)
                            {
                                int itemId = item.id;
                                Enumeration equipped = GameState.getInstance().equippedItems.elements();
                                while(equipped.hasMoreElements())
                                {
                                    RecordData worn = (RecordData)equipped.nextElement();
                                    if(itemId == worn.sourceId)
                                        item.count -= worn.count;
                                }
                            }
                            GameController.getInstance();
                            GameController.cacheImage(item.iconId, "prop");
                        }
                    }
                    GameController.getInstance();
                    if(!GameController.isOpen(10))
                    {
                        GameController.getInstance();
                        if(!GameController.isOpen(33))
                        {
                            GameState.getInstance().imageCache = null;
                            return packetId;
                        }
                    }
                    PacketDispatcher.getInstance();
                    PacketDispatcher.clearUiFocus();
                    GameState.getInstance().nameTable = items;
                    GameScreen.getInstance().redrawList();
                }
                return packetId;
            }

            case 7427:
            case 7429:
            case 7430:
            case 7444:
            {
                byte listType = dataInputStream.readByte();
                dataInputStream.readUTF();
                GameState.getInstance();
                byte page = dataInputStream.readByte();
                boolean open = false;
                if(packetId == 7427)
                {
                    GameController.getInstance();
                    open = GameController.isOpen(36);
                    if(GameScreen.getInstance().screenId == -81 && GameScreen.shortcutTab == 1)
                        open = true;
                } else
                if(packetId == 7430)
                {
                    GameController.getInstance();
                    open = GameController.isOpen(37);
                } else
                if(packetId == 7429)
                {
                    GameController.getInstance();
                    open = GameController.isOpen(38);
                } else
                if(packetId == 7444)
                {
                    GameController.getInstance();
                    open = GameController.isOpen(39);
                    if(GameScreen.getInstance().screenId == -81 && GameScreen.shortcutTab == 4)
                        open = true;
                }
                if(open)
                {
                    PacketDispatcher.getInstance();
                    PacketDispatcher.clearUiFocus();
                    PacketDispatcher.getInstance();
                    Hashtable items = PacketDispatcher.readItemTable(dataInputStream, listType);
                    GameState.getInstance().storePage = page;
                    if(GameScreen.getInstance().screenId != -81)
                        GameState.getInstance().dialogA.setItemCount((int)page);
                    if(items != null)
                    {
                        Enumeration entries = items.elements();
                        while(entries.hasMoreElements())
                        {
                            RecordData item = (RecordData)entries.nextElement();
                            if(GameState.getInstance().equippedItems != null)
                            {
                                int itemId = item.id;
                                Enumeration equipped = GameState.getInstance().equippedItems.elements();
                                while(equipped.hasMoreElements())
                                {
                                    RecordData worn = (RecordData)equipped.nextElement();
                                    if(itemId == worn.sourceId)
                                        item.count -= worn.count;
                                }
                            }
                            GameController.getInstance();
                            GameController.cacheImage(item.iconId, "prop");
                        }
                    }
                    if(packetId == 7427)
                    {
                        GameController.getInstance();
                        open = GameController.isOpen(36);
                        if(GameScreen.getInstance().screenId == -81 && GameScreen.shortcutTab == 1)
                            open = true;
                    } else
                    if(packetId == 7430)
                    {
                        GameController.getInstance();
                        open = GameController.isOpen(37);
                    } else
                    if(packetId == 7429)
                    {
                        GameController.getInstance();
                        open = GameController.isOpen(38);
                    } else
                    if(packetId == 7444)
                    {
                        GameController.getInstance();
                        open = GameController.isOpen(39);
                        if(GameScreen.getInstance().screenId == -81 && GameScreen.shortcutTab == 4)
                            open = true;
                    }
                    if(open)
                    {
                        GameState.getInstance().nameTable = items;
                        GameScreen.getInstance().selectItem(GameState.getInstance().nameTable, GameScreen.getInstance().getItemY());
                        return packetId;
                    }
                    GameState.getInstance().imageCache = null;
                }
                return packetId;
            }

            case 7431:
            {
                byte count = dataInputStream.readByte();
                for(byte i = 0; i < count; i++)
                {
                    byte slot = dataInputStream.readByte();
                    short durability = dataInputStream.readShort();
                    RecordData item;
                    if((item = (RecordData)GameState.getInstance().mapTable.get((int)slot)) != null)
                    {
                        item.durability = durability;
                        if(item.durability == 0)
                            item.nameColor = GameData.statValues[0];
                        else
                            item.nameColor = item.quality < 0 ? 0 : GameData.statValues[item.quality];
                    }
                }

                GameController.getInstance().checkQuestComplete();
                return packetId;
            }

            case 7435:
            {
                PacketDispatcher.getInstance();
                PacketDispatcher.readBuilding(dataInputStream);
                return packetId;
            }

            case 7436:
            {
                int unitId = dataInputStream.readInt();
                byte marker = dataInputStream.readByte();
                GameController.getInstance();
                GameController.despawnProjectile(unitId, marker, (byte)1);
                return packetId;
            }

            case 7437:
            {
                int unitId = dataInputStream.readInt();
                GameController.getInstance();
                GameController.removeMarker(unitId);
                return packetId;
            }

            case 7440:
            {
                FontManager.getInstance();
                int playerId = dataInputStream.readInt();
                byte slot = dataInputStream.readByte();
                FontManager.getInstance();
                (new StringBuilder("")).append(playerId).append("").append(slot);
                if(dataInputStream.readByte() == 0)
                {
                    BaseUnit player;
                    if(GameState.getInstance().players != null && (player = (BaseUnit)GameState.getInstance().players.get(playerId)) != null)
                    {
                        if(slot == 4)
                        {
                            player.setEquipSlot(8, dataInputStream.readShort(), dataInputStream.readShort());
                            player.carryFrame = BattleUnit.toWeaponType(dataInputStream.readShort());
                            FontManager.getInstance();
                        } else
                        {
                            dataInputStream.readByte();
                            FontManager.getInstance();
                        }
                        byte itemLevel = dataInputStream.readByte();
                        short spriteId = dataInputStream.readShort();
                        short frameId = dataInputStream.readShort();
                        short effectSprite = dataInputStream.readShort();
                        short effectFrame = dataInputStream.readShort();
                        if(slot == 0)
                        {
                            player.setEquipSlot(-1, spriteId, frameId);
                        } else
                        if(slot == 1)
                        {
                            player.armorLevel = itemLevel;
                            if(GameData.autoPlay)
                            {
                                SkillCaster.getInstance().attachMainPart(player, spriteId, frameId);
                                SkillCaster.getInstance().reload((byte)1);
                            } else
                            {
                                player.setEquipSlot(2, spriteId, frameId);
                            }
                            player.setEquipSlot(7, effectSprite, effectFrame);
                        } else
                        if(slot == 4)
                        {
                            player.weaponLevel = itemLevel;
                            if(GameData.showNames)
                            {
                                SkillCaster.getInstance().attachSidePart(player, spriteId, frameId);
                                SkillCaster.getInstance().reload((byte)2);
                            } else
                            {
                                player.setEquipSlot(4, spriteId, frameId);
                            }
                            player.setEquipSlot(9, effectSprite, effectFrame);
                        }
                        player.setPathDirection((byte)0, player.facing, (byte)1);
                    }
                } else
                {
                    BaseUnit player;
                    if(GameState.getInstance().players != null && (player = (BaseUnit)GameState.getInstance().players.get(playerId)) != null)
                    {
                        if(slot == 0)
                        {
                            player.setEquipSlot(-1, (short)-1, (short)-1);
                        } else
                        if(slot == 1)
                        {
                            player.armorLevel = dataInputStream.readByte();
                            short spriteId = dataInputStream.readShort();
                            short frameId = dataInputStream.readShort();
                            FontManager.getInstance();
                            if(GameData.autoPlay)
                            {
                                SkillCaster.getInstance().attachMainPart(player, spriteId, frameId);
                                SkillCaster.getInstance().reload((byte)1);
                            } else
                            {
                                player.setEquipSlot(2, spriteId, frameId);
                            }
                            player.setEquipSlot(7, (short)-1, (short)-1);
                        } else
                        if(slot == 4)
                        {
                            player.weaponLevel = 0;
                            if(GameData.showNames)
                            {
                                SkillCaster.getInstance().attachSidePart(player, (short)-1, (short)-1);
                                SkillCaster.getInstance().reload((byte)2);
                            } else
                            {
                                player.setEquipSlot(4, (short)-1, (short)-1);
                            }
                            player.setEquipSlot(8, (short)-1, (short)-1);
                            player.setEquipSlot(9, (short)-1, (short)-1);
                            player.carryFrame = -1;
                        }
                        player.setPathDirection((byte)0, player.facing, (byte)1);
                    }
                }
                GameController.getInstance();
                if(!GameController.isOpen(10))
                {
                    GameController.getInstance();
                    if(!GameController.isOpen(36))
                    {
                        GameController.getInstance();
                        if(!GameController.isOpen(37))
                        {
                            GameController.getInstance();
                            if(!GameController.isOpen(38))
                            {
                                GameController.getInstance();
                                if(!GameController.isOpen(-70))
                                {
                                    GameController.getInstance();
                                    if(!GameController.isOpen(39))
                                    {
                                        GameController.getInstance();
                                        if(!GameController.isOpen(10))
                                        {
                                            GameController.getInstance();
                                            if(!GameController.isOpen(33))
                                            {
                                                GameController.getInstance();
                                                if(!GameController.isOpen(21))
                                                {
                                                    GameController.getInstance();
                                                    if(!GameController.isOpen(22))
                                                    {
                                                        GameController.getInstance();
                                                        if(GameController.isOpen(-7))
                                                        {
                                                            if(GameState.getInstance().previewUnit != null)
                                                            {
                                                                if(GameState.getInstance().selectedPlayer != null)
                                                                    GameState.getInstance().previewUnit = ((BaseUnit)GameState.getInstance().selectedPlayer).copy();
                                                                else
                                                                    GameState.getInstance().previewUnit = PlayerUnit.active.copy();
                                                                GameState.getInstance().previewUnit.setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                                                            }
                                                            return packetId;
                                                        }
                                                        if(GameState.getInstance().previewUnit != null)
                                                        {
                                                            if(GameState.getInstance().selectedPlayer != null)
                                                                GameState.getInstance().previewUnit = ((BaseUnit)GameState.getInstance().selectedPlayer).copy();
                                                            else
                                                                GameState.getInstance().previewUnit = PlayerUnit.active.copy();
                                                            GameState.getInstance().previewUnit.setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                                                        }
                                                        return packetId;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if(playerId == PlayerUnit.active.roleId && GameState.getInstance().previewUnit != null)
                {
                    GameState.getInstance().previewUnit = PlayerUnit.active.copy();
                    GameState.getInstance().previewUnit.setPathDirection((byte)0, (byte)BagPanel.columnCount, (byte)1);
                }
                return packetId;
            }

            case 7442:
            {
                FontManager.getInstance();
                byte listType = dataInputStream.readByte();
                dataInputStream.readUTF();
                GameState.getInstance();
                dataInputStream.readByte();
                FontManager.getInstance();
                GameController.getInstance();
                if(GameController.isOpen(-6))
                {
                    PacketDispatcher.getInstance();
                    Hashtable items;
                    if((items = PacketDispatcher.readItemTable(dataInputStream, listType)) != null)
                    {
                        GameScreen.getInstance().showItems(items);
                        GameState.getInstance().objectTable = items;
                        return packetId;
                    }
                }
                return packetId;
            }

            case 7445:
            {
                byte countdownType = dataInputStream.readByte();
                int startTime = dataInputStream.readInt() * 1000;
                int duration = dataInputStream.readInt() * 1000;
                short iconId = dataInputStream.readShort();
                GameController.getInstance();
                GameController.startCountdown(countdownType, startTime, duration, iconId);
                return packetId;
            }

            case 7447:
            {
                int buildingId = dataInputStream.readInt();
                byte tileY = dataInputStream.readByte();
                if(GameState.getInstance().friendMap != null && !GameState.getInstance().friendMap.isEmpty())
                {
                    Enumeration buildings = GameState.getInstance().friendMap.elements();
                    Bag building;
                    do
                    {
                        if(!buildings.hasMoreElements())
                            return packetId;
                    } while((building = (Bag)buildings.nextElement()).tileY != tileY || 1 != building.slot2 || buildingId != building.roleId);
                    building.active = false;
                    if(building.open)
                        GameMap.getInstance().reserved[building.tileY][building.tileX]--;
                    if(GameState.getInstance().chatMode == 4 && GameState.getInstance().chatIndex == buildingId)
                    {
                        PlayerUnit.active.clearTarget();
                        return packetId;
                    }
                }
                return packetId;
            }

            case 7448:
            {
                byte count = dataInputStream.readByte();
                for(byte i = 0; i < count; i++)
                {
                    PacketDispatcher.getInstance();
                    PacketDispatcher.readBuilding(dataInputStream);
                }

                return packetId;
            }

            case 7681:
            {
                byte channel = dataInputStream.readByte();
                int color = GameData.chatColors[channel];
                String sender = dataInputStream.readUTF();
                String receiver = "";
                if(channel == 0)
                    receiver = dataInputStream.readUTF();
                String message = dataInputStream.readUTF();
                dataInputStream.readByte();
                StringBuffer line = new StringBuffer();
                switch(channel)
                {
                case 0:
                {
                    line.append("");
                    line.append(GameData.zoneNames[channel]);
                    line.append("");
                    if(sender.equals(PlayerUnit.active.name))
                    {
                        line.append("");
                        line.append(receiver);
                        line.append(": ");
                        line.append(message);
                    } else
                    {
                        line.append(sender);
                        line.append("");
                        line.append(message);
                    }
                    GameController.getInstance().markChatUnread();
                    break;
                }

                case 1:
                    if(!Settings.showWorldChat)
                        return 7681;
                    // fall through

                case 2:
                case 3:
                case 4:
                case 10:
                {
                    line.append("");
                    line.append(GameData.zoneNames[channel]);
                    line.append("");
                    line.append(sender);
                    line.append(": ");
                    line.append(message);
                    GameController.getInstance().markChatUnread();
                    break;
                }

                case 5:
                {
                    line.append(message);
                    ChatManager.getInstance().addChatLine(line.toString());
                    ChatManager.getInstance().addToast(message);
                    return 7681;
                }

                case 12:
                {
                    line.append(message);
                    ChatManager.getInstance().addChatLine(line.toString());
                    ChatManager.getInstance().addToast(message);
                    return 7681;
                }

                default:
                {
                    line.append("");
                    line.append(GameData.zoneNames[channel]);
                    line.append("");
                    line.append(sender);
                    line.append(": ");
                    line.append(message);
                    GameController.getInstance().markChatUnread();
                    ChatManager.getInstance().addToast(line.toString());
                    break;
                }
                }
                GameController.getInstance();
                GameController.layoutRichText(line.toString(), color, channel, sender);
                return packetId;
            }

            case 10753:
            {
                ServerSession.serial = PacketDispatcher.getInstance().serial;
                if(ChatManager.getInstance().chatScreen == null)
                {
                    ScreenManager.getInstance().setScreen(1);
                    ScreenManager.getInstance().setScreen((byte)6);
                }
                ScreenManager.getInstance().setScreen((byte)2);
                ScreenManager.getInstance();
                ScreenManager.resetInput();
                ServerSession.getInstance().reconnecting = false;
                ServerSession.getInstance().ready = true;
                ChatManager.getInstance().setBusy(true);
                FontManager.getInstance();
                (new StringBuilder("8026\u5F00\u59CB\u83B7\u53D6RMS\u6570\u636E\uFF1A")).append(System.currentTimeMillis());
                Settings.load();
                FontManager.getInstance();
                (new StringBuilder("")).append(System.currentTimeMillis());
                PacketSender.sendEnterGame(GameState.startMapId);
                return packetId;
            }

            case 10754:
            {
                GameData.loadFlags |= 1;
                if(GameData.weatherType == 1)
                {
                    ImageLoader.getInstance().release(3);
                    ImageLoader.getInstance().release(4);
                    ImageLoader.getInstance().release(7);
                    ImageLoader.getInstance().release(5);
                    ImageLoader.getInstance().release(6);
                    SkillCaster.getInstance();
                    SkillCaster.clearCache();
                }
                GameState.getInstance().mapCache = null;
                if(GameData.weatherType == 1)
                    GameController.getInstance().reset2();
                LoadingScreen.getInstance().setTargetProgress(80);
                PacketDispatcher.getInstance();
                PacketDispatcher.loadMapData(dataInputStream);
                PacketDispatcher.getInstance();
                PacketDispatcher.enterScene();
                GameController.getInstance().setTouchCoords(0, 100, 3);
                if(!Settings.pvpEnabled)
                    GameController.getInstance().addStatus((short)3);
                return packetId;
            }

            case 10755:
            {
                PacketDispatcher.getInstance();
                PacketDispatcher.readPlayer(dataInputStream, false);
                if(GameData.autoPlay)
                {
                    SkillCaster.getInstance().reload((byte)1);
                    return packetId;
                }
                if(GameData.showNames)
                    SkillCaster.getInstance().reload((byte)2);
                return packetId;
            }

            case 10758:
            {
                byte unitType = dataInputStream.readByte();
                int unitId = dataInputStream.readInt();
                int hp = dataInputStream.readInt();
                int maxHp = dataInputStream.readInt();
                int mp = dataInputStream.readInt();
                int maxMp = dataInputStream.readInt();
                if(unitType == 2)
                {
                    if(GameState.getInstance().players != null)
                    {
                        GameController.getInstance();
                        GameController.updateHpBar((BaseUnit)GameState.getInstance().players.get(Integer.valueOf(unitId)), hp, maxHp);
                        GameController.getInstance();
                        GameController.updateMpBar((BaseUnit)GameState.getInstance().players.get(Integer.valueOf(unitId)), mp, maxMp);
                        GameController.getInstance();
                        GameController.registerEntity((BaseUnit)GameState.getInstance().players.get(Integer.valueOf(unitId)));
                    }
                    return packetId;
                }
                if(unitType == 3)
                {
                    if(GameState.getInstance().monsters != null)
                    {
                        GameController.getInstance();
                        GameController.registerBullet((Monster)GameState.getInstance().monsters.get(Integer.valueOf(unitId)));
                    }
                    return packetId;
                }
                Npc npc;
                if(unitType == 1 && GameState.getInstance().npcs != null && (npc = (Npc)GameState.getInstance().npcs.get(unitId)) != null)
                {
                    GameController.getInstance();
                    GameController.registerItem(npc);
                }
                return packetId;
            }

            case 10763:
            {
                GameData.loadFlags |= 2;
                PacketDispatcher.getInstance();
                PacketDispatcher.readSceneUnits(dataInputStream);
                return packetId;
            }

            case 10764:
            {
                byte count = dataInputStream.readByte();
                GameState.getInstance();
                if(GameState.getInstance().groundItems == null)
                    GameState.getInstance().groundItems = new Hashtable();
                for(byte i = 0; i < count; i++)
                {
                    int itemId = dataInputStream.readInt();
                    byte tileX = dataInputStream.readByte();
                    byte tileY = dataInputStream.readByte();
                    short iconId = dataInputStream.readShort();
                    short itemType = dataInputStream.readShort();
                    int found = 0;
                    if(GameState.getInstance().groundItems != null)
                    {
                        Enumeration items = GameState.getInstance().groundItems.elements();
                        while(items.hasMoreElements())
                        {
                            GroundItem item;
                            if((item = (GroundItem)items.nextElement()).roleId == itemId)
                            {
                                item.tileX = tileX;
                                item.tileY = tileY;
                                found = 1;
                            }
                        }
                        if(found == 0)
                        {
                            GroundItem item;
                            (item = new GroundItem()).setup(tileX, tileY);
                            item.setNpc(itemId, itemType, iconId);
                            GameController.getInstance();
                            GameController.registerSpawn(item);
                        }
                    }
                }

                return packetId;
            }

            case 10766:
            {
                byte count = dataInputStream.readByte();
                for(byte i = 0; i < count; i++)
                {
                    PacketDispatcher.getInstance();
                    PacketDispatcher.readSign(dataInputStream);
                }

                return packetId;
            }

            case 10773:
            {
                dataInputStream.readShort();
                GameState.getInstance().decorationCount = dataInputStream.readByte();
                if(GameState.getInstance().questMap == null)
                    GameState.getInstance().questMap = new Hashtable();
                for(int i = 0; i < GameState.getInstance().decorationCount; i++)
                {
                    short posX = dataInputStream.readShort();
                    short posY = dataInputStream.readShort();
                    byte sprite = dataInputStream.readByte();
                    byte frame = dataInputStream.readByte();
                    byte layer = dataInputStream.readByte();
                    byte flags = dataInputStream.readByte();
                    Decoration decoration;
                    (decoration = new Decoration()).initDecoration(sprite, frame, layer);
                    decoration.setDecorationData(i, posX, posY, flags);
                    GameController.getInstance();
                    GameController.registerCollider(decoration);
                }

                return packetId;
            }

            case 10774:
            {
                int playerId = dataInputStream.readInt();
                BaseUnit player = null;
                if(GameState.getInstance().players != null)
                    player = (BaseUnit)GameState.getInstance().players.get(playerId);
                byte count = dataInputStream.readByte();
                Hashtable skills = new Hashtable();
                for(byte i = 0; i < count; i++)
                {
                    RecordData skill;
                    (skill = new RecordData()).iconId = dataInputStream.readByte();
                    skill.skillId = dataInputStream.readInt();
                    BaseUnit.lastSkillId = skill.skillId;
                    skill.level = (byte)dataInputStream.readShort();
                    skill.cooldown = dataInputStream.readShort();
                    skill.range = dataInputStream.readShort();
                    skill.cost = dataInputStream.readShort();
                    dataInputStream.readShort();
                    skills.put(skill.id, skill);
                }

                if(player != null)
                    player.skills = skills;
                return packetId;
            }

            case 10775:
            {
                byte result;
                if((result = dataInputStream.readByte()) == 0)
                {
                    String message = dataInputStream.readUTF();
                    ChatManager.getInstance().showMessage(message);
                } else
                if(result == 1)
                {
                    dataInputStream.readUTF();
                    byte mapType = dataInputStream.readByte();
                    short playerX = dataInputStream.readShort();
                    short playerY = dataInputStream.readShort();
                    short mapWidth = dataInputStream.readShort();
                    short mapHeight = dataInputStream.readShort();
                    GameMap.getInstance().offsetX = mapWidth;
                    GameMap.getInstance().offsetY = mapHeight;
                    GameMap.getInstance().viewRow = playerX;
                    GameMap.getInstance().viewCol = playerY;
                    GameMap.getInstance().cellHeight = mapType;
                    byte markerCount = dataInputStream.readByte();
                    GameMap.getInstance().tileIds = new short[markerCount][2];
                    GameMap.getInstance().tileFlags = new short[markerCount][2];
                    GameMap.getInstance().levelIds = new short[markerCount];
                    GameMap.getInstance().tileNames = new String[markerCount];
                    for(byte i = 0; i < markerCount; i++)
                    {
                        short markerX = dataInputStream.readShort();
                        short markerY = dataInputStream.readShort();
                        short markerIcon = dataInputStream.readShort();
                        String markerName = dataInputStream.readUTF();
                        short markerWidth = dataInputStream.readShort();
                        short markerHeight = dataInputStream.readShort();
                        GameMap.getInstance().tileIds[i][0] = markerX;
                        GameMap.getInstance().tileIds[i][1] = markerY;
                        GameMap.getInstance().levelIds[i] = markerIcon;
                        GameMap.getInstance().tileNames[i] = markerName;
                        GameMap.getInstance().tileFlags[i][0] = markerWidth;
                        GameMap.getInstance().tileFlags[i][1] = markerHeight;
                    }

                    GameMap.getInstance().mapLoaded = true;
                }
                if(GameController.getInstance().mapType == 1 && DialogManager.getInstance() != null && DialogManager.getInstance().dialogType == 4)
                {
                    ScreenManager.getInstance().setScreen(7);
                    if(result == 1)
                        GameController.getInstance().loadMap();
                }
                if(result != 1)
                    GameController.getInstance().closeMap();
                return packetId;
            }

            case 10776:
            {
                short requestId = dataInputStream.readShort();
                String text = dataInputStream.readUTF();
                if(requestId == GameController.getInstance().anchorX2)
                    GameData.mapInfoText = text;
                if(GameController.getInstance().mapType == 1 && InfoScreen.getInstance() != null && InfoScreen.getInstance().kind == -90)
                    InfoScreen.getInstance().setText(GameData.mapInfoText);
                return packetId;
            }

            case 10777:
            {
                short requestId = dataInputStream.readShort();
                GameState.getInstance().itemList = new Vector(1);
                GameState.getInstance().skillList = new Vector(1);
                short count;
                if(requestId == GameController.getInstance().anchorX2 && (count = dataInputStream.readShort()) > 0)
                {
                    for(byte i = 0; i < count; i++)
                    {
                        int npcId = dataInputStream.readInt();
                        String npcName = dataInputStream.readUTF();
                        String mapName = dataInputStream.readUTF();
                        dataInputStream.readByte();
                        short posX = dataInputStream.readShort();
                        short posY = dataInputStream.readShort();
                        String line = (new StringBuilder(String.valueOf(mapName))).append("").append(npcName).append("").append(posX).append(",").append(posY).append(")").toString();
                        GameState.getInstance().itemList.addElement(line);
                        GameState.getInstance().skillList.addElement(npcId);
                    }

                }
                if(GameController.getInstance().mapType == 1 && ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == -91)
                {
                    GameScreen.getInstance().setItems(GameState.getInstance().itemList);
                    if(GameState.getInstance().itemList.size() > 0)
                    {
                        GameScreen.getInstance().setSelection(26, 2);
                        return packetId;
                    }
                }
                return packetId;
            }

            case 10784:
            {
                dataInputStream.readByte();
                dataInputStream.readUTF();
                short worldX = dataInputStream.readShort();
                short worldY = dataInputStream.readShort();
                short worldWidth = dataInputStream.readShort();
                short worldHeight = dataInputStream.readShort();
                GameMap.getInstance().minX = worldWidth;
                GameMap.getInstance().minY = worldHeight;
                GameMap.getInstance().tileRows = worldX;
                GameMap.getInstance().tileCols = worldY;
                byte areaCount = dataInputStream.readByte();
                GameMap.getInstance().tileLinks = new short[areaCount][2];
                GameMap.getInstance().linkValues = new short[areaCount];
                GameMap.getInstance().labels = new String[areaCount];
                for(byte i = 0; i < areaCount; i++)
                {
                    byte areaId = (byte)(i + 1);
                    dataInputStream.readByte();
                    String areaName = dataInputStream.readUTF();
                    short areaX = dataInputStream.readShort();
                    short areaY = dataInputStream.readShort();
                    GameMap.getInstance().tileLinks[i][0] = areaX;
                    GameMap.getInstance().tileLinks[i][1] = areaY;
                    GameMap.getInstance().linkValues[i] = areaId;
                    GameMap.getInstance().labels[i] = areaName;
                }

                GameMap.getInstance().worldLoaded = true;
                if(GameController.getInstance().mapType == 2 && DialogManager.getInstance() != null && DialogManager.getInstance().dialogType == 4)
                {
                    ScreenManager.getInstance().setScreen(7);
                    GameController.getInstance().loadMap();
                }
                return packetId;
            }

            case 11299:
            {
                byte count = dataInputStream.readByte();
                Vector relations = null;
                if(count > 0)
                {
                    dataInputStream.readInt();
                    PlayerUnit world = PlayerUnit.active;
                    PlayerUnit.active.mentorRole = dataInputStream.readByte();
                    relations = new Vector(1, 1);
                    for(short i = 0; i < count; i++)
                    {
                        ItemGroup member;
                        (member = new ItemGroup()).id = dataInputStream.readInt();
                        member.name = dataInputStream.readUTF();
                        member.online = dataInputStream.readByte() == 1;
                        if(member.online)
                        {
                            member.setLevel(dataInputStream.readByte());
                            member.profession = dataInputStream.readByte();
                            member.male = dataInputStream.readByte() == 1;
                        }
                        member.kind = dataInputStream.readByte();
                        relations.addElement(member);
                    }

                    PacketDispatcher.getInstance();
                    PacketDispatcher.countKinds(relations);
                } else
                {
                    ChatManager.getInstance().showMessage("B\u1EA1n hi\u1EC7n ch\u01B0a c\u00F3 m\u1ED1i quan h\u1EC7 s\u01B0 \u0111\u1ED3!");
                }
                if(GameState.keyBytes[GameScreen.getInstance().tabIndex] == 0)
                    ChatManager.getInstance().showMessage("");
                GameController.getInstance();
                if(GameController.isOpen(-48))
                    GameScreen.getInstance().setListData(relations, false);
                return packetId;
            }

            case 11522:
            {
                boolean logging = GameData.debugMode;
                PacketDispatcher.getInstance();
                PacketDispatcher.readNpcDialog(dataInputStream);
                return packetId;
            }

            case 11523:
            {
                int npcId = dataInputStream.readInt();
                byte visible = dataInputStream.readByte();
                GameController.getInstance();
                Npc npc;
                if((npc = GameController.findNpc(npcId)) != null)
                {
                    if(GameState.getInstance().itemMenu != null && npcId == GameState.getInstance().itemMenu.roleId)
                        GameController.getInstance().setTouchCoords(0, 100, 2);
                    npc.visible = visible == 1;
                }
                return packetId;
            }

            case 11538:
            case 11541:
            {
                int nodeId = dataInputStream.readInt();
                byte tileY = dataInputStream.readByte();
                boolean open = dataInputStream.readByte() == 1;
                if(GameState.getInstance().guildMap != null && !GameState.getInstance().guildMap.isEmpty())
                {
                    Enumeration nodes = GameState.getInstance().guildMap.elements();
                    Building node;
                    do
                    {
                        if(!nodes.hasMoreElements())
                            return packetId;
                    } while((node = (Building)nodes.nextElement()).tileY != tileY || node.roleId != nodeId);
                    node.setActive(open);
                    if(!open && GameState.getInstance().chatMode == 5 && GameState.getInstance().chatIndex == nodeId)
                    {
                        if(ChatManager.getInstance().overlayScreen != null && GameScreen.getInstance().screenId == 1)
                            ScreenManager.getInstance().setScreen((int)GameScreen.getInstance().previousScreen);
                        PlayerUnit.active.clearTarget();
                        return packetId;
                    }
                }
                return packetId;
            }

            case 11539:
            {
                PacketDispatcher.getInstance();
                PacketDispatcher.readSign(dataInputStream);
                return packetId;
            }

            case 11540:
            {
                int unitId = dataInputStream.readInt();
                byte marker = dataInputStream.readByte();
                GameController.getInstance();
                GameController.despawnProjectile(unitId, marker, (byte)2);
                return packetId;
            }

            case 11542:
            {
                int nodeId = dataInputStream.readInt();
                byte owner = dataInputStream.readByte();
                GameController.getInstance();
                GameController.setNodeOwner(nodeId, owner);
                return packetId;
            }

            case 11543:
            {
                if(GameState.getInstance().guildMap == null)
                {
                    GameState.getInstance().guildMap = new Hashtable();
                    GameMap.getInstance().tags = new byte[GameMap.getInstance().mapRows][GameMap.getInstance().mapCols];
                }
                Building node;
                (node = new Building()).roleId = dataInputStream.readInt();
                node.name = dataInputStream.readUTF();
                node.stage = 1;
                node.setTile(dataInputStream.readByte(), dataInputStream.readByte());
                node.setIcon(dataInputStream.readShort());
                byte open = dataInputStream.readByte();
                GameController.getInstance();
                GameController.registerTile(node);
                node.setActive(open == 1);
                return packetId;
            }

            case 11544:
            {
                int npcId = dataInputStream.readInt();
                byte stateCount;
                byte states[] = new byte[stateCount = dataInputStream.readByte()];
                dataInputStream.readFully(states);
                GameController.getInstance();
                Npc npc;
                if((npc = GameController.findNpc(npcId)) != null)
                {
                    if(!npc.registered)
                    {
                        npc.register();
                        GameMap.getInstance().npcCount++;
                        GameController.getInstance();
                        GameController.registerItem(npc);
                    }
                    for(int i = 0; i < stateCount; i++)
                    {
                        if(states[i] != 0)
                            npc.queueAction((byte)1, states[i]);
                    }

                    return packetId;
                }
                return packetId;
            }

            case 11545:
            {
                int monsterId = dataInputStream.readInt();
                byte phase = dataInputStream.readByte();
                byte stateCount;
                byte states[] = new byte[stateCount = dataInputStream.readByte()];
                dataInputStream.readFully(states);
                Monster monster;
                if(GameState.getInstance().monsters != null && (monster = (Monster)GameState.getInstance().monsters.get(monsterId)) != null)
                {
                    monster.setSpeed(phase);
                    for(int i = 0; i < stateCount; i++)
                    {
                        if(states[i] != 0)
                            monster.queueAction((byte)1, states[i]);
                    }

                    return packetId;
                }
                return packetId;
            }

            case 11553:
            {
                int npcId = dataInputStream.readInt();
                byte emotion = dataInputStream.readByte();
                byte duration = dataInputStream.readByte();
                GameController.getInstance();
                Npc npc;
                if((npc = GameController.findNpc(npcId)) != null)
                    npc.setEmotion(emotion, duration);
                return packetId;
            }

            case 11554:
                if(dataInputStream.readShort() == GameMap.getInstance().tileCount)
                {
                    ScreenManager.getInstance();
                    short requestId = ScreenManager.nextRequestId((short)1);
                    PacketDispatcher.getInstance();
                    PacketDispatcher.readNpc(dataInputStream, requestId);
                    boolean logging = GameData.debugMode;
                }
                return packetId;

            case 11555:
                if(dataInputStream.readShort() == GameMap.getInstance().tileCount)
                {
                    if(GameState.getInstance().monsters == null)
                        GameState.getInstance().monsters = new Hashtable(1);
                    PacketDispatcher.getInstance();
                    PacketDispatcher.readMonster(dataInputStream, false);
                }
                return packetId;

            case 11556:
            {
                int monsterId = dataInputStream.readInt();
                byte targetX = dataInputStream.readByte();
                byte targetY = dataInputStream.readByte();
                Monster monster;
                if(GameState.getInstance().monsters != null && (monster = (Monster)GameState.getInstance().monsters.get(monsterId)) != null)
                {
                    monster.targetX = targetX;
                    monster.targetY = targetY;
                    monster.queueAction((byte)3, (byte)1);
                }
                return packetId;
            }

            case 11569:
            {
                int itemId = dataInputStream.readInt();
                dataInputStream.readShort();
                byte stateCount;
                byte states[] = new byte[stateCount = dataInputStream.readByte()];
                dataInputStream.readFully(states);
                if(GameState.getInstance().groundItems != null && !GameState.getInstance().groundItems.isEmpty())
                {
                    synchronized(GameState.getInstance().groundItems)
                    {
                        Enumeration items = GameState.getInstance().groundItems.elements();
                        while(items.hasMoreElements())
                        {
                            GroundItem item;
                            if((item = (GroundItem)items.nextElement()).roleId == itemId)
                            {
                                for(int i = 0; i < stateCount; i++)
                                {
                                    if(states[i] != 0)
                                        item.queueAction((byte)1, states[i]);
                                }

                                return packetId;
                            }
                        }
                        return packetId;
                    }
                }
                return packetId;
            }

            case 15361:
            {
                byte started = dataInputStream.readByte();
                FontManager.getInstance();
                if(started == 0)
                {
                    GameState.getInstance().guildScore = 0;
                    GameController.getInstance().removeStatus((short)4);
                    return packetId;
                }
                GameState.getInstance().guildScore = (int)System.currentTimeMillis();
                GameController.getInstance().addStatus((short)4);
                return packetId;
            }

            case 15362:
            {
                String sender;
                String senderName = sender = dataInputStream.readUTF();
                GameState.getInstance().guildCap = dataInputStream.readInt();
                GameState.getInstance().guildCount = dataInputStream.readInt();
                String message = dataInputStream.readUTF();
                GameController.getInstance().markChatUnread();
                GameController.getInstance();
                GameController.layoutRichText((new StringBuilder(String.valueOf(sender))).append(":").append(message).toString(), GameData.chatColors[11], (byte)11, senderName);
                return packetId;
            }

            case 15363:
                GameState.getInstance().guildCap = dataInputStream.readInt();
                if(ChatManager.getInstance().overlayScreen != null)
                {
                    ScreenManager.getInstance().setScreen(3);
                    ScreenManager.getInstance().setScreen(9);
                }
                ScreenManager.getInstance().setScreen((byte)9);
                GameScreen.getInstance().openRatingForm();
                return packetId;

            case 23809:
            {
                byte noticeType = dataInputStream.readByte();
                String message = dataInputStream.readUTF();
                byte asPopup = dataInputStream.readByte();
                if(noticeType == 0)
                {
                    if(asPopup == 1)
                    {
                        ScreenManager.getInstance();
                        ScreenManager.showPopup("", message, new byte[] {});
                    } else
                    {
                        ChatManager.getInstance().showMessage(message);
                    }
                } else
                if(noticeType == 1)
                {
                    if(asPopup == 1)
                    {
                        ScreenManager.getInstance();
                        ScreenManager.showPopup("", message, new byte[] {});
                    } else
                    {
                        ScreenManager.getInstance().setScreen((byte)7);
                        DialogManager.getInstance().showMessage((byte)102, message, (byte)2);
                    }
                } else
                if(noticeType == 2)
                {
                    byte icon = dataInputStream.readByte();
                    if(asPopup == 1)
                    {
                        ScreenManager.getInstance();
                        byte buttons[] = new byte[3];
                        buttons[0] = 1;
                        buttons[2] = 2;
                        ScreenManager.showPopup("", message, buttons);
                    } else
                    {
                        ScreenManager.getInstance().setScreen((byte)7);
                        DialogManager.getInstance().setState((byte)102, icon, message, (byte)2);
                    }
                } else
                if(noticeType == 3)
                {
                    byte icon = dataInputStream.readByte();
                    GameState.eventId = dataInputStream.readInt();
                    short seconds;
                    if((seconds = dataInputStream.readShort()) > 0)
                    {
                        GameState.timeB = System.currentTimeMillis();
                        GameState.timeD = GameState.timeC = seconds * 1000;
                        GameState.textI = message;
                    }
                    if(asPopup == 1)
                    {
                        ScreenManager.getInstance();
                        byte buttons[] = new byte[3];
                        buttons[0] = 1;
                        buttons[2] = 2;
                        ScreenManager.showPopup("", message, buttons);
                    } else
                    {
                        ScreenManager.getInstance().setScreen((byte)7);
                        DialogManager.getInstance().setState((byte)102, icon, message, (byte)2);
                    }
                } else
                if(noticeType == 4)
                {
                    byte icon = dataInputStream.readByte();
                    GameState.eventRound = dataInputStream.readShort();
                    if(asPopup == 1)
                    {
                        ScreenManager.getInstance();
                        byte buttons[] = new byte[3];
                        buttons[0] = 1;
                        buttons[2] = 2;
                        ScreenManager.showPopup("", message, buttons);
                    } else
                    {
                        ScreenManager.getInstance().setScreen((byte)7);
                        DialogManager.getInstance().setState((byte)102, icon, message, (byte)2);
                    }
                }
                if(ChatManager.getInstance().overlayScreen != null && !GameState.getInstance().noticeShown)
                    GameState.getInstance().noticeShown = true;
                return packetId;
            }

            case 23812:
            {
                switch(dataInputStream.readByte())
                {
                case 1:
                {
                    String partnerName = dataInputStream.readUTF();
                    int partnerId = dataInputStream.readInt();
                    if(!Settings.allowTrade)
                    {
                        PacketSender.sendTradeRequest((byte)6, partnerId);
                        return 23812;
                    }
                    GameState.getInstance().pendingName = partnerName;
                    GameState.getInstance().tradeCount = partnerId;
                    if(GameState.getInstance().players.containsKey(new Integer(GameState.getInstance().tradeCount)))
                        PlayerUnit.active.selectShop((BattleUnit)(BaseUnit)GameState.getInstance().players.get(new Integer(GameState.getInstance().tradeCount)));
                    GameState.getInstance().tradeState = 0;
                    PacketSender.sendTradeStart(GameState.getInstance().tradeCount, GameState.getInstance().tradeState);
                    break;
                }

                case 2:
                {
                    int gold = dataInputStream.readInt();
                    GameState.getInstance().auctionCount = gold;
                    break;
                }

                case 4:
                {
                    byte detailType = dataInputStream.readByte();
                    RecordData item;
                    (item = new RecordData()).tier = -1;
                    if(detailType == 0)
                    {
                        item.name = dataInputStream.readUTF();
                        item.iconId = dataInputStream.readShort();
                        item.count = dataInputStream.readShort();
                        item.quality = dataInputStream.readByte();
                        item.nameColor = GameData.statValues[item.quality];
                        item.description = dataInputStream.readUTF();
                    } else
                    {
                        item.iconId = dataInputStream.readShort();
                        item.name = dataInputStream.readUTF();
                        item.count = dataInputStream.readShort();
                        dataInputStream.readByte();
                        PacketDispatcher.getInstance();
                        PacketDispatcher.readItemDetails(dataInputStream, item);
                    }
                    if(ChatManager.getInstance().battleScreen != null && DialogManager.getInstance().dialogType == 9)
                    {
                        if(GameState.getInstance().tradeMap == null)
                            GameState.getInstance().tradeMap = new Hashtable();
                        if(GameState.getInstance().tradeMap.size() < 6)
                        {
                            DialogManager.getInstance();
                            DialogManager.copyItem(GameState.getInstance().tradeMap, item, item.count);
                        }
                    }
                    break;
                }

                case 5:
                    ChatManager.getInstance().showColored((new StringBuilder(String.valueOf(String.valueOf(GameState.getInstance().pendingName)))).append("").toString(), 16777215);
                    break;

                case 6:
                    if(ChatManager.getInstance().battleScreen != null && DialogManager.getInstance().dialogType == 9)
                    {
                        ScreenManager.getInstance().setScreen(7);
                        if(ChatManager.getInstance().overlayScreen != null)
                            ScreenManager.getInstance().setScreen((int)GameScreen.getInstance().previousScreen);
                        PacketDispatcher.getInstance();
                        PacketDispatcher.cancelTrade();
                    }
                    break;

                case 7:
                    if(ChatManager.getInstance().battleScreen != null && DialogManager.getInstance().dialogType == 9)
                    {
                        ScreenManager.getInstance().setScreen(7);
                        PacketDispatcher.getInstance();
                        PacketDispatcher.cancelTrade();
                    }
                    break;

                case 8:
                    ChatManager.getInstance().showMessage("\u0110\u1ED1i Ph\u01B0\u01A1ng \u0110ang B\u1EADn");
                    if(ChatManager.getInstance().battleScreen != null && DialogManager.getInstance().dialogType == 9)
                    {
                        ScreenManager.getInstance().setScreen(7);
                        PacketDispatcher.getInstance();
                        PacketDispatcher.cancelTrade();
                    }
                    break;

                case 9:
                    DialogManager.getInstance().frozen = true;
                    break;

                case 11:
                {
                    short slot = dataInputStream.readShort();
                    if(GameState.getInstance().tradeMap != null && GameState.getInstance().tradeMap.containsKey((int)slot))
                        GameState.getInstance().tradeMap.remove(Integer.valueOf(slot));
                    break;
                }

                default:
                    break;
                }
                PacketDispatcher.getInstance();
                PacketDispatcher.clearUiFocus();
                return packetId;
            }

            case 23813:
            {
                byte shopMode = dataInputStream.readByte();
                FontManager.getInstance();
                byte page = dataInputStream.readByte();
                FontManager.getInstance();
                PacketDispatcher.getInstance();
                Hashtable items = PacketDispatcher.readItemTable(dataInputStream, (byte)(shopMode == 0 ? 6 : 7));
                GameState.getInstance().tradeState = shopMode;
                GameState.getInstance().storePage = page;
                if(items != null)
                {
                    Enumeration entries = items.elements();
                    while(entries.hasMoreElements())
                    {
                        GameController.getInstance();
                        GameController.cacheImage(((RecordData)entries.nextElement()).iconId, "prop");
                    }
                }
                GameState.getInstance().nameTable = items;
                if(DialogManager.instance == null)
                    GameController.getInstance().onEvent((byte)9);
                return packetId;
            }

            case 23817:
            {
                byte count = dataInputStream.readByte();
                Vector mails = null;
                if(count > 0)
                {
                    mails = new Vector(1, 1);
                    for(byte i = 0; i < count; i++)
                    {
                        byte kind = dataInputStream.readByte();
                        int mailId = dataInputStream.readInt();
                        String sender = dataInputStream.readUTF();
                        String title = dataInputStream.readUTF();
                        String content = dataInputStream.readUTF();
                        String date = dataInputStream.readUTF();
                        byte read = dataInputStream.readByte();
                        dataInputStream.readByte();
                        ItemInfo mail;
                        (mail = new ItemInfo()).kind = kind;
                        mail.amount = mailId;
                        mail.title = title;
                        mail.description = sender;
                        mail.iconName = content;
                        mail.date = date;
                        mail.read = read == 1;
                        mails.addElement(mail);
                    }

                } else
                {
                    ChatManager.getInstance().showMessage("");
                }
                GameController.getInstance();
                if(GameController.isOpen(-36))
                {
                    PacketDispatcher.getInstance();
                    PacketDispatcher.clearUiFocus();
                    GameState.getInstance().eventsA = mails;
                    GameScreen.getInstance().selectItem((short)0);
                }
                return packetId;
            }

            case 23831:
            {
                String path;
                String resourceType = ImageLoader.typeOf(path = dataInputStream.readUTF());
                byte content[] = new byte[dataInputStream.readShort()];
                dataInputStream.readFully(content);
                if(hasParentSegment(path))
                    return packetId;
                ImageLoader.save(path, content);
                ImageLoader.register(path);
                int location[];
                if((location = ImageLoader.locate(path))[0] >= 0 && location[1] >= 0)
                {
                    if(location[1] == 2)
                        ImageLoader.bindImage(location[0], path);
                    else
                    if(location[1] == 1)
                        ImageLoader.bindAnimation(location[0], path);
                }
                if(resourceType.equals("prop") || resourceType.equals(""))
                {
                    String idText = path.substring(path.lastIndexOf(47) + 1, path.indexOf(46));
                    try
                    {
                        short iconId = Short.parseShort(idText);
                        Image image;
                        if((image = ImageLoader.load(new StringBuffer(String.valueOf(iconId)).toString(), resourceType)) != null && GameState.getInstance().imageCache != null)
                            GameState.getInstance().imageCache.put((int)iconId, image);
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
                if(resourceType.equals("states"))
                {
                    String idText = path.substring(path.lastIndexOf(47) + 1, path.indexOf(46));
                    try
                    {
                        short stateId = (short)Integer.parseInt(idText);
                        if(GameController.getInstance() != null)
                            GameController.getInstance().loadStateImage(stateId);
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
                ImageLoader.release(path, location);
                return packetId;
            }

            case 23840:
            {
                byte groupCount = dataInputStream.readByte();
                GameState.getInstance().rankHeaders = new String[groupCount];
                for(int i = 0; i < groupCount; i++)
                    GameState.getInstance().rankHeaders[i] = dataInputStream.readUTF();

                byte entryCount = dataInputStream.readByte();
                GameState.getInstance().vecD = new Vector(1, 1);
                for(int i = 0; i < entryCount; i++)
                {
                    ItemGroup entry;
                    (entry = new ItemGroup()).position = dataInputStream.readByte();
                    entry.name = dataInputStream.readUTF();
                    entry.guild = dataInputStream.readUTF();
                    entry.score = dataInputStream.readInt();
                    entry.id = dataInputStream.readInt();
                    entry.online = dataInputStream.readByte() == 1;
                    GameState.getInstance().vecD.addElement(entry);
                }

                if(GameState.getInstance().vecD != null && GameState.getInstance().rankHeaders != null)
                    GameScreen.getInstance().reloadItems();
                return packetId;
            }

            case 23841:
            {
                byte rootCount = dataInputStream.readByte();
                GameState.getInstance().vecA = new Vector(1, 1);
                Hashtable rootTable = new Hashtable();
                for(int i = 0; i < rootCount; i++)
                {
                    String root[] = new String[4];
                    byte rootId = dataInputStream.readByte();
                    String rootName = dataInputStream.readUTF();
                    byte rootIcon = dataInputStream.readByte();
                    byte rootHasChildren = dataInputStream.readByte();
                    root[0] = String.valueOf(rootId);
                    root[1] = rootName;
                    root[2] = String.valueOf(rootIcon);
                    root[3] = String.valueOf(rootHasChildren);
                    GameState.getInstance().vecA.addElement(root);
                    if(rootHasChildren == 1)
                    {
                        byte branchCount = dataInputStream.readByte();
                        GameState.getInstance().menuBranches = new Vector(1, 1);
                        Hashtable branchTable = new Hashtable();
                        for(int j = 0; j < branchCount; j++)
                        {
                            String branch[] = new String[4];
                            byte branchId = dataInputStream.readByte();
                            String branchName = dataInputStream.readUTF();
                            byte branchIcon = dataInputStream.readByte();
                            byte branchChildren = dataInputStream.readByte();
                            branch[0] = String.valueOf(branchId);
                            branch[1] = branchName;
                            branch[2] = String.valueOf(branchIcon);
                            branch[3] = String.valueOf(branchChildren);
                            GameState.getInstance().menuBranches.addElement(branch);
                            if(branchChildren > 0)
                            {
                                byte leafCount = dataInputStream.readByte();
                                GameState.getInstance().menuLeaves = new Vector(1, 1);
                                for(int k = 0; k < leafCount; k++)
                                {
                                    String leaf[] = new String[3];
                                    byte leafId = dataInputStream.readByte();
                                    String leafName = dataInputStream.readUTF();
                                    byte leafIcon = dataInputStream.readByte();
                                    leaf[0] = String.valueOf(leafId);
                                    leaf[1] = leafName;
                                    leaf[2] = String.valueOf(leafIcon);
                                    GameState.getInstance().menuLeaves.addElement(leaf);
                                }

                                branchTable.put((int)branchId, GameState.getInstance().menuLeaves);
                            }
                        }

                        GameState.getInstance().mapA = branchTable;
                    }
                    rootTable.put((int)rootId, GameState.getInstance().menuBranches);
                    GameState.getInstance().mapB = rootTable;
                }

                if(GameState.getInstance().menuLeaves != null && GameState.getInstance().menuBranches != null && GameState.getInstance().vecA != null)
                {
                    PacketDispatcher.getInstance();
                    PacketDispatcher.clearUiFocus();
                    MenuScreen.getInstance().openMenu((byte)-15);
                    return packetId;
                }
                ChatManager.getInstance().showMessage("");
                return packetId;
            }

            case 23845:
            {
                int count;
                if((count = dataInputStream.readInt()) <= 0)
                {
                    PacketSender.sendBareRequest();
                    return packetId;
                }
                GameState.getInstance().rankings = new Vector();
                for(int i = 0; i < count; i++)
                {
                    RankEntry entry = new RankEntry();
                    int rank = dataInputStream.readInt();
                    String name = dataInputStream.readUTF();
                    int score = dataInputStream.readInt();
                    entry.rank = rank;
                    entry.name = name;
                    entry.score = score;
                    GameState.getInstance().rankings.addElement(entry);
                }

                if(GameState.getInstance().rankings != null)
                {
                    ScreenManager.getInstance().setScreen(4);
                    ScreenManager.getInstance().setScreen((byte)7);
                    DialogManager.getInstance().showRanking("", GameState.getInstance().rankings);
                }
                return packetId;
            }

            case 23846:
            {
                String text = dataInputStream.readUTF();
                InfoScreen.getInstance().setWrappedText(text);
                InfoScreen.getInstance().setArgs(1, 100, 2);
                return packetId;
            }

            case 24322:
            {
                FontManager.getInstance();
                byte listType = dataInputStream.readByte();
                short count = dataInputStream.readShort();
                FontManager.getInstance();
                Vector friends = null;
                if(count > 0)
                {
                    friends = new Vector(1, 1);
                    for(short i = 0; i < count; i++)
                    {
                        ItemGroup friend;
                        (friend = new ItemGroup()).id = dataInputStream.readInt();
                        friend.name = dataInputStream.readUTF();
                        friend.online = dataInputStream.readByte() == 1;
                        if(friend.online)
                        {
                            friend.setLevel(dataInputStream.readByte());
                            friend.profession = dataInputStream.readByte();
                            friend.male = dataInputStream.readByte() == 1;
                        } else
                        {
                            dataInputStream.readByte();
                            dataInputStream.readByte();
                        }
                        PacketDispatcher.getInstance();
                        PacketDispatcher.addPriority(friends, friend);
                    }

                }
                int viewId = 0;
                if(listType == 1)
                {
                    GameController.getInstance();
                    if(GameController.isOpen(-31))
                        GameScreen.getInstance().setListData(friends, true);
                    if(count == 0)
                        break;
                } else
                if(listType == 2)
                    viewId = -32;
                else
                if(listType == 3)
                    viewId = -33;
                GameController.getInstance();
                if(GameController.isOpen(viewId))
                    GameScreen.getInstance().setListData(friends, true);
                return packetId;
            }

            case 24323:
            {
                byte listType = dataInputStream.readByte();
                ItemGroup friend;
                (friend = new ItemGroup()).id = dataInputStream.readInt();
                friend.name = dataInputStream.readUTF();
                friend.online = true;
                friend.setLevel(dataInputStream.readByte());
                friend.profession = dataInputStream.readByte();
                friend.male = dataInputStream.readByte() == 1;
                int viewId = 0;
                if(listType == 1)
                {
                    viewId = -31;
                    ChatManager.getInstance().showColored((new StringBuilder("")).append(friend.name).append("").toString(), 16642234);
                } else
                if(listType == 2)
                {
                    viewId = -32;
                    ChatManager.getInstance().showColored((new StringBuilder("")).append(friend.name).append("").toString(), 16642234);
                } else
                if(listType == 3)
                {
                    viewId = -33;
                    ChatManager.getInstance().showColored((new StringBuilder("")).append(friend.name).append(" v\u00E0o danh s\u00E1ch k\u1EBB th\u00F9!").toString(), 16642234);
                }
                GameController.getInstance();
                if(GameController.isOpen(viewId))
                {
                    if(GameState.getInstance().eventsA == null)
                        GameState.getInstance().eventsA = new Vector(1, 1);
                    GameState.getInstance().auctionSlotB = (short)((GameState.getInstance().eventsA.size() - 1) / 20 + 1);
                    if(GameState.getInstance().xCoords == null)
                        GameState.getInstance().xCoords = DrawUtil.createFilledArray(GameData.screenWidth, GameData.iconSize, 1144385017);
                    GameState.getInstance().eventsA.addElement(friend);
                    if(friend.online)
                    {
                        ItemGroup last = (ItemGroup)GameState.getInstance().eventsA.elementAt(GameState.getInstance().eventsA.size() - 1);
                        GameState.getInstance().eventsA.removeElementAt(GameState.getInstance().eventsA.size() - 1);
                        GameState.getInstance().eventsA.insertElementAt(last, 0);
                    }
                    GameState.getInstance().auctionSlotB = (short)((GameState.getInstance().eventsA.size() - 1) / 20 + 1);
                    GameScreen.getInstance().itemCount = (byte)(GameState.getInstance().eventsA.size() > 20 ? 20 : GameState.getInstance().eventsA.size());
                }
                return packetId;
            }

            default:
                return packetId;
            }
            return 24322;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return packetId;
        }
    }

    private static boolean hasParentSegment(String path)
    {
        int start = 0;
        int length = path.length();
        for(int i = 0; i <= length; i++)
        {
            if(i == length || path.charAt(i) == '/' || path.charAt(i) == '\\')
            {
                if(i - start == 2 && path.charAt(start) == '.' && path.charAt(start + 1) == '.')
                    return true;
                start = i + 1;
            }
        }
        return false;
    }

}
