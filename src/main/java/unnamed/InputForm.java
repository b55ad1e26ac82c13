/*
 * Builds and handles one reusable MIDP Form that takes text input for many game flows. These
 * include recipient, title and content entry, chat with a channel choice, single-name prompts,
 * serial and code entry, runtime-sized attribute fields, and account credential layouts. A caller
 * picks a layout through an open method or buildForm, which stores the layout code in formType,
 * clears the previous items and commands, makes the form current and adds that layout's fields and
 * commands. commandAction switches on the same formType to validate the entries and then sends
 * packets or writes results into GameState, GameScreen or LoginScreen. Validation errors appear in
 * a Ticker that the next command clears, and closeForm returns to ChatManager and drops the
 * singleton.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * The form is its own CommandListener, so every soft-key press on every layout arrives in
 * commandAction. That method can only tell the layouts apart through formType, which is why
 * buildForm must set formType before the user can press anything.
 */
public final class InputForm extends Form implements CommandListener {

    /**
     * Creates the form with no title. Most layouts set their own title, but layout -66 does not,
     * so it shows whatever title the previous layout on this instance left, or none on a new
     * instance.
     */
    public InputForm() {
        super(null);
    }

    /**
     * The shared form. resetFields sets this to null, so after a form is closed the next
     * getInstance call makes a new InputForm instead of reusing the old object and the fields it
     * still holds.
     */
    private static InputForm instance;

    /**
     * Creates the form lazily on the first call, and again on the first call after closeForm has
     * cleared instance through resetFields. Callers that keep an old reference past closeForm keep
     * talking to the dropped object.
     */
    public static InputForm getInstance() {
        if (instance == null) {
            instance = new InputForm();
        }
        return instance;
    }

    /**
     * Puts this form back on screen without rebuilding it, so every field keeps its current text.
     * setChatText and addNickname rely on this after they change a single field.
     */
    public final void show() {
        ScreenManager.getInstance();
        ScreenManager.setCurrent(this);
    }

    /**
     * recipientName and mailTitle are stored before buildForm because layout -37 reads both while
     * building, to prefill the recipient and title fields. Calling buildForm first would show the
     * values left by an earlier layout.
     */
    public final void writeMail(String recipient, String title) {
        this.recipientName = recipient;
        this.mailTitle = title;
        buildForm((byte) -37);
    }

    /**
     * recipientName is the chat partner here. Layout 41 puts it into the form title, and
     * commandAction later passes it as the target of sendNameRequest on channel 0.
     */
    public final void openPrivateChat(String text) {
        this.recipientName = text;
        buildForm((byte) 41);
    }

    /**
     * When GameScreen.attachPending is set, the full layout -102 is rebuilt. That flag is raised
     * by the attachGoldCommand branches of layouts -42 and -102. Otherwise the single-field layout
     * -100 is used, and the argument prefills its name field. Layout -102 never reads
     * recipientName while building, because it reuses or recreates its own fields.
     */
    public final void openNameInput(String title) {
        this.recipientName = title;
        if (GameScreen.getInstance().attachPending) {
            buildForm((byte) -102);
            return;
        }
        buildForm((byte) -100);
    }

    /**
     * Stores the recipient and title that layout -42 copies into its fields. That layout also
     * records them as savedRecipient and savedTitle for a later -102 rebuild.
     */
    public final void openMailWithSubject(String recipient, String title) {
        this.recipientName = recipient;
        this.mailTitle = title;
        buildForm((byte) -42);
    }

    /**
     * The phrase name goes into mailTitle and the phrase text into recipientName. Layout -48 reads
     * them in that arrangement: the name field and title come from mailTitle, and the content
     * field from recipientName.
     */
    public final void openPhraseEditor(String phraseType, String content) {
        this.mailTitle = phraseType;
        this.recipientName = content;
        buildForm((byte) -48);
    }

    /**
     * buildForm runs before recipientName is set, and the result is still correct. Layout -71 does
     * not read recipientName while building; only the -71 branch of commandAction reads it, when
     * the reply is sent.
     */
    public final void openGmHelp(String text) {
        buildForm((byte) -71);
        this.recipientName = text;
    }

    /**
     * loadLoginFields runs first so the LoginScreen account and password are loaded before layout
     * 22 copies them into its fields. The text becomes the title, and mode becomes authFlag, which
     * picks one of the five account sub-layouts (0 to 4) here and the matching validation in
     * commandAction.
     */
    public final void openAccountForm(String text, byte mode) {
        LoginScreen.getInstance().loadLoginFields();
        this.mailTitle = text;
        this.authFlag = mode;
        buildForm((byte) 22);
    }

    /**
     * Chat titles for layout 40. GameState.guildRankA values 0 to 5 index this array directly, and
     * value 10 is mapped to the last entry, index 5.
     */
    private String[] tabNames = {"Ri\u00eang T\u01b0", "Th\u1ebf Gi\u1edbi", "Khu V\u1ef1c", "T\u1ed5 \u0110\u1ed9i",
            "Bang H\u1ed9i", "T\u1ed9c"};
    /**
     * The four fixed options of the layout-40 channel ChoiceGroup, in display order. commandAction
     * maps a selection back to a channel code by comparing text with these entries: index 0 gives
     * 0, 1 gives 10, 2 gives 1 and 3 gives 2. Changing any text or the order here therefore
     * changes the code that is sent.
     */
    private final String[] channelNames = {
            "Ri\u00eang T\u01b0: Ch\u1ec9 b\u1ea1n v\u00e0 ng\u01b0\u1eddi \u0111\u00f3 m\u1edbi c\u00f3 th\u1ec3 \u0111\u1ecdc.",
            "T\u1ed9c: Ch\u1ec9 nh\u1eefng ng\u01b0\u1eddi c\u00f3 c\u00f9ng t\u1ed9c m\u1edbi c\u00f3 th\u1ec3 \u0111\u1ecdc.",
            "Th\u1ebf Gi\u1edbi: M\u1ecdi ng\u01b0\u1eddi d\u00f9 \u1edf b\u1ea5t c\u1ee9 \u0111\u00e2u \u0111\u1ec1u c\u00f3 th\u1ec3 \u0111\u1ecdc.",
            "Khu V\u1ef1c: Ch\u1ec9 nh\u1eefng ng\u01b0\u1eddi \u1edf c\u00f9ng b\u1ea3n \u0111\u1ed3 m\u1edbi c\u00f3 th\u1ec3 \u0111\u1ecdc."
    };

    /**
     * formType is set first because commandAction dispatches on it. clearForm then removes the
     * previous layout's items and commands, and the form is made current before it is filled. Each
     * case creates its fields and commands and appends them. A code with no case leaves an empty
     * form with no commands. The listener is attached last, so every layout gets it.
     */
    public final void buildForm(byte type) {
        this.formType = type;
        clearForm();
        ScreenManager.getInstance();
        ScreenManager.setCurrent(this);

        switch (type) {
            // Mail layout used while an attachment is being chosen. With a nameTable, attachText
            // is the name of the entry keyed by dialogA's selected index, followed by its count
            // (auctionTimer, or 1 when that is 0) and a fixed suffix. Otherwise, a non-zero
            // auctionTimer alone forms the text. With neither, attachText keeps its previous
            // value, which is null on a new instance.
            case -102: {
                if (GameState.getInstance().nameTable != null) {
                    RecordData item = (RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()));
                    this.attachText = new StringBuffer().append(item.name).append(GameState.getInstance().auctionTimer == 0 ? 1 : GameState.getInstance().auctionTimer).append(" c\u00e1i").toString();
                } else if (GameState.getInstance().auctionTimer != 0) {
                    this.attachText = new StringBuffer().append(GameState.getInstance().auctionTimer).append(" V\u00e0ng").toString();
                }
                // Name, title and content fields are created only when missing, so a rebuild on
                // the same instance keeps them with their typed text; refresh leaves them in
                // place. When a field is missing, it starts from savedRecipient, savedTitle or
                // mailContent, which layouts -42 and -37 record when they build.
                if (nameField == null) {
                    this.nameField = new TextField("Ng\u01b0\u1eddi Nh\u1eadn:", savedRecipient, 32, 0);
                }
                if (titleField == null) {
                    this.titleField = new TextField("Ti\u00eau \u0110\u1ec1:", savedTitle, 32, 0);
                }
                if (contentField == null) {
                    this.contentField = new TextField("N\u1ed9i Dung:", mailContent, 5000, 0);
                }
                // The attachment field is rebuilt every time so it shows the latest attachText.
                // TextField.UNEDITABLE makes it display-only.
                this.attachField = new TextField("Ph\u1ee5 Ki\u1ec7n:", this.attachText, 5000, TextField.UNEDITABLE);
                // Command type 4 is Command.OK and 2 is Command.BACK. The third argument is the
                // priority, where a lower number means more important; the other layouts use the
                // same pattern.
                this.okCommand = new Command("X\u00e1c Nh\u1eadn", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 1);
                this.attachGoldCommand = new Command("\u0110\u00ednh K\u00e8m V\u00e0ng", 4, 0);
                // auctionSeller supplies the title here and in layouts -100 and 21. The substring
                // tests on it that follow decide which optional commands exist.
                setTitle(GameState.getInstance().auctionSeller);
                if (GameState.getInstance().auctionSeller.indexOf("Ng\u01b0\u1eddi Ch\u01a1i") != -1 || GameState.getInstance().auctionSeller.indexOf("T\u00ean Nh\u00e2n V\u1eadt") != -1) {
                    this.friendsCommand = new Command("Danh S\u00e1ch B\u1ea1n B\u00e8", 4, 1);
                }
                append(nameField);
                append(titleField);
                append(contentField);
                append(attachField);
                addCommand(this.okCommand);
                addCommand(this.attachGoldCommand);
                addCommand(this.backCommand);
                break;
            }
            // One field prefilled from GameScreen.title3, plus a fixed notice. commandAction
            // writes the trimmed entry back into title3 when it is not empty.
            case -101:
                nameField = new TextField("T\u00ean Gian H\u00e0ng:",
                        GameScreen.getInstance().title3, 32, 0);
                this.okCommand = new Command("X\u00e1c Nh\u1eadn", Command.OK, 0);
                this.backCommand = new Command("Quay L\u1ea1i", Command.BACK, 1);
                setTitle("Vui l\u00f2ng nh\u1eadp t\u00ean gian h\u00e0ng");
                append(nameField);
                append("T\u00ean gian h\u00e0ng s\u1ebd hi\u1ec3n th\u1ecb tr\u00ean t\u00ean nh\u00e2n v\u1eadt");
                this.addCommand(backCommand);
                this.addCommand(okCommand);
                break;
            // auctionSeller both titles this layout and chooses its variant. If it contains the
            // label tested here, the field gets that label, a fixed title and a notice stating the
            // limit. Otherwise a generic prompt names auctionStatus as the minimum and
            // auctionRarity as the maximum length. In both variants the field's maximum size is
            // auctionRarity, so the device itself stops typing at that length.
            case -100:
                if (GameState.getInstance().auctionSeller.indexOf("T\u00ean Bang H\u1ed9i") != -1) {
                    nameField = new TextField("T\u00ean Bang H\u1ed9i:", recipientName,
                            GameState.getInstance().auctionRarity, 0);
                    okCommand = new Command("X\u00e1c Nh\u1eadn", Command.OK, 0);
                    backCommand = new Command("Quay L\u1ea1i", Command.BACK, 1);
                    setTitle("T\u1ea1o Bang H\u1ed9i");
                    append(nameField);
                    append("T\u00ean bang h\u1ed9i c\u00f3 \u0111\u1ed9 d\u00e0i t\u1ed1i \u0111a l\u00e0 "
                            + GameState.getInstance().auctionRarity
                            + " k\u00ed t\u1ef1. \u0110\u1ec3 t\u1ea1o bang h\u1ed9i b\u1ea1n c\u1ea7n 500.000 V\u00e0ng v\u00e0 v\u1eadt ph\u1ea9m \u201cTh\u1ebb T\u1ea1o Bang\u201d, b\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n t\u1ea1o bang h\u1ed9i kh\u00f4ng?");
                    addCommand(backCommand);
                    addCommand(okCommand);
                } else {
                    nameField = new TextField("", recipientName,
                            GameState.getInstance().auctionRarity, 0);
                    this.okCommand = new Command("X\u00e1c Nh\u1eadn", Command.OK, 0);
                    this.backCommand = new Command("Quay L\u1ea1i", Command.BACK, 1);
                    setTitle(GameState.getInstance().auctionSeller);
                    this.append(this.nameField);
                    this.append("Vui l\u00f2ng nh\u1eadp "
                            + GameState.getInstance().auctionStatus
                            + " \u0111\u1ebfn "
                            + GameState.getInstance().auctionRarity
                            + " k\u00ed t\u1ef1.");
                    this.addCommand(this.backCommand);
                    this.addCommand(this.okCommand);
                    // The extra command is added only when the title text contains either of the
                    // two fixed labels checked. The -100 branch of commandAction compares the
                    // command only against backCommand and okCommand.
                    if ((GameState.getInstance().auctionSeller.indexOf("Ng\u01b0\u1eddi Ch\u01a1i") != -1)
                            || (GameState.getInstance().auctionSeller.indexOf("T\u00ean Nh\u00e2n V\u1eadt") != -1)) {
                        this.friendsCommand = new Command("Danh S\u00e1ch B\u1ea1n B\u00e8", Command.OK, 1);
                        this.addCommand(this.friendsCommand);
                    }
                }
                break;
            // Reply layout: only a 5000-character text field. The target is read from
            // recipientName when the reply is sent, not when the form is built.
            case -71:
                contentField = new TextField("", "", 5000, 0);
                this.okCommand = new Command("G\u1eedi", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 1);
                setTitle("GM H\u1ed7 Tr\u1ee3 Tr\u1ea3 L\u1eddi");
                append(contentField);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                break;
            // ChoiceGroup type 4 is ChoiceGroup.POPUP, listing GameData.bugCategories.
            // commandAction sends the selected index plus one as the topic. This layout reuses
            // channelChoice, which layout 40 also uses for its channel list.
            case -70:
                channelChoice = new ChoiceGroup("V\u1ea5n \u0110\u1ec1 Li\u00ean Quan", 4, GameData.bugCategories, null);
                contentField = new TextField("", "", 5000, 0);
                this.okCommand = new Command("G\u1eedi", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 1);
                setTitle("GM H\u1ed7 Tr\u1ee3");
                append(channelChoice);
                append(contentField);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                break;
            // A single 32-character field, with no setTitle call. The title is therefore whatever
            // the previous layout on this instance set, or none on a new instance. Back has
            // priority 10, the least important of the two commands.
            case -66:
                contentField = new TextField("Nh\u1eadp t\u00ean tr\u00e2n th\u00fa mu\u1ed1n s\u1eeda th\u00e0nh, t\u1ed1i \u0111a 32 k\u00ed t\u1ef1!", "", 32, 0);
                this.okCommand = new Command("X\u00e1c Nh\u1eadn", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 10);
                this.append(this.contentField);
                this.addCommand(this.okCommand);
                this.addCommand(this.backCommand);
                break;
            // Phrase editor. mailTitle supplies both the title suffix and the name field, and
            // recipientName fills the content field. friendsCommand here opens the screen-11
            // picker rather than a friends list; commandAction saves the text and caret first.
            case -48:
                this.setTitle("C\u00e2u Th\u00f4ng D\u1ee5ng\uff1a" + this.mailTitle);
                this.nameField = new TextField("T\u00ean:", this.mailTitle, 32, 0);
                this.contentField = new TextField("N\u1ed9i Dung:", this.recipientName, 5000, 0);
                this.append(this.nameField);
                this.append(this.contentField);
                this.okCommand = new Command("X\u00e1c Nh\u1eadn", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 4, 2);
                this.friendsCommand = new Command("Ch\u00e8n Bi\u1ec3u T\u01b0\u1ee3ng", 4, 1);
                this.addCommand(this.okCommand);
                this.addCommand(this.backCommand);
                this.addCommand(this.friendsCommand);
                break;
            // Mail layout with an attachGoldCommand. The saved values are read back from the
            // fields just created, so they hold the trimmed initial recipient and title and an
            // empty content. A later -102 rebuild starts from these if it has to create its
            // fields. The null checks map a null getString result to an empty string.
            case -42:
                this.nameField = new TextField("Ng\u01b0\u1eddi Nh\u1eadn:", recipientName, 32, 0);
                this.titleField = new TextField("Ti\u00eau \u0110\u1ec1:", mailTitle, 32, 0);
                contentField = new TextField("N\u1ed9i Dung:", "", 5000, 0);
                if (nameField.getString() == null) {
                    savedRecipient = "";
                } else {
                    savedRecipient = nameField.getString().trim();
                }
                if (titleField.getString() == null) {
                    savedTitle = "";
                } else {
                    savedTitle = titleField.getString().trim();
                }
                if (contentField.getString() == null) {
                    mailContent = "";
                } else {
                    mailContent = contentField.getString().trim();
                }
                this.okCommand = new Command("G\u1eedi", 4, 0);
                this.attachGoldCommand = new Command("\u0110\u00ednh K\u00e8m V\u00e0ng", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 1);
                setTitle("Vi\u1ebft Th\u01b0");
                append(this.nameField);
                append(this.titleField);
                append(contentField);
                addCommand(this.okCommand);
                addCommand(this.attachGoldCommand);
                addCommand(this.backCommand);
                this.friendsCommand = new Command("Danh S\u00e1ch B\u1ea1n B\u00e8", 4, 1);
                break;
            // Same fields and saved copies as -42, but with no attachment command. On OK,
            // commandAction sends packet 23815 directly instead of going through listA.
            case -37:
                nameField = new TextField("Ng\u01b0\u1eddi Nh\u1eadn:", recipientName, 32, 0);
                this.titleField = new TextField("Ti\u00eau \u0110\u1ec1:", mailTitle, 32, 0);
                this.contentField = new TextField("N\u1ed9i Dung:", "", 5000, 0);
                if (this.nameField.getString() == null) {
                    savedRecipient = "";
                } else {
                    savedRecipient = this.nameField.getString().trim();
                }
                if (this.titleField.getString() == null) {
                    savedTitle = "";
                } else {
                    savedTitle = this.titleField.getString().trim();
                }
                if (this.contentField.getString() == null) {
                    mailContent = "";
                } else {
                    mailContent = this.contentField.getString().trim();
                }
                this.okCommand = new Command("G\u1eedi", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 1);
                this.setTitle("Vi\u1ebft Th\u01b0");
                this.append(this.nameField);
                this.append(this.titleField);
                this.append(this.contentField);
                this.addCommand(this.okCommand);
                this.addCommand(this.backCommand);
                break;
            // The field is prefilled from GameState.chatBuffer. commandAction overwrites
            // chatBuffer with the trimmed name before handing off to GameScreen command -24, so
            // reopening the form shows the last name entered.
            case -23:
                setTitle("N\u1ea1p Ti\u1ec1n Cho Ng\u01b0\u1eddi Kh\u00e1c");
                this.nameField = new TextField("T\u00ean Nh\u00e2n V\u1eadt Ng\u01b0\u1eddi Nh\u1eadn:", GameState.getInstance().chatBuffer, 32, 0);
                this.okCommand = new Command("X\u00e1c Nh\u1eadn", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 1);
                append(this.nameField);
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            // Serial and code are prefilled from GameState.chatInput and chatDraft, so values
            // entered earlier reappear when the form is reopened. commandAction stores the trimmed
            // entries back there only when both are non-empty.
            case -19:
                this.setTitle("Nh\u1eadp Th\u00f4ng Tin Th\u1ebb N\u1ea1p:");
                this.serialField = new TextField("S\u1ed1 Seri:", GameState.getInstance().chatInput, 32, 0);
                this.cardCodeField = new TextField("M\u00e3 Th\u1ebb:", GameState.getInstance().chatDraft, 32, 0);
                this.okCommand = new Command("X\u00e1c Nh\u1eadn", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 1);
                append(this.serialField);
                append(this.cardCodeField);
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            // The name field is prefilled from LoginScreen.newCharName, which commandAction
            // updates on success. Layout 20 has the same fields but starts empty, and sends its
            // result elsewhere.
            case 19:
                this.nameField = new TextField("T\u00ean Nh\u00e2n V\u1eadt:", LoginScreen.getInstance().newCharName, 32, 0);
                this.okCommand = new Command("X\u00e1c Nh\u1eadn", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 1);
                setTitle("Nh\u1eadp T\u00ean Nh\u00e2n V\u1eadt:");
                append(this.nameField);
                append("T\u00ean nh\u00e2n v\u1eadt c\u00f3 \u0111\u1ed9i d\u00e0i t\u1eeb 2 - 32 k\u00ed t\u1ef1, ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1.");
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            case 20:
                this.nameField = new TextField("T\u00ean Nh\u00e2n V\u1eadt:", "", 32, 0);
                this.okCommand = new Command("X\u00e1c Nh\u1eadn", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 1);
                setTitle("Nh\u1eadp T\u00ean Nh\u00e2n V\u1eadt:");
                append(this.nameField);
                append("T\u00ean nh\u00e2n v\u1eadt c\u00f3 \u0111\u1ed9i d\u00e0i t\u1eeb 2 - 32 k\u00ed t\u1ef1, ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1.");
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            // One TextField per entry of auctionBytes: auctionNames[index] is the label and
            // auctionBytes[index] the maximum size. auctionNames must therefore be at least as
            // long as auctionBytes. With a null or empty auctionBytes, only the prompt and the two
            // commands are shown.
            case 21:
                setTitle(GameState.getInstance().auctionSeller);
                if (GameState.getInstance().auctionBytes != null && GameState.getInstance().auctionBytes.length > 0) {
                    this.attrFields = new TextField[GameState.getInstance().auctionBytes.length];
                    for (int index = 0; index < GameState.getInstance().auctionBytes.length; ++index) {
                        this.attrFields[index] = new TextField(GameState.getInstance().auctionNames[index], "", GameState.getInstance().auctionBytes[index], 0);
                        append(this.attrFields[index]);
                    }
                }
                this.okCommand = new Command("X\u00e1c Nh\u1eadn", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 1);
                append("Vui l\u00f2ng nh\u1eadp v\u0103n b\u1ea3n...");
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            // The title comes from mailTitle, and authFlag picks the fields. Constraint 65536 is
            // TextField.PASSWORD, which masks input, and 3 is TextField.PHONENUMBER. An authFlag
            // outside 0 to 4 gives a form holding only the two commands, and OK then does nothing.
            case 22:
                setTitle(this.mailTitle);
                switch (this.authFlag) {
                    case 0: {
                        String account;
                        String password;
                        // GameState's copy is used only when both its name and password are
                        // non-null; the mode-0 OK branch stores them there on success. Otherwise
                        // the LoginScreen values loaded by openAccountForm prefill the fields.
                        if (GameState.getInstance().loginName != null && GameState.getInstance().loginPass != null) {
                            account = GameState.getInstance().loginName;
                            password = GameState.getInstance().loginPass;
                        } else {
                            account = LoginScreen.getInstance().accountName;
                            password = LoginScreen.getInstance().password;
                        }
                        this.accountField = new TextField("T\u00e0i Kho\u1ea3n:", account, 32, 0);
                        this.passwordField = new TextField("M\u1eadt Kh\u1ea9u:", password, 32, 65536);
                        append(this.accountField);
                        append(this.passwordField);
                        break;
                    }
                    // All three fields start empty. commandAction requires the two password
                    // entries to match before it stores the pair in LoginScreen and sends them.
                    case 1: {
                        this.accountField = new TextField("T\u00e0i Kho\u1ea3n:", "", 32, 0);
                        this.passwordField = new TextField("M\u1eadt Kh\u1ea9u:", "", 32, 65536);
                        this.repeatPasswordField = new TextField("Nh\u1eadp L\u1ea1i M\u1eadt Kh\u1ea9u:", "", 32, 65536);
                        append(this.accountField);
                        append(this.passwordField);
                        append(this.repeatPasswordField);
                        append("Sau khi \u0111\u0103ng k\u00fd, b\u1ea1n n\u00ean r\u00e0ng bu\u1ed9c t\u00e0i kho\u1ea3n b\u1eb1ng s\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a m\u00ecnh \u0111\u1ec3 \u0111\u1ea3m b\u1ea3o an to\u00e0n cho t\u00e0i kho\u1ea3n.");
                        break;
                    }
                    // The account is prefilled from LoginScreen. commandAction requires the typed
                    // password to equal LoginScreen.password, and both phone entries to be exactly
                    // 11 characters and identical.
                    case 2: {
                        this.accountField = new TextField("T\u00e0i Kho\u1ea3n:", LoginScreen.getInstance().accountName, 32, 0);
                        this.passwordField = new TextField("M\u1eadt Kh\u1ea9u:", "", 32, 65536);
                        this.phoneField = new TextField("S\u1ed1 \u0110i\u1ec7n Tho\u1ea1i:", "", 32, 3);
                        this.repeatPhoneField = new TextField("Nh\u1eadp L\u1ea1i S\u1ed1 \u0110i\u1ec7n Tho\u1ea1i:", "", 32, 3);
                        append(this.accountField);
                        append(this.passwordField);
                        append(this.phoneField);
                        append(this.repeatPhoneField);
                        break;
                    }
                    // Only an account field and a notice. commandAction checks only the account's
                    // spacing, its length of 6 to 32 and its characters before sending packet 666.
                    case 3: {
                        this.accountField = new TextField("T\u00e0i Kho\u1ea3n:", "", 32, 0);
                        append(this.accountField);
                        append("\u0110\u1ec3 l\u1ea5y l\u1ea1i m\u1eadt kh\u1ea9u, t\u00e0i kho\u1ea3n b\u1eaft bu\u1ed9c \u0111\u00e3 r\u00e0ng bu\u1ed9c v\u1edbi s\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n!");
                        break;
                    }
                    // The current password must equal LoginScreen.password. The two new-password
                    // entries must match, and all four entries must be 6 to 32 characters.
                    case 4: {
                        this.accountField = new TextField("T\u00e0i Kho\u1ea3n:", LoginScreen.getInstance().accountName, 32, 0);
                        this.passwordField = new TextField("M\u1eadt Kh\u1ea9u:", "", 32, 65536);
                        this.newPasswordField = new TextField("M\u1eadt Kh\u1ea9u M\u1edbi:", "", 32, 65536);
                        this.repeatNewPasswordField = new TextField("Nh\u1eadp L\u1ea1i M\u1eadt Kh\u1ea9u M\u1edbi:", "", 32, 65536);
                        append(this.accountField);
                        append(this.passwordField);
                        append(this.newPasswordField);
                        append(this.repeatNewPasswordField);
                        break;
                    }
                    default:
                        break;
                }
                this.okCommand = new Command("X\u00e1c Nh\u1eadn", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 1);
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            // Chat layout: content, target name and channel choice. chatText, saved by
            // commandAction before the attach or picker screens are opened, refills the content
            // field. This keeps the typed text, and anything the append methods inserted, when the
            // layout is rebuilt.
            case 40: {
                nameField = new TextField("T\u00ean Nh\u00e2n V\u1eadt:", recipientName, 32, 0);
                contentField = new TextField("N\u1ed9i Dung:", this.chatText, 5000, 0);
                okCommand = new Command("X\u00e1c Nh\u1eadn", 4, 0);
                backCommand = new Command("Quay L\u1ea1i", 2, 10);
                // This counts how many optional channels to add after the four fixed ones: guild
                // when guildName is non-empty, team when teamRole is non-zero.
                byte extraChannels = 0;
                if (!PlayerUnit.active.guildName.equals("")) {
                    extraChannels = 1;
                }
                if (PlayerUnit.active.teamRole != 0) {
                    ++extraChannels;
                }
                // channels is channelNames followed by the optional lines: the guild line at index
                // 4 when present, then the team line at index 4, or at 5 when a guild exists.
                // Example: with both a guild and a team there are six options and the team is at
                // 5; with a team alone there are five options and the team is at 4.
                String[] channels = new String[channelNames.length + extraChannels];
                for (byte index = 0; index < channelNames.length; ++index) {
                    channels[index] = channelNames[index];
                }
                int offset = 0;
                if (!PlayerUnit.active.guildName.equals("")) {
                    channels[this.channelNames.length] = "Bang H\u1ed9i: Ch\u1ec9 nh\u1eefng ng\u01b0\u1eddi trong bang m\u1edbi c\u00f3 th\u1ec3 \u0111\u1ecdc.";
                    offset = 1;
                }
                if (PlayerUnit.active.teamRole != 0) {
                    channels[this.channelNames.length + offset] = "T\u1ed5 \u0110\u1ed9i: Ch\u1ec9 nh\u1eefng ng\u01b0\u1eddi c\u00f3 \u1edf trong t\u1ed5 \u0111\u1ed9i m\u1edbi c\u00f3 th\u1ec3 \u0111\u1ecdc.";
                }
                // ChoiceGroup type 1 is ChoiceGroup.EXCLUSIVE. The preselection below looks at
                // GameState.chatTab first and then at the channel code that commandAction stored
                // in guildRankA on the last send.
                channelChoice = new ChoiceGroup("Ch\u1ecdn K\u00eanh Tr\u00f2 Chuy\u1ec7n:", 1, channels, null);
                // chatTab 5 selects the team option when teamRole is non-zero, otherwise index 1.
                // chatTab 4 selects the guild option at index 4 when guildName is non-empty. Any
                // other chatTab falls through to the guildRankA switch.
                if (GameState.getInstance().chatTab == 5) {
                    if (PlayerUnit.active.teamRole != 0) {
                        if (PlayerUnit.active.guildName.length() <= 0) {
                            channelChoice.setSelectedIndex(4, true);
                        } else {
                            channelChoice.setSelectedIndex(5, true);
                        }
                    } else {
                        channelChoice.setSelectedIndex(1, true);
                    }
                } else if (GameState.getInstance().chatTab == 4 && PlayerUnit.active.guildName.length() > 0) {
                    channelChoice.setSelectedIndex(4, true);
                } else {
                    // guildRankA holds a channel code written by commandAction, and each code
                    // reselects the option that produced it: 0 gives index 0, 1 gives 2, 2 gives
                    // 3, 3 gives the team option (4 or 5) and 4 gives the guild option (4). A team
                    // or guild code falls back to index 1 when that option is absent. Codes 5 to
                    // 10 select index 1, and other values leave the ChoiceGroup's default.
                    switch (GameState.getInstance().guildRankA) {
                        case 0: {
                            channelChoice.setSelectedIndex(0, true);
                            break;
                        }
                        case 1: {
                            channelChoice.setSelectedIndex(2, true);
                            break;
                        }
                        case 2: {
                            channelChoice.setSelectedIndex(3, true);
                            break;
                        }
                        case 3: {
                            if (PlayerUnit.active.teamRole != 0) {
                                if (PlayerUnit.active.guildName.length() <= 0) {
                                    channelChoice.setSelectedIndex(4, true);
                                    break;
                                }
                                channelChoice.setSelectedIndex(5, true);
                                break;
                            }
                            channelChoice.setSelectedIndex(1, true);
                            break;
                        }
                        case 4: {
                            if (PlayerUnit.active.guildName.length() <= 0) {
                                channelChoice.setSelectedIndex(1, true);
                                channelChoice.setSelectedIndex(1, true);
                                break;
                            }
                            channelChoice.setSelectedIndex(4, true);
                            break;
                        }
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10: {
                            channelChoice.setSelectedIndex(1, true);
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Code 10 uses tabNames[5], and any other code indexes tabNames directly.
                // guildRankA must therefore be 0 to 5 or 10 here to stay inside the six names.
                if (GameState.getInstance().guildRankA == 10) {
                    setTitle(new StringBuffer().append("Hi\u1ec7n \u0110ang Tr\u00f2 Chuy\u1ec7n - ").append(this.tabNames[5]).toString());
                } else {
                    setTitle(new StringBuffer().append("Hi\u1ec7n \u0110ang Tr\u00f2 Chuy\u1ec7n - ").append(this.tabNames[GameState.getInstance().guildRankA]).toString());
                }
                // Items are appended as content, name, channel: indices 0, 1 and 2. The OK branch
                // of commandAction deletes index 3 when the form holds a fourth item.
                append(contentField);
                append(nameField);
                append(channelChoice);
                // attachGoldCommand is reused here with a different label. commandAction for
                // layout 40 answers it by saving chatText and opening screen 3 with stallMode 2;
                // appendEquipTag later resets stallMode to 0.
                attachGoldCommand = new Command("\u0110\u00ednh K\u00e8m V\u1eadt Ph\u1ea9m", 4, 2);
                addCommand(this.attachGoldCommand);
                addCommand(backCommand);
                addCommand(okCommand);
                friendsCommand = new Command("Ch\u00e8n Bi\u1ec3u T\u01b0\u1ee3ng", Command.OK, 1);
                addCommand(friendsCommand);
                // quickTags holds label/text pairs; the label goes on the command
                if (Settings.quickTags != null) {
                    // One command per pair, at most five. Pair i takes its label from
                    // quickTags[2i] and gets priority 3 + i. Example: quickTags of length 6 gives
                    // three commands labelled from indices 0, 2 and 4. A trailing odd element is
                    // dropped by the division, and pairs beyond the fifth hit the default case and
                    // get no command.
                    for (byte tagIndex = 0; tagIndex < Settings.quickTags.length / 2; ++tagIndex) {
                        switch (tagIndex) {
                            case 0: {
                                this.tagCommand0 = new Command(new StringBuffer().append("[").append(Settings.quickTags[tagIndex << 1]).append("]").toString(), 4, 3);
                                this.addCommand(this.tagCommand0);
                                break;
                            }
                            case 1: {
                                this.tagCommand1 = new Command(new StringBuffer().append("[").append(Settings.quickTags[tagIndex << 1]).append("]").toString(), 4, 4);
                                this.addCommand(this.tagCommand1);
                                break;
                            }
                            case 2: {
                                this.tagCommand2 = new Command(new StringBuffer().append("[").append(Settings.quickTags[tagIndex << 1]).append("]").toString(), 4, 5);
                                this.addCommand(this.tagCommand2);
                                break;
                            }
                            case 3: {
                                this.tagCommand3 = new Command(new StringBuffer().append("[").append(Settings.quickTags[tagIndex << 1]).append("]").toString(), 4, 6);
                                this.addCommand(this.tagCommand3);
                                break;
                            }
                            case 4: {
                                this.tagCommand4 = new Command(new StringBuffer().append("[").append(Settings.quickTags[tagIndex << 1]).append("]").toString(), 4, 7);
                                this.addCommand(this.tagCommand4);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                break;
            }
            // Private chat layout with only a content field. recipientName, set by
            // openPrivateChat, goes into the title and is the message target. Its Back command
            // uses type 4 with priority 10.
            case 41:
                this.contentField = new TextField("N\u1ed9i Dung:", this.chatText, 5000, 0);
                this.okCommand = new Command("X\u00e1c Nh\u1eadn", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 4, 10);
                this.attachGoldCommand = new Command("\u0110\u00ednh K\u00e8m V\u1eadt Ph\u1ea9m", 4, 2);
                this.friendsCommand = new Command("Ch\u00e8n Bi\u1ec3u T\u01b0\u1ee3ng", Command.OK, 1);
                this.setTitle(new StringBuffer().append("Hi\u1ec7n \u0110ang Tr\u00f2 Chuy\u1ec7n - ").append(recipientName).toString());
                this.append(this.contentField);
                this.addCommand(this.okCommand);
                this.addCommand(this.backCommand);
                this.addCommand(this.friendsCommand);
                this.addCommand(this.attachGoldCommand);
                break;
            // Single content field with a fixed notice. commandAction sends the trimmed text with
            // sendSearchQuery and offers the same screen-11 picker as layouts 40 and 41.
            case 44:
                this.setTitle("K\u00eanh Th\u1ebf Gi\u1edbi");
                this.contentField = new TextField("", this.chatText, 5000, 0);
                this.append(this.contentField);
                this.append("Th\u1ebf Gi\u1edbi: M\u1ecdi ng\u01b0\u1eddi d\u00f9 \u1edf b\u1ea5t c\u1ee9 \u0111\u00e2u \u0111\u1ec1u c\u00f3 th\u1ec3 \u0111\u1ecdc.");
                this.okCommand = new Command("G\u1eedi", 4, 0);
                this.backCommand = new Command("Quay L\u1ea1i", 2, 2);
                this.addCommand(this.okCommand);
                this.addCommand(this.backCommand);
                this.friendsCommand = new Command("Ch\u00e8n Bi\u1ec3u T\u01b0\u1ee3ng", 4, 1);
                this.addCommand(this.friendsCommand);
                break;
            default:
                break;
        }
        setCommandListener(this);
    }

    /**
     * Deletes items from the last index down, so each delete removes the current last item and the
     * remaining indices stay valid. A size of 0 starts the loop at -1 and deletes nothing. The
     * index is a byte, so the form must hold fewer than 128 items. Each try block prints a failure
     * to stderr and lets buildForm continue.
     */
    private void clearForm() {
        try {
            for (byte index = (byte) (size() - 1); index >= 0; index--) {
                delete(index);
            }
        } catch (Exception ex) {
            System.err.println(new StringBuffer().append("Exception!! FormDes clearForm: ").append(ex.toString()).toString());
        }
        try {
            // Every command field that any layout may have added is removed. The fields still hold
            // the previous layout's commands, so the next layout starts with only the commands it
            // adds itself.
            removeCommand(okCommand);
            removeCommand(backCommand);
            removeCommand(friendsCommand);
            removeCommand(cancelCommand);
            removeCommand(attachGoldCommand);
            removeCommand(tagCommand0);
            removeCommand(tagCommand1);
            removeCommand(tagCommand2);
            removeCommand(tagCommand3);
            removeCommand(tagCommand4);
        } catch (Exception ex) {
            System.err.println(new StringBuffer().append("Exception!! FormDes clearForm: ").append(ex.toString()).toString());
        }
    }

    /**
     * Clears any error ticker from the previous attempt, then dispatches on formType, the layout
     * built last. Each branch identifies the command by reference against the Command objects that
     * layout created. Any exception thrown inside is printed to stderr and closes the form,
     * returning to ChatManager.
     */
    public final void commandAction(Command command, Displayable displayable) {
        setTicker(null);
        try {
            switch (this.formType) {
                case -102:
                    if (command == this.backCommand) {
                        // While an attachment is pending, Back abandons it. It cancels the
                        // attachment, clears listA, closes the form, reopens the item detail,
                        // marks ChatManager busy and resends the default object request. Then it
                        // issues GameScreen command 1 and clears attachPending. Without a pending
                        // attachment, only the menu is refreshed and the form is not closed.
                        if (GameScreen.getInstance().attachPending) {
                            GameScreen.getInstance().cancelAttachment();
                            GameState.getInstance().listA = null;
                            this.closeForm();
                            String name = GameState.getInstance().itemMenu.getDisplayName();
                            GameScreen.getInstance().showDetail(name, GameState.getInstance().itemMenu.detail);
                            ChatManager.getInstance().setBusy(true);
                            boolean debug = GameData.debugMode;
                            PacketSender.sendObjectDefault(GameState.getInstance().itemMenu.roleId);
                            GameScreen.getInstance().handleCommand((byte) 1, "Qu\u1ea3n L\u00fd Th\u01b0");
                            GameScreen.getInstance().attachPending = false;
                            return;
                        }
                        GameScreen.getInstance().updateMenu();
                        return;
                    }
                    // The name must be non-null and contain neither an ASCII space nor the
                    // ideographic space U+3000 after trimming. Its trimmed length must be at least
                    // auctionStatus and at most auctionRarity, and it must differ from the
                    // player's own name. Example with auctionStatus 2 and auctionRarity 12: "A"
                    // gets the minimum-length error and a cleared field. A 13-character name
                    // returns with no message and the form still open.
                    if (command == this.okCommand) {
                        if (this.nameField.getString() == null) {
                            this.showError("T\u00ean nh\u00e2n v\u1eadt kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        if (this.nameField.getString().trim().indexOf(" ") == -1
                                && this.nameField.getString().trim().indexOf("\u3000") == -1) {
                            byte nameLength;
                            if ((nameLength = (byte) this.nameField.getString().trim().length()) <= GameState.getInstance().auctionStatus - 1) {
                                this.nameField.setString("");
                                this.showError("Nh\u1eadp \u00edt nh\u1ea5t " + GameState.getInstance().auctionStatus + " k\u00ed t\u1ef1.");
                                return;
                            }
                            if (this.nameField.getString().equals(PlayerUnit.active.name)) {
                                this.nameField.setString("");
                                this.showError("T\u00ean nh\u00e2n v\u1eadt kh\u00f4ng th\u1ec3 l\u00e0 b\u1ea3n th\u00e2n!");
                                return;
                            }
                            if (nameLength <= GameState.getInstance().auctionRarity) {
                                String recipient = this.nameField.getString().trim();
                                String title = "";
                                if (this.titleField.getString() != null) {
                                    title = this.titleField.getString().trim();
                                }
                                String content = "";
                                if (this.contentField.getString() != null) {
                                    content = this.contentField.getString().trim();
                                }
                                // Only with an itemMenu is anything sent or stepped; without one,
                                // the form just closes below. The last entry of listA is the
                                // action being completed. Kinds 10 and 11 take the tab from
                                // GameScreen.getSelectedTab, and every other kind takes
                                // GameState.tabIndex.
                                if (GameState.getInstance().itemMenu != null) {
                                    byte actionCount = (byte) GameState.getInstance().listA.size();
                                    LevelData action;
                                    short tab;
                                    if ((action = (LevelData) GameState.getInstance().listA.elementAt(actionCount - 1)).kind != 10 && action.kind != 11) {
                                        tab = GameState.getInstance().tabIndex;
                                    } else {
                                        tab = GameScreen.getInstance().getSelectedTab();
                                    }
                                    // Multi-step actions show their next step instead of sending.
                                    // While stepIndex + 1 is below the step count, the name is
                                    // kept in pendingName, the current step's dialog is shown and
                                    // stepIndex advances. Example with 3 steps: stepIndex 0 shows
                                    // step 0; stepIndex 1 shows step 1; at stepIndex 2, 3 < 3
                                    // fails and the action is sent.
                                    if (action != null && action.children != null && action.children[tab] != null
                                            && GameState.getInstance().stepIndex + 1 < action.children[tab].length) {
                                        GameState.getInstance().pendingName = recipient;
                                        String stepText = action.children[tab][GameState.getInstance().stepIndex].title;
                                        byte stepKind = action.children[tab][GameState.getInstance().stepIndex].kind;
                                        GameScreen.getInstance().showDialog(stepText, 0, tab, stepKind, 0);
                                        GameState.getInstance().stepIndex++;
                                    } else {
                                        // target is action.counts[tab] when listA holds one
                                        // action, otherwise action.actionId. The packet is chosen
                                        // in this order. A nameTable sends the dialogA item with
                                        // its count (auctionTimer, or 1) plus recipient, title and
                                        // content. Kind 10 sends only the recipient. A non-zero
                                        // auctionTimer goes through sendObjectMail with kind byte
                                        // 3. Otherwise the selected tab and the recipient are
                                        // sent.
                                        int target = actionCount == 1 ? action.counts[tab] : action.actionId;
                                        byte category = action.layer;
                                        int objectId = GameState.getInstance().itemMenu.roleId;
                                        if (GameState.getInstance().nameTable != null) {
                                            RecordData item = (RecordData) GameState.getInstance().nameTable.get(new Integer(GameState.getInstance().dialogA.selectedIndex()));
                                            // When the title field returns null, the item's name
                                            // becomes the title. The auctionTimer branch does the
                                            // same with a fixed text.
                                            if (this.titleField.getString() == null) {
                                                title = item.name;
                                            }
                                            PacketSender.sendObjectActionTriple(objectId, category, target, GameState.getInstance().dialogA.selectedIndex(), item.typeId,
                                                    GameState.getInstance().auctionTimer == 0 ? 1 : GameState.getInstance().auctionTimer, recipient, title, content);
                                        } else if (action.kind == 10) {
                                            PacketSender.sendObjectActionOneText(objectId, category, target, recipient);
                                        } else if (GameState.getInstance().auctionTimer != 0) {
                                            if (this.titleField.getString() == null) {
                                                title = " V\u00e0ng";
                                            }
                                            PacketSender.sendObjectMail(objectId, category, target, (byte) 3, GameState.getInstance().auctionTimer, recipient, title, content);
                                        } else {
                                            PacketSender.sendObjectTabText(objectId, category, target, (byte) GameScreen.getInstance().getSelectedTab(), recipient);
                                        }
                                        ChatManager.getInstance().setBusy(true);
                                    }
                                }
                                // Reached after a send, after an intermediate step and when there
                                // is no itemMenu. In each case attachPending is cleared, the menu
                                // is refreshed and the form closes.
                                GameScreen.getInstance().attachPending = false;
                                GameScreen.getInstance().updateMenu();
                                this.closeForm();
                                return;
                            }
                            return;
                        }
                        this.showError("N\u1ed9i Dung Nh\u1eadp Kh\u00f4ng \u0110\u01b0\u1ee3c Ch\u1ee9a Kho\u1ea3ng Tr\u1eafng!");
                        return;
                    }
                    // Selects tab 0 in GameScreen's layout, sends sendObjectSimple for the item
                    // menu's role with the fixed value 800001, sets attachPending and switches to
                    // ChatManager through refresh. Unlike closeForm, refresh keeps this instance
                    // and its fields, so openNameInput can later rebuild -102 with the typed text
                    // intact.
                    if (command == this.attachGoldCommand) {
                        GameState.getInstance();
                        GameScreen.getInstance().layout.setSelected((byte) 0);
                        PacketSender.sendObjectSimple(GameState.getInstance().itemMenu.roleId, 800001);
                        GameScreen.getInstance().attachPending = true;
                        InputForm.refresh();
                        return;
                    }
                    return;
                // OK rejects a name that is empty after trimming; otherwise it stores the trimmed
                // name in GameScreen.title3. Nothing is sent from this layout.
                case -101:
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    if (command == this.okCommand) {
                        if ((byte) this.nameField.getString().trim().length() <= 0) {
                            this.nameField.setString("");
                            this.showError("T\u00ean Gian H\u00e0ng kh\u00f4ng \u0111\u01b0\u1ee3c \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        GameScreen.getInstance().title3 = this.nameField.getString().trim();
                        this.closeForm();
                        return;
                    }
                    return;
                // Same spacing, minimum-length, maximum-length and own-name rules as -102, but on
                // the single name field. The name also passes through the same step-or-send logic
                // over listA.
                case -100:
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    if (command == this.okCommand) {
                        if (this.nameField.getString().indexOf(" ") == -1 && this.nameField.getString().indexOf("\u3000") == -1) {
                            byte nameLength;
                            if ((nameLength = (byte) this.nameField.getString().trim().length()) <= GameState.getInstance().auctionStatus - 1) {
                                this.nameField.setString("");
                                this.showError("Nh\u1eadp \u00edt nh\u1ea5t " + GameState.getInstance().auctionStatus + " k\u00ed t\u1ef1.");
                                return;
                            }
                            if (this.nameField.getString().equals(PlayerUnit.active.name)) {
                                this.nameField.setString("");
                                this.showError("T\u00ean nh\u00e2n v\u1eadt kh\u00f4ng th\u1ec3 l\u00e0 b\u1ea3n th\u00e2n!");
                                return;
                            }
                            if (nameLength <= GameState.getInstance().auctionRarity) {
                                String text = this.nameField.getString().trim();
                                if (GameState.getInstance().itemMenu != null) {
                                    byte actionCount = (byte) GameState.getInstance().listA.size();
                                    LevelData action;
                                    short tab;
                                    if ((action = (LevelData) GameState.getInstance().listA.elementAt(actionCount - 1)).kind != 10 && action.kind != 11) {
                                        tab = GameState.getInstance().tabIndex;
                                    } else {
                                        tab = GameScreen.getInstance().getSelectedTab();
                                    }
                                    if (action != null && action.children != null && action.children[tab] != null
                                            && GameState.getInstance().stepIndex + 1 < action.children[tab].length) {
                                        GameState.getInstance().pendingName = text;
                                        String stepText = action.children[tab][GameState.getInstance().stepIndex].title;
                                        byte stepKind = action.children[tab][GameState.getInstance().stepIndex].kind;
                                        GameScreen.getInstance().showDialog(stepText, 0, tab, stepKind, 0);
                                        GameState.getInstance().stepIndex++;
                                    } else {
                                        int target = actionCount == 1 ? action.counts[tab] : action.actionId;
                                        byte category = action.layer;
                                        int objectId = GameState.getInstance().itemMenu.roleId;
                                        if (GameState.getInstance().nameTable != null) {
                                            // Here the nameTable key and the index sent are
                                            // GameScreen.getItemY(), where -102 uses dialogA's
                                            // selected index. Title and content are sent as empty
                                            // strings, and the mail branch passes the selected tab
                                            // instead of byte 3.
                                            RecordData item = (RecordData) GameState.getInstance().nameTable.get(new Integer(GameScreen.getInstance().getItemY()));
                                            PacketSender.sendObjectActionTriple(objectId, category, target, GameScreen.getInstance().getItemY(), item.typeId,
                                                    GameState.getInstance().auctionTimer == 0 ? 1 : GameState.getInstance().auctionTimer, text, "", "");
                                        } else if (action.kind == 10) {
                                            PacketSender.sendObjectActionOneText(objectId, category, target, text);
                                        } else if (GameState.getInstance().auctionTimer != 0) {
                                            PacketSender.sendObjectMail(objectId, category, target, (byte) GameScreen.getInstance().getSelectedTab(), GameState.getInstance().auctionTimer, text, "", "");
                                        } else {
                                            PacketSender.sendObjectTabText(objectId, category, target, (byte) GameScreen.getInstance().getSelectedTab(), text);
                                        }
                                        ChatManager.getInstance().setBusy(true);
                                    }
                                }
                                this.closeForm();
                                return;
                            }
                            return;
                        }
                        this.showError("N\u1ed9i dung nh\u1eadp kh\u00f4ng \u0111\u01b0\u1ee3c ch\u1ee9a kho\u1ea3ng tr\u1eafng!");
                        return;
                    }
                    return;
                case -71:
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    // The text must be non-empty after trimming. Packet 15362 carries
                    // recipientName, then GameState.guildCap and guildCount as ints, then the
                    // trimmed text. An IOException while writing is printed, and the form closes
                    // either way.
                    if (command == this.okCommand) {
                        if (this.contentField.getString().trim().length() <= 0) {
                            this.showError("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        String recipient = recipientName;
                        String content = this.contentField.getString().trim();
                        try {
                            DataOutputStream packet = ServerSession.beginPacket((short) 15362);
                            packet.writeUTF(recipient);
                            packet.writeInt(GameState.getInstance().guildCap);
                            packet.writeInt(GameState.getInstance().guildCount);
                            packet.writeUTF(content);
                            ServerSession.getInstance().send();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        this.closeForm();
                        return;
                    }
                    return;
                case -70:
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    if (command == this.okCommand) {
                        if (this.contentField.getString().trim().length() <= 0) {
                            this.showError("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        // Topics are 1-based: the first popup entry is sent as 1. The emptiness
                        // check trims the text, but packet 15364 carries the content untrimmed.
                        byte topic = (byte) (this.channelChoice.getSelectedIndex() + 1);
                        String content = this.contentField.getString();
                        try {
                            DataOutputStream packet = ServerSession.beginPacket((short) 15364);
                            packet.writeByte(topic);
                            packet.writeUTF(content);
                            ServerSession.getInstance().send();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        this.closeForm();
                        return;
                    }
                    return;
                case -66: {
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    // Every command other than Back reaches this send. Packet 14853 carries
                    // BaseUnit.currentId and the trimmed name; the 32-character field caps the
                    // name length.
                    int petId = BaseUnit.currentId;
                    String newName = this.contentField.getString().trim();
                    try {
                        DataOutputStream packet = ServerSession.beginPacket((short) 14853);
                        packet.writeInt(petId);
                        packet.writeUTF(newName);
                        ServerSession.getInstance().send();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    this.closeForm();
                    return;
                }
                case -48:
                    // The caret is saved before any branch. After the switch to screen 11, the
                    // append methods insert at the position the user left, using this caret
                    // together with chatText.
                    this.caretPosition = contentField.getCaretPosition();
                    if (command == backCommand) {
                        this.closeForm();
                        return;
                    }
                    // Saves the current text into chatText and switches to ChatManager's screen 11
                    // with PuzzlePanel.open3. The form is not closed, so show can bring it back
                    // with its fields intact.
                    if (command == friendsCommand) {
                        this.chatText = contentField.getString();
                        ScreenManager.getInstance();
                        ScreenManager.setCurrent(ChatManager.getInstance());
                        ScreenManager.getInstance().setScreen((byte) 11);
                        PuzzlePanel.instance.open3();
                        return;
                    }
                    if (command == this.okCommand) {
                        // An empty name stores a fixed placeholder label with empty text through
                        // GameScreen.addRow and closes. Otherwise the name needs at least 2
                        // characters, with 32 as the field's cap, and the text must be non-empty;
                        // both are trimmed before they are stored.
                        String phraseName = this.nameField.getString().trim();
                        String phraseText = this.contentField.getString().trim();
                        if (phraseName.length() <= 0) {
                            GameScreen.getInstance().addRow("C\u00e2u th\u00f4ng d\u1ee5ng (kh\u00f4ng s\u1eed d\u1ee5ng)", "");
                            this.closeForm();
                            return;
                        }
                        if (phraseName.length() < 2) {
                            this.showError("\u0110\u1ed9 d\u00e0i t\u00ean t\u1eeb 2 - 32 k\u00ed t\u1ef1!");
                            return;
                        }
                        if (phraseText.length() <= 0) {
                            this.showError("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        GameScreen.getInstance().addRow(phraseName, phraseText);
                        this.closeForm();
                        return;
                    }
                    return;
                case -42:
                    // Back abandons the mail flow. It clears listA, closes the form, reopens the
                    // item detail and resends the default object request, then issues GameScreen
                    // command 1 and clears attachPending. Unlike -102, ChatManager is not marked
                    // busy here.
                    if (command == this.backCommand) {
                        GameState.getInstance().listA = null;
                        this.closeForm();
                        String name = GameState.getInstance().itemMenu.getDisplayName();
                        GameScreen.getInstance().showDetail(name, GameState.getInstance().itemMenu.detail);
                        boolean debug = GameData.debugMode;
                        PacketSender.sendObjectDefault(GameState.getInstance().itemMenu.roleId);
                        GameScreen.getInstance().handleCommand((byte) 1, "Qu\u1ea3n L\u00fd Th\u01b0");
                        GameScreen.getInstance().attachPending = false;
                        return;
                    }
                    if (command == this.okCommand) {
                        // A null name is rejected first. Then null fields are let through while
                        // empty trimmed ones are rejected: the name needs 2 or more characters,
                        // and title and content must not be empty. This layout does not test for
                        // spaces or the auctionStatus and auctionRarity limits that -102 applies.
                        if (this.nameField.getString() == null) {
                            this.showError("T\u00ean nh\u00e2n v\u1eadt kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        if (this.nameField.getString() != null && this.nameField.getString().trim().length() < 2) {
                            this.nameField.setString("");
                            this.showError("T\u00ean nh\u00e2n v\u1eadt ph\u1ea3i d\u00e0i h\u01a1n 2 k\u00ed t\u1ef1!");
                            return;
                        }
                        if (this.titleField.getString() != null && this.titleField.getString().trim().length() <= 0) {
                            this.showError("Ti\u00eau \u0111\u1ec1 kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        if (this.contentField.getString() != null && this.contentField.getString().trim().length() <= 0) {
                            this.showError("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        // target follows the same listA and tab rules as -102. Packet 11521 then
                        // writes the role id, byte 20, target and byte 5, followed by the
                        // untrimmed recipient, title and content.
                        byte actionCount = (byte) GameState.getInstance().listA.size();
                        LevelData action;
                        short tab;
                        if ((action = (LevelData) GameState.getInstance().listA.elementAt(actionCount - 1)).kind != 10 && action.kind != 11) {
                            tab = GameState.getInstance().tabIndex;
                        } else {
                            tab = GameScreen.getInstance().getSelectedTab();
                        }
                        int target = actionCount == 1 ? action.counts[tab] : action.actionId;
                        int objectId = GameState.getInstance().itemMenu.roleId;
                        String recipient = this.nameField.getString();
                        String title = this.titleField.getString();
                        String content = this.contentField.getString();
                        // The target is recorded in GameController before sending, so later UI code can
                        // refer to it.
                        GameController.getInstance().targetId = target;
                        try {
                            DataOutputStream packet = ServerSession.beginPacket((short) 11521);
                            packet.writeInt(objectId);
                            packet.writeByte(20);
                            packet.writeInt(target);
                            packet.writeByte(5);
                            packet.writeUTF(recipient);
                            packet.writeUTF(title);
                            packet.writeUTF(content);
                            ServerSession.getInstance().send();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        GameState.getInstance();
                        GameScreen.getInstance().updateMenu();
                        this.closeForm();
                        GameScreen.getInstance().attachPending = false;
                        return;
                    }
                    if (command == this.attachGoldCommand) {
                        GameState.getInstance();
                        // attachTab is set to 0 before it is passed to layout.setSelected. Apart
                        // from that, the branch matches -102's attachment path, including the use
                        // of refresh to keep the fields.
                        GameScreen.getInstance().attachTab = 0;
                        GameScreen.getInstance().layout.setSelected(GameScreen.getInstance().attachTab);
                        PacketSender.sendObjectSimple(GameState.getInstance().itemMenu.roleId, 800001);
                        GameScreen.getInstance().attachPending = true;
                        InputForm.refresh();
                        return;
                    }
                    return;
                case -37:
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    if (command == this.okCommand) {
                        // Name at least 2 characters, title and content non-empty, all judged
                        // after trimming. Packet 23815 then carries the three strings untrimmed.
                        if (this.nameField.getString().trim().length() < 2) {
                            this.nameField.setString("");
                            this.showError("T\u00ean nh\u00e2n v\u1eadt ph\u1ea3i d\u00e0i h\u01a1n 2 k\u00ed t\u1ef1!");
                            return;
                        }
                        if (this.titleField.getString().trim().length() <= 0) {
                            this.showError("Ti\u00eau \u0111\u1ec1 kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        if (this.contentField.getString().trim().length() <= 0) {
                            this.showError("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        String recipient = this.nameField.getString();
                        String title = this.titleField.getString();
                        String content = this.contentField.getString();
                        try {
                            DataOutputStream packet = ServerSession.beginPacket((short) 23815);
                            packet.writeUTF(recipient);
                            packet.writeUTF(title);
                            packet.writeUTF(content);
                            ServerSession.getInstance().send();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        GameState.getInstance();
                        GameScreen.getInstance().updateMenu();
                        this.closeForm();
                        return;
                    }
                    return;
                case -23:
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    if (command == this.okCommand) {
                        // An empty trimmed name is cleared and reported. Otherwise it is stored in
                        // chatBuffer. When ChatManager has no overlayScreen, screens 4 and then 3
                        // are set before GameScreen command -24 runs.
                        if ((byte) this.nameField.getString().trim().length() <= 0) {
                            this.nameField.setString("");
                            this.showError("T\u00ean \u0111\u1ed1i ph\u01b0\u01a1ng kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        GameState.getInstance().chatBuffer = this.nameField.getString().trim();
                        if (ChatManager.getInstance().overlayScreen == null) {
                            ScreenManager.getInstance().setScreen(4);
                            ScreenManager.getInstance().setScreen((byte) 3);
                        }
                        GameScreen.getInstance().handleCommand((byte) -24, "Cho Ng\u01b0\u1eddi Kh\u00e1c");
                        this.closeForm();
                        return;
                    }
                    return;
                case -19:
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    if (command == this.okCommand) {
                        // Both entries must be non-empty after trimming; if either is empty, both
                        // fields are cleared and one error is shown. On success they are stored
                        // and GameScreen command -20 runs, after screen 3 is set when there is no
                        // overlayScreen.
                        byte serialLength = (byte) this.serialField.getString().trim().length();
                        byte codeLength = (byte) this.cardCodeField.getString().trim().length();
                        if (serialLength > 0 && codeLength > 0) {
                            GameState.getInstance().chatInput = this.serialField.getString().trim();
                            GameState.getInstance().chatDraft = this.cardCodeField.getString().trim();
                            if (ChatManager.getInstance().overlayScreen == null) {
                                ScreenManager.getInstance().setScreen((byte) 3);
                            }
                            GameScreen.getInstance().handleCommand((byte) -20, "X\u00e1c Nh\u1eadn N\u1ea1p Ti\u1ec1n");
                            this.closeForm();
                            return;
                        }
                        this.serialField.setString("");
                        this.cardCodeField.setString("");
                        this.showError("M\u00e3 Th\u1ebb v\u00e0 S\u1ed1 Seri kh\u00f4ng \u0111\u01b0\u1ee3c \u0111\u1ec3 tr\u1ed1ng!");
                        return;
                    }
                    return;
                case 19:
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    if (command == this.okCommand) {
                        // The name must contain no ASCII or ideographic space, be 2 to 32 trimmed
                        // characters and contain nothing that ScreenManager.hasInvalidChars
                        // rejects. Example: "ab" passes; "a b" fails the space test before its
                        // length is looked at, so only the space error shows.
                        if (this.nameField.getString().indexOf(" ") == -1 && this.nameField.getString().indexOf("\u3000") == -1) {
                            byte nameLength;
                            if ((nameLength = (byte) this.nameField.getString().trim().length()) < 2) {
                                this.nameField.setString("");
                                this.showError("T\u00ean nh\u00e2n v\u1eadt ph\u1ea3i d\u00e0i h\u01a1n 2 k\u00ed t\u1ef1!");
                                return;
                            }
                            // The self-name check applies only when GameData.serverType is 1.
                            if (GameData.serverType == 1 && this.nameField.getString().equals(PlayerUnit.active.name)) {
                                this.nameField.setString("");
                                this.showError("T\u00ean nh\u00e2n v\u1eadt kh\u00f4ng th\u1ec3 l\u00e0 b\u1ea3n th\u00e2n!");
                                return;
                            }
                            if (ScreenManager.hasInvalidChars(this.nameField.getString().trim())) {
                                this.nameField.setString("");
                                this.showError("T\u00ean nh\u00e2n v\u1eadt ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1!");
                                return;
                            }
                            if (nameLength <= 32) {
                                String name = this.nameField.getString().trim();
                                // createRow is set before the form closes, and
                                // inputDigitFromSelection runs after closeForm. The trimmed name
                                // in newCharName is what layout 19 prefills the next time it is
                                // built.
                                LoginScreen.getInstance().newCharName = name;
                                // createRow is set before closing, and inputDigitFromSelection runs after
                                // closeForm, so the form is already gone when submission starts.
                                LoginScreen.getInstance().createRow = 1;
                                this.closeForm();
                                LoginScreen.getInstance().inputDigitFromSelection();
                                return;
                            }
                            return;
                        }
                        this.showError("T\u00ean nh\u00e2n v\u1eadt kh\u00f4ng th\u1ec3 ch\u1ee9a kho\u1ea3ng tr\u1eafng!");
                        return;
                    }
                    return;
                case 20:
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    if (command == this.okCommand) {
                        // Same name rules as layout 19, including the own-name check that applies
                        // only when GameData.serverType is 1.
                        if (this.nameField.getString().indexOf(" ") == -1 && this.nameField.getString().indexOf("\u3000") == -1) {
                            byte nameLength;
                            if ((nameLength = (byte) this.nameField.getString().trim().length()) < 2) {
                                this.nameField.setString("");
                                this.showError("T\u00ean nh\u00e2n v\u1eadt ph\u1ea3i d\u00e0i h\u01a1n 2 k\u00ed t\u1ef1!");
                                return;
                            }
                            if (GameData.serverType == 1 && this.nameField.getString().equals(PlayerUnit.active.name)) {
                                this.nameField.setString("");
                                this.showError("T\u00ean nh\u00e2n v\u1eadt kh\u00f4ng th\u1ec3 l\u00e0 b\u1ea3n th\u00e2n!");
                                return;
                            }
                            if (ScreenManager.hasInvalidChars(this.nameField.getString().trim())) {
                                this.nameField.setString("");
                                this.showError("T\u00ean nh\u00e2n v\u1eadt ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1!");
                                return;
                            }
                            if (nameLength <= 32) {
                                String name = this.nameField.getString().trim();
                                // The name is sent only when ChatManager has an overlayScreen, and
                                // where it goes depends on GameScreen.screenId. -50 sends string
                                // event 1; -31, -32 and -33 send event 2 with sub-codes 1, 2 and
                                // 3; 34 sends a name change; 35 sends a party invite. Other ids
                                // send nothing, and the form closes in every case.
                                if (ChatManager.getInstance().overlayScreen != null) {
                                    switch (GameScreen.getInstance().screenId) {
                                        case -50:
                                            PacketSender.sendStringEvent((byte) 1, name);
                                            break;
                                        case -33:
                                            PacketSender.sendStringEvent((byte) 2, (byte) 3, name);
                                            break;
                                        case -32:
                                            PacketSender.sendStringEvent((byte) 2, (byte) 2, name);
                                            break;
                                        case -31:
                                            PacketSender.sendStringEvent((byte) 2, (byte) 1, name);
                                            break;
                                        case 34:
                                            PacketSender.sendNameChange(name);
                                            break;
                                        case 35:
                                            PacketSender.sendPartyInvite(name);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                this.closeForm();
                                return;
                            }
                            return;
                        }
                        this.showError("T\u00ean nh\u00e2n v\u1eadt kh\u00f4ng th\u1ec3 ch\u1ee9a kho\u1ea3ng tr\u1eafng!");
                        return;
                    }
                    return;
                case 21:
                    if (command == this.backCommand) {
                        // Back pops the last listA entry, the action that opened this layout, so
                        // the caller's action stack is one shorter after cancelling.
                        int size = GameState.getInstance().listA.size();
                        GameState.getInstance().listA.removeElementAt(size - 1);
                        this.closeForm();
                        return;
                    }
                    if (command == this.okCommand) {
                        // GameState.auctionNames is replaced by a new array of the trimmed
                        // answers, so the labels it held are gone once OK is pressed. Each answer
                        // must be 1 to auctionBytes[index] characters, and the first failure shows
                        // the error and leaves the form open. Example: auctionBytes {4, 8} with
                        // answers "ab" and "" fails at index 1. With no auctionBytes, OK does
                        // nothing.
                        boolean valid = true;
                        if (GameState.getInstance().auctionBytes != null && GameState.getInstance().auctionBytes.length > 0) {
                            int length;
                            if ((length = GameState.getInstance().auctionBytes.length) > 0) {
                                GameState.getInstance().auctionNames = new String[length];
                                for (int index = 0; index < length; ++index) {
                                    byte textLength;
                                    if ((textLength = (byte) this.attrFields[index].getString().trim().length()) <= 0 || textLength > GameState.getInstance().auctionBytes[index]) {
                                        valid = false;
                                        this.showError("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                                        break;
                                    }
                                    GameState.getInstance().auctionNames[index] = this.attrFields[index].getString().trim();
                                }
                            }
                            if (valid) {
                                // On success, chatIndex cast to short is sent as the object id,
                                // together with the last listA action's layer and actionId and the
                                // answers. That action is then popped.
                                short objectId = (short) GameState.getInstance().chatIndex;
                                int size = GameState.getInstance().listA.size();
                                LevelData action = (LevelData) GameState.getInstance().listA.elementAt(size - 1);
                                PacketSender.sendObjectActionStrings(objectId, action.layer, action.actionId, GameState.getInstance().auctionNames);
                                GameState.getInstance().listA.removeElementAt(size - 1);
                                this.closeForm();
                                return;
                            }
                            return;
                        }
                    }
                    return;
                case 22:
                    if (command == this.backCommand) {
                        this.closeForm();
                        // When a relogin is pending and Settings.account is set, ChatManager is
                        // marked busy and sendAccountLogin runs with the stored account, password
                        // and mode byte 2. The flag is cleared either way, and the same sequence
                        // follows a successful phone binding in mode 2.
                        if (GameState.getInstance().pendingRelogin) {
                            if (Settings.account != null) {
                                ChatManager.getInstance().setBusy(true);
                                PacketSender.instance.sendAccountLogin(Settings.account, Settings.password, (byte) 2);
                                String[][] table = AssetTable.entries;
                            }
                            GameState.getInstance().pendingRelogin = false;
                        }
                        // Only the plain login mode (authFlag 0) moves the LoginScreen cursor to row 3 on
                        // Back.
                        if (this.authFlag == 0) {
                            LoginScreen.getInstance().cursor = 3;
                            return;
                        }
                        return;
                    }
                    if (command == this.okCommand) {
                        switch (this.authFlag) {
                            case 0:
                                // Account and password, trimmed, must both be free of ASCII and
                                // ideographic spaces. Any space gives one combined error before
                                // any length is checked.
                                if (accountField.getString().trim().indexOf(" ") == -1
                                        && accountField.getString().trim().indexOf("\u3000") == -1
                                        && passwordField.getString().trim().indexOf(" ") == -1
                                        && passwordField.getString().trim().indexOf("\u3000") == -1) {
                                    byte accountLength = (byte) accountField.getString().trim().length();
                                    byte passwordLength = (byte) passwordField.getString().trim().length();
                                    String account = accountField.getString().trim();
                                    String password = passwordField.getString().trim();
                                    // Account and password must each be 6 to 32 trimmed
                                    // characters, and hasInvalidChars is applied to each. Example:
                                    // account "player1" (7) with password "abc12" (5) fails this
                                    // range test and gets the length error.
                                    if (accountLength >= 6 && accountLength <= 32 && passwordLength >= 6 && passwordLength <= 32) {
                                        if (ScreenManager.hasInvalidChars(account)) {
                                            this.showError("T\u00ean t\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1!");
                                            return;
                                        }
                                        if (ScreenManager.hasInvalidChars(password)) {
                                            this.showError("M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1!");
                                            return;
                                        }
                                        // Stored in both GameState and LoginScreen, and nothing is
                                        // sent from this mode. The next mode-0 layout prefers the
                                        // GameState copy, and LoginScreen.cursor is moved to 3.
                                        GameState.getInstance().loginName = account;
                                        GameState.getInstance().loginPass = password;
                                        LoginScreen.getInstance().accountName = account;
                                        LoginScreen.getInstance().password = password;
                                        this.closeForm();
                                        LoginScreen.getInstance().cursor = 3;
                                        return;
                                    }
                                    this.showError("T\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u ph\u1ea3i c\u00f3 \u0111\u1ed9 d\u00e0i t\u1eeb 6-32 k\u00ed t\u1ef1!");
                                    return;
                                }
                                this.showError("T\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u01b0\u1ee3c ch\u1ee9a kho\u1ea3ng tr\u1eafng!");
                                return;
                            case 1:
                                if (accountField.getString().trim().indexOf(" ") == -1
                                        && accountField.getString().trim().indexOf("\u3000") == -1
                                        && passwordField.getString().trim().indexOf(" ") == -1
                                        && passwordField.getString().trim().indexOf("\u3000") == -1) {
                                    byte accountLength = (byte) accountField.getString().trim().length();
                                    byte passwordLength = (byte) passwordField.getString().trim().length();
                                    byte repeatLength = (byte) repeatPasswordField.getString().trim().length();
                                    String account = accountField.getString().trim();
                                    String password = passwordField.getString().trim();
                                    String repeatPassword = repeatPasswordField.getString().trim();
                                    // Same space and 6-to-32 rules as mode 0, plus the repeat
                                    // entry must equal the password. LoginScreen.accountName and
                                    // password are set before the form closes because
                                    // sendCharacterCreate is passed those fields;
                                    // sendModeSwitch(2) goes out first.
                                    if (accountLength >= 6 && accountLength <= 32 && passwordLength >= 6 && passwordLength <= 32) {
                                        if (ScreenManager.hasInvalidChars(account)) {
                                            this.showError("T\u00ean t\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1!");
                                            return;
                                        }
                                        if (!ScreenManager.hasInvalidChars(password) && !ScreenManager.hasInvalidChars(repeatPassword)) {
                                            if (passwordLength == repeatLength && password.equals(repeatPassword)) {
                                                LoginScreen.getInstance().accountName = account;
                                                LoginScreen.getInstance().password = password;
                                                this.closeForm();
                                                ChatManager.getInstance().setBusy(true);
                                                PacketSender.instance.sendModeSwitch((byte) 2);
                                                PacketSender.instance.sendCharacterCreate(LoginScreen.getInstance().accountName, LoginScreen.getInstance().password, "null");
                                                return;
                                            }
                                            this.showError("M\u1eadt kh\u1ea9u b\u1ea1n nh\u1eadp kh\u00f4ng kh\u1edbp!");
                                            return;
                                        }
                                        this.showError("M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1!");
                                        return;
                                    }
                                    this.showError("T\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u ph\u1ea3i c\u00f3 \u0111\u1ed9 d\u00e0i t\u1eeb 6-32 k\u00ed t\u1ef1!");
                                    return;
                                }
                                this.showError("T\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u01b0\u1ee3c ch\u1ee9a kho\u1ea3ng tr\u1eafng!");
                                return;
                            case 2:
                                if (accountField.getString().trim().indexOf(" ") == -1
                                        && accountField.getString().trim().indexOf("\u3000") == -1
                                        && passwordField.getString().trim().indexOf(" ") == -1
                                        && passwordField.getString().trim().indexOf("\u3000") == -1) {
                                    byte accountLength = (byte) accountField.getString().trim().length();
                                    byte passwordLength = (byte) passwordField.getString().trim().length();
                                    byte phoneLength = (byte) phoneField.getString().trim().length();
                                    byte repeatPhoneLength = (byte) repeatPhoneField.getString().trim().length();
                                    String account = accountField.getString().trim();
                                    String password = passwordField.getString().trim();
                                    String phone = phoneField.getString().trim();
                                    String repeatPhone = repeatPhoneField.getString().trim();
                                    if (accountLength >= 6 && accountLength <= 32 && passwordLength >= 6 && passwordLength <= 32) {
                                        if (ScreenManager.hasInvalidChars(account)) {
                                            this.showError("T\u00ean t\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1!");
                                            return;
                                        }
                                        if (ScreenManager.hasInvalidChars(password)) {
                                            this.showError("M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1!");
                                            return;
                                        }
                                        // The typed password must equal the LoginScreen copy
                                        // loaded by openAccountForm. This check runs before the
                                        // phone entries are looked at.
                                        if (!password.equals(LoginScreen.getInstance().password)) {
                                            this.showError("M\u1eadt kh\u1ea9u b\u1ea1n nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c!");
                                            return;
                                        }
                                        // Both phone entries must be exactly 11 characters, pass
                                        // hasInvalidChars and be equal. Example: two 11-character
                                        // entries that differ in one digit reach the mismatch
                                        // error. A 10-character entry gets the other phone error.
                                        if (phoneLength == 11 && repeatPhoneLength == 11) {
                                            if (!ScreenManager.hasInvalidChars(phone) && !ScreenManager.hasInvalidChars(repeatPhone)) {
                                                if (phoneLength == repeatPhoneLength && phone.equals(repeatPhone)) {
                                                    this.closeForm();
                                                    ChatManager.getInstance().setBusy(true);
                                                    try {
                                                        // Packet 665 carries the account, the password and
                                                        // the repeated phone entry, which equals the first.
                                                        // The form is already closed and ChatManager marked
                                                        // busy, so a write failure is only printed.
                                                        DataOutputStream packet = ServerSession.beginPacket((short) 665);
                                                        packet.writeUTF(account);
                                                        packet.writeUTF(password);
                                                        packet.writeUTF(repeatPhone);
                                                        ServerSession.getInstance().send();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    if (GameState.getInstance().pendingRelogin) {
                                                        if (Settings.account != null) {
                                                            ChatManager.getInstance().setBusy(true);
                                                            PacketSender.instance.sendAccountLogin(Settings.account, Settings.password, (byte) 2);
                                                            String[][] table = AssetTable.entries;
                                                        }
                                                        GameState.getInstance().pendingRelogin = false;
                                                    }
                                                    return;
                                                }
                                                this.showError("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i b\u1ea1n nh\u1eadp kh\u00f4ng kh\u1edbp!");
                                                return;
                                            }
                                            this.showError("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i b\u1ea1n nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c!");
                                            return;
                                        }
                                        this.showError("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i b\u1ea1n nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c!");
                                        return;
                                    }
                                    this.showError("T\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u ph\u1ea3i c\u00f3 \u0111\u1ed9 d\u00e0i t\u1eeb 6-32 k\u00ed t\u1ef1!");
                                    return;
                                }
                                this.showError("T\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u01b0\u1ee3c ch\u1ee9a kho\u1ea3ng tr\u1eafng!");
                                return;
                            case 3:
                                if (accountField.getString().trim().indexOf(" ") == -1
                                        && accountField.getString().trim().indexOf("\u3000") == -1) {
                                    // Only the account is checked: no spaces, 6 to 32 characters
                                    // and nothing rejected by hasInvalidChars. Packet 666 then
                                    // carries it alone.
                                    byte accountLength = (byte) accountField.getString().trim().length();
                                    String account = accountField.getString().trim();
                                    if (accountLength >= 6 && accountLength <= 32) {
                                        if (ScreenManager.hasInvalidChars(account)) {
                                            this.showError("T\u00ean t\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1!");
                                            return;
                                        }
                                        this.closeForm();
                                        ChatManager.getInstance().setBusy(true);
                                        try {
                                            ServerSession.beginPacket((short) 666).writeUTF(account);
                                            ServerSession.getInstance().send();
                                            return;
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            return;
                                        }
                                    }
                                    this.showError("T\u00ean t\u00e0i kho\u1ea3n c\u00f3 \u0111\u1ed9 d\u00e0i t\u1eeb 6 - 32 k\u00ed t\u1ef1!");
                                    return;
                                }
                                this.showError("T\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u01b0\u1ee3c ch\u1ee9a kho\u1ea3ng tr\u1eafng!");
                                return;
                            case 4:
                                if (accountField.getString().trim().indexOf(" ") == -1
                                        && accountField.getString().trim().indexOf("\u3000") == -1
                                        && passwordField.getString().trim().indexOf(" ") == -1
                                        && passwordField.getString().trim().indexOf("\u3000") == -1
                                        && newPasswordField.getString().trim().indexOf(" ") == -1
                                        && newPasswordField.getString().trim().indexOf("\u3000") == -1
                                        && repeatNewPasswordField.getString().trim().indexOf(" ") == -1
                                        && repeatNewPasswordField.getString().trim().indexOf("\u3000") == -1) {
                                    // All four entries must be 6 to 32 characters. The current
                                    // password must match LoginScreen's copy, and the new password
                                    // and its repeat must match. sendRegisterRequest then receives
                                    // the account, the current password and the repeated new
                                    // password.
                                    byte accountLength = (byte) accountField.getString().trim().length();
                                    byte passwordLength = (byte) passwordField.getString().trim().length();
                                    byte newLength = (byte) newPasswordField.getString().trim().length();
                                    byte repeatLength = (byte) repeatNewPasswordField.getString().trim().length();
                                    String account = accountField.getString().trim();
                                    String password = passwordField.getString().trim();
                                    String newPassword = newPasswordField.getString().trim();
                                    String repeatNewPassword = repeatNewPasswordField.getString().trim();
                                    if (accountLength >= 6 && accountLength <= 32 && passwordLength >= 6 && passwordLength <= 32 && newLength >= 6 && newLength <= 32 && repeatLength >= 6
                                            && repeatLength <= 32) {
                                        if (ScreenManager.hasInvalidChars(account)) {
                                            this.showError("T\u00ean t\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1!");
                                            return;
                                        }
                                        if (ScreenManager.hasInvalidChars(password)) {
                                            this.showError("M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1!");
                                            return;
                                        }
                                        if (!password.equals(LoginScreen.getInstance().password)) {
                                            this.showError("M\u1eadt kh\u1ea9u b\u1ea1n nh\u1eadp kh\u00f4ng ch\u00ednh x\u00e1c!");
                                            return;
                                        }
                                        if (!ScreenManager.hasInvalidChars(newPassword) && !ScreenManager.hasInvalidChars(repeatNewPassword)) {
                                            if (newLength == repeatLength && newPassword.equals(repeatNewPassword)) {
                                                this.closeForm();
                                                ChatManager.getInstance().setBusy(true);
                                                PacketSender.instance.sendRegisterRequest(account, password, repeatNewPassword);
                                                return;
                                            }
                                            this.showError("M\u1eadt kh\u1ea9u b\u1ea1n nh\u1eadp kh\u00f4ng kh\u1edbp!");
                                            return;
                                        }
                                        this.showError("M\u1eadt kh\u1ea9u ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m ch\u1eef c\u00e1i v\u00e0 s\u1ed1!");
                                        return;
                                    }
                                    this.showError("T\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u ph\u1ea3i c\u00f3 \u0111\u1ed9 d\u00e0i t\u1eeb 6-32 k\u00ed t\u1ef1!");
                                    return;
                                }
                                this.showError("T\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u01b0\u1ee3c ch\u1ee9a kho\u1ea3ng tr\u1eafng!");
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    return;
                case 40: {
                    // Selection and caret are read first, for every command. The branches below
                    // and the append methods called after screen changes then see the current
                    // channel and cursor.
                    channelIndex = (byte) channelChoice.getSelectedIndex();
                    caretPosition = contentField.getCaretPosition();
                    if (command == this.attachGoldCommand) {
                        // Saves the text, sets stallMode to 2 and switches to ChatManager on
                        // screen 3. It then calls GameController.showMessage(10, ...) and sends
                        // sendWindowAction(1, 0, 0) with ChatManager marked busy. The form stays
                        // open for appendEquipTag to refill.
                        this.chatText = contentField.getString();
                        GameState.getInstance().stallMode = 2;
                        ScreenManager.getInstance();
                        ScreenManager.setCurrent(ChatManager.getInstance());
                        ScreenManager.getInstance().setScreen((byte) 3);
                        GameController.getInstance();
                        GameScreen.getInstance().getClass();
                        GameController.showMessage((byte) 10, "Trang B\u1ecb");
                        ChatManager.getInstance().setBusy(true);
                        PacketSender.sendWindowAction((byte) 1, (byte) 0, 0);
                        ChatManager.getInstance().setBusy(true);
                        PacketSender.sendWindowAction((byte) 1, (byte) 0, 0);
                        return;
                    }
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    if (command == this.friendsCommand) {
                        this.chatText = contentField.getString();
                        ScreenManager.getInstance();
                        ScreenManager.setCurrent(ChatManager.getInstance());
                        ScreenManager.getInstance().setScreen((byte) 11);
                        PuzzlePanel.instance.open3();
                        return;
                    }
                    if (command == this.okCommand) {
                        String target;
                        // On the private option (index 0), a non-null target shorter than 2
                        // characters or equal to the player's own name is rejected. On other
                        // channels the name field is ignored, and a null target passes both
                        // checks.
                        if ((target = this.nameField.getString()) != null && target.length() < 2 && channelIndex == 0) {
                            this.showError("T\u00ean nh\u00e2n v\u1eadt ph\u1ea3i d\u00e0i h\u01a1n 2 k\u00ed t\u1ef1!");
                            if (size() != 3) {
                                delete(3);
                            }
                            return;
                        }
                        if (target != null && channelIndex == 0 && target.equals(PlayerUnit.active.name)) {
                            this.showError("T\u00ean nh\u00e2n v\u1eadt kh\u00f4ng th\u1ec3 l\u00e0 b\u1ea3n th\u00e2n!");
                            return;
                        }
                        String message;
                        if ((message = contentField.getString()) == null) {
                            this.showError("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            if (size() == 3) {
                                return;
                            }
                            delete(3);
                            break;
                        }
                        // The selected text is matched against channelNames and the two optional
                        // lines to get the code sent. Private gives 0, channelNames[2] gives 1,
                        // channelNames[3] gives 2, team gives 3, guild gives 4 and channelNames[1]
                        // gives 10. An unmatched text leaves 0.
                        int channel = 0;
                        String selected;
                        if ((selected = this.channelChoice.getString(channelIndex)).equals(this.channelNames[0])) {
                            channel = 0;
                        } else if (selected.equals(this.channelNames[2])) {
                            channel = 1;
                        } else if (selected.equals(this.channelNames[3])) {
                            channel = 2;
                        } else if (selected.equals("Bang H\u1ed9i: Ch\u1ec9 nh\u1eefng ng\u01b0\u1eddi trong bang m\u1edbi c\u00f3 th\u1ec3 \u0111\u1ecdc.")) {
                            channel = 4;
                        } else if (selected.equals("T\u1ed5 \u0110\u1ed9i: Ch\u1ec9 nh\u1eefng ng\u01b0\u1eddi c\u00f3 \u1edf trong t\u1ed5 \u0111\u1ed9i m\u1edbi c\u00f3 th\u1ec3 \u0111\u1ecdc.")) {
                            channel = 3;
                        } else if (selected.equals(this.channelNames[1])) {
                            channel = 10;
                        }
                        String cleaned;
                        // sanitizeText strips line breaks and "#S" markers. A message made only of
                        // those becomes empty, is reported and clears the field.
                        if ((cleaned = sanitizeText(message)).length() <= 0) {
                            this.showError("N\u1ed9i dung b\u1ea1n nh\u1eadp ch\u1ee9a k\u00ed t\u1ef1 c\u1ea5m!");
                            contentField.setString("");
                            return;
                        }
                        // The sent code goes into guildRankA, which the next layout-40 build reads
                        // to preselect the channel and choose the title.
                        GameState.getInstance().guildRankA = (byte) channel;
                        PacketSender.sendNameRequest(cleaned, (byte) channel, target);
                        this.closeForm();
                        return;
                    }
                    // Reached only for commands not handled above: the quick-tag commands. The
                    // text is split at the saved caret, so before and after surround the inserted
                    // tag text.
                    this.chatText = contentField.getString();
                    String before = this.chatText.substring(0, this.caretPosition);
                    String after = this.chatText.substring(this.caretPosition);
                    // quick-tag commands insert their text at the caret, capped at 24 characters
                    if (this.tagCommand0 != null && command == this.tagCommand0) {
                        String inserted;
                        // Inserts quickTags[1] at the caret and keeps only the first 24
                        // characters. Example: "hello world" with caret 5 and tag text "!!"
                        // becomes "hello!! world" (13 characters). A 30-character result loses its
                        // last 6, which may include text that was after the caret. Commands 1 to 4
                        // do the same with quickTags[3], [5], [7] and [9].
                        if ((inserted = new StringBuffer().append(before).append(Settings.quickTags[1]).append(after).toString())
                                .length() > 24) {
                            inserted = inserted.substring(0, 24);
                        }
                        contentField.setString(inserted);
                        return;
                    }
                    if (this.tagCommand1 != null && command == this.tagCommand1) {
                        String inserted;
                        if ((inserted = new StringBuffer().append(before).append(Settings.quickTags[3]).append(after).toString())
                                .length() > 24) {
                            inserted = inserted.substring(0, 24);
                        }
                        contentField.setString(inserted);
                        return;
                    }
                    if (this.tagCommand2 != null && command == this.tagCommand2) {
                        String inserted;
                        if ((inserted = new StringBuffer().append(before).append(Settings.quickTags[5]).append(after).toString())
                                .length() > 24) {
                            inserted = inserted.substring(0, 24);
                        }
                        contentField.setString(inserted);
                        return;
                    }
                    if (this.tagCommand3 != null && command == this.tagCommand3) {
                        String inserted;
                        if ((inserted = new StringBuffer().append(before).append(Settings.quickTags[7]).append(after).toString())
                                .length() > 24) {
                            inserted = inserted.substring(0, 24);
                        }
                        contentField.setString(inserted);
                        return;
                    }
                    if (this.tagCommand4 != null && command == this.tagCommand4) {
                        String inserted;
                        if ((inserted = new StringBuffer().append(before).append(Settings.quickTags[9]).append(after).toString())
                                .length() > 24) {
                            inserted = inserted.substring(0, 24);
                        }
                        contentField.setString(inserted);
                        return;
                    }
                    return;
                }
                case 41:
                    // Same caret saving and picker handling as layout 40. The attach branch issues
                    // GameScreen command 10 instead of sending window actions, and has no return,
                    // so it falls through to the remaining comparisons, none of which match it.
                    caretPosition = contentField.getCaretPosition();
                    if (command == this.attachGoldCommand) {
                        this.chatText = contentField.getString();
                        GameState.getInstance().stallMode = 2;
                        ScreenManager.getInstance();
                        ScreenManager.setCurrent(ChatManager.getInstance());
                        ScreenManager.getInstance().setScreen((byte) 3);
                        GameScreen screen = GameScreen.getInstance();
                        GameScreen.getInstance().getClass();
                        screen.handleCommand((byte) 10, "Trang B\u1ecb");
                    }
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    if (command == this.friendsCommand) {
                        this.chatText = contentField.getString();
                        ScreenManager.getInstance();
                        ScreenManager.setCurrent(ChatManager.getInstance());
                        ScreenManager.getInstance().setScreen((byte) 11);
                        PuzzlePanel.getInstance().open3();
                        return;
                    }
                    if (command == this.okCommand) {
                        // The trimmed text must be non-empty and must survive sanitizeText. It is
                        // then sent with sendNameRequest on channel 0 to recipientName, the
                        // partner set by openPrivateChat.
                        String message;
                        if ((message = contentField.getString().trim()).length() <= 0) {
                            this.showError("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        String cleaned;
                        if ((cleaned = sanitizeText(message)).length() <= 0) {
                            this.showError("N\u1ed9i dung b\u1ea1n nh\u1eadp ch\u1ee9a k\u00ed t\u1ef1 c\u1ea5m!");
                            contentField.setString("");
                            return;
                        }
                        PacketSender.sendNameRequest(cleaned, (byte) 0, recipientName);
                        this.closeForm();
                        return;
                    }
                    return;
                case 44:
                    caretPosition = contentField.getCaretPosition();
                    if (command == this.backCommand) {
                        this.closeForm();
                        return;
                    }
                    if (command == this.friendsCommand) {
                        this.chatText = contentField.getString();
                        ScreenManager.getInstance();
                        ScreenManager.setCurrent(ChatManager.getInstance());
                        ScreenManager.getInstance().setScreen((byte) 11);
                        PuzzlePanel.getInstance().open3();
                        return;
                    }
                    if (command == this.okCommand) {
                        // The trimmed text must be non-empty. It is sent with sendSearchQuery and
                        // the form closes.
                        if ((byte) contentField.getString().trim().length() <= 0) {
                            this.showError("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }
                        PacketSender.sendSearchQuery(contentField.getString().trim());
                        this.closeForm();
                        return;
                    }
                    return;
                case 45:
                    // Back rebuilds layout 40. OK maps the selected channel text to a code exactly
                    // as layout 40 does, stores it in guildRankA and rebuilds layout 40, which
                    // then preselects that channel and titles itself from it.
                    channelIndex = (byte) channelChoice.getSelectedIndex();
                    caretPosition = contentField.getCaretPosition();
                    if (command == this.backCommand) {
                        this.buildForm((byte) 40);
                        return;
                    }
                    if (command == this.okCommand) {
                        int channel = 0;
                        String selected;
                        if ((selected = this.channelChoice.getString(channelIndex)).equals(this.channelNames[0])) {
                            channel = 0;
                        } else if (selected.equals(this.channelNames[2])) {
                            channel = 1;
                        } else if (selected.equals(this.channelNames[3])) {
                            channel = 2;
                        } else if (selected.equals("Bang H\u1ed9i: Ch\u1ec9 nh\u1eefng ng\u01b0\u1eddi trong bang m\u1edbi c\u00f3 th\u1ec3 \u0111\u1ecdc.")) {
                            channel = 4;
                        } else if (selected.equals("T\u1ed5 \u0110\u1ed9i: Ch\u1ec9 nh\u1eefng ng\u01b0\u1eddi c\u00f3 \u1edf trong t\u1ed5 \u0111\u1ed9i m\u1edbi c\u00f3 th\u1ec3 \u0111\u1ecdc.")) {
                            channel = 3;
                        } else if (selected.equals(this.channelNames[1])) {
                            channel = 10;
                        }
                        GameState.getInstance().guildRankA = (byte) channel;
                        this.buildForm((byte) 40);
                        return;
                    }
                    return;
                default:
                    return;
            }
            return;
        } catch (Exception ex) {
            System.err.println(new StringBuffer().append("Exception!! FormDes commandAction: ").append(ex.toString()).toString());
            this.closeForm();
            return;
        }
    }

    /**
     * Shows the message on a new Ticker with a fixed prefix. commandAction clears it at the start
     * of the next command, so an error stays only until the user presses another key.
     */
    private void showError(String s) {
        this.errorTicker = new Ticker(new StringBuffer().append("L\u1ed7i: ").append(s).toString());
        this.setTicker(this.errorTicker);
    }

    /**
     * Switches to ChatManager without calling resetFields. The instance, its fields and formType
     * therefore survive, so a later show or buildForm on the same instance sees the text the user
     * typed.
     */
    private static void refresh() {
        ScreenManager.getInstance();
        ScreenManager.setCurrent(ChatManager.getInstance());
    }

    /**
     * Returns to ChatManager and then calls resetFields. The next getInstance therefore creates a
     * fresh form, and this object's main fields and commands are nulled.
     */
    private void closeForm() {
        ScreenManager.getInstance();
        ScreenManager.setCurrent(ChatManager.getInstance());
        resetFields();
    }

    /**
     * Nulls the main commands, fields and the channel choice, and clears instance. Fields it does
     * not touch, such as titleField and the account fields, stay on this object but are not
     * reachable through getInstance afterwards.
     */
    public final void resetFields() {
        okCommand = null;
        friendsCommand = null;
        backCommand = null;
        nameField = null;
        contentField = null;
        channelChoice = null;
        instance = null;
        cancelCommand = null;
    }

    // strips line breaks and "#S" markers from chat text
    private static String sanitizeText(String string) {
        int n = 0;
        // Each pass removes the first remaining line break and rescans, then the second loop does
        // the same for "#S". Example: "hi\nthere#S!" becomes "hithere!". A message made only of
        // these markers comes back empty, which the chat layouts report as an error.
        while (n < string.length() && string.indexOf("\n") != -1) {
            final int index = string.indexOf("\n");
            final String substring = string.substring(0, index);
            final String substring2 = string.substring(index + 1);
            string = new StringBuffer().append(substring).append(substring2).toString();
            n = 1;
        }
        int n2 = 0;
        while (n2 < string.length() && string.indexOf("#S") != -1) {
            final int index2 = string.indexOf("#S");
            final String substring3 = string.substring(0, index2);
            final String substring4 = string.substring(index2 + 2);
            string = new StringBuffer().append(substring3).append(substring4).toString();
            n2 = 1;
        }
        return string;
    }

    /**
     * Replaces the content field's text and shows the form again. This requires a current layout
     * that created contentField; after resetFields it is null.
     */
    public final void setChatText(String string) {
        contentField.setString(string);
        show();
    }

    /**
     * Takes a name picked from the friends list back into the open form: it becomes the recipient
     * and, when the layout has a name field, that field's text. The form is then shown again.
     */
    public final void addNickname(String name) {
        this.recipientName = name;
        if (this.nameField != null) {
            this.nameField.setString(name);
        }
        show();
    }

    public final void appendEquipTag(byte b1, byte b2) {
        // The bag's use for the chat's goods ends with the tag.
        GameState.getInstance().stallMode = 0;
        try {
            final StringBuffer sb = new StringBuffer();
            sb.append("[");
            // A b1 of 0 gives tag letter w and any other value gives z, followed by b2 in decimal.
            // Example: b1 0 and b2 5 give "[w5]".
            if (b1 == 0) {
                sb.append("w");
            } else {
                sb.append("z");
            }
            sb.append(b2);
            sb.append("]");
            // Inserts the tag into chatText at the saved caretPosition and moves the caret just
            // past it. Example: chatText "hi there" with caret 2 becomes "hi[w5] there" with caret
            // 6. With no saved chatText, the tag replaces the field's text. A failure, such as
            // setString rejecting text longer than the field's maximum size, shows a message
            // through ChatManager.
            if (this.chatText != null) {
                final String substring = this.chatText.substring(0, this.caretPosition);
                final String substring2 = this.chatText.substring(this.caretPosition);
                this.caretPosition = new StringBuffer().append(substring).append(sb.toString()).toString().length();
                this.chatText = new StringBuffer().append(substring).append(sb.toString()).append(substring2).toString();
                this.contentField.setString(this.chatText);
                ChatManager.getInstance().inputState = 1;
                ChatManager.getInstance().inputState = 0;
                GameScreen.getInstance().showChatForm();
            } else {
                this.contentField.setString(sb.toString());
                ChatManager.getInstance().inputState = 1;
                ChatManager.getInstance().inputState = 0;
                GameScreen.getInstance().showChatForm();
            }
        } catch (Exception ex) {
            System.err.println(new StringBuffer().append("Exception!! FormDes setChatAddProp_Equip: ").append(ex.toString()).toString());
            ChatManager.getInstance().showMessage("N\u1ed9i dung \u0111\u1ea1t \u0111\u1ed9 d\u00e0i t\u1ed1i \u0111a!");
        }
    }

    /**
     * Tag letters are chosen by b: 36 gives y, 37 gives c, 38 gives r and 39 gives t. Any other b
     * gives a tag with no letter, such as "[12]". Insertion at the caret, the stallMode reset and
     * the failure message work as in appendEquipTag, plus a confirmation message on success.
     */
    public final void appendEmoteTag(byte b, byte b2) {
        GameState.getInstance().stallMode = 0;
        try {
            final StringBuffer sb = new StringBuffer();
            sb.append("[");
            switch (b) {
                case 36: {
                    sb.append("y");
                    break;
                }
                case 37: {
                    sb.append("c");
                    break;
                }
                case 38: {
                    sb.append("r");
                    break;
                }
                case 39: {
                    sb.append("t");
                    break;
                }
                default:
                    break;
            }
            sb.append(b2);
            sb.append("]");
            if (this.chatText != null) {
                final String substring = this.chatText.substring(0, this.caretPosition);
                final String substring2 = this.chatText.substring(this.caretPosition);
                this.caretPosition = new StringBuffer().append(substring).append(sb.toString()).toString().length();
                this.chatText = new StringBuffer().append(substring).append(sb.toString()).append(substring2).toString();
                this.contentField.setString(this.chatText);
                ChatManager.getInstance().showMessage("Ch\u00e8n Th\u00e0nh C\u00f4ng!");
                ChatManager.getInstance().inputState = 1;
                ChatManager.getInstance().inputState = 0;
                GameScreen.getInstance().showChatForm();
            } else {
                this.contentField.setString(sb.toString());
                ChatManager.getInstance().showMessage("Ch\u00e8n Th\u00e0nh C\u00f4ng!");
                ChatManager.getInstance().inputState = 1;
                ChatManager.getInstance().inputState = 0;
                GameScreen.getInstance().showChatForm();
            }
        } catch (Exception ex) {
            System.err.println(new StringBuffer().append("Exception!! FormDes setChatAddProp: ").append(ex.toString()).toString());
            ChatManager.getInstance().showMessage("N\u1ed9i dung \u0111\u1ea1t \u0111\u1ed9 d\u00e0i t\u1ed1i \u0111a!");
        }
    }

    /**
     * The layout code set by buildForm and read by commandAction. Both switches must use the same
     * codes for a layout's commands to be handled.
     */
    private byte formType;
    private Command okCommand;
    private Command friendsCommand;
    private Command cancelCommand;
    private Command backCommand;
    private Command attachGoldCommand;
    /**
     * Commands for the first five quick-tag pairs in layout 40. clearForm removes them on every
     * rebuild, and commandAction matches them by reference to pick which quickTags entry to
     * insert.
     */
    private Command tagCommand0;
    private Command tagCommand1;
    private Command tagCommand2;
    private Command tagCommand3;
    private Command tagCommand4;
    /**
     * Shared by several layouts as the recipient, name or account-style field. Layout -102 reuses
     * an existing instance rather than creating a new one, and resetFields sets it to null.
     */
    private TextField nameField;
    private TextField titleField;
    private Ticker errorTicker;
    private TextField contentField;
    private TextField attachField;
    private TextField serialField;
    private TextField cardCodeField;
    /**
     * Holds the popup of GameData.bugCategories in layout -70 and the exclusive channel list in
     * layout 40. commandAction reads whichever the current layout created.
     */
    private ChoiceGroup channelChoice;
    /**
     * Text of the content field, saved before the attach and picker screens are opened. It refills
     * layouts 40 and 41 when they are built, and the append methods insert tags into it.
     */
    public String chatText;
    /**
     * Multi-use input string: the mail recipient, the name prefill for -100, the phrase text for
     * -48, the chat partner for 41 and the reply target for -71. addNickname also sets it from the
     * friends list.
     */
    private String recipientName;
    /**
     * Mail title for -37 and -42, phrase name for -48, and form title for the account layout 22.
     */
    public String mailTitle;
    /**
     * Index of the selected channel option. Layouts 40 and 45 overwrite it at the start of each
     * command, and the private-chat checks read it.
     */
    private byte channelIndex = 1;
    /**
     * Cursor position in the content field, saved at the start of each command in layouts -48, 40,
     * 41 and 44. The append methods insert at this position and move it past the inserted tag.
     */
    public int caretPosition;
    public byte chatMode;
    /**
     * Initial recipient, title and content recorded by layouts -42 and -37. Layout -102 uses them
     * as starting text when it has to create its fields.
     */
    private String savedRecipient;
    private String savedTitle;
    private String mailContent;
    /**
     * Text shown in the read-only attachment field of layout -102. It is rebuilt from nameTable or
     * auctionTimer each time that layout is built.
     */
    private String attachText;
    /**
     * The fields created by layout 21, one per auctionBytes entry. commandAction reads them by the
     * same index to fill auctionNames.
     */
    private TextField[] attrFields;
    /**
     * Sub-layout selector for layout 22, set by openAccountForm. Values 0 to 4 select fields in
     * buildForm and validation in commandAction, and Back moves the LoginScreen cursor only for 0.
     */
    private byte authFlag;
    private TextField accountField;
    private TextField passwordField;
    private TextField repeatPasswordField;
    private TextField phoneField;
    private TextField repeatPhoneField;
    private TextField newPasswordField;
    private TextField repeatNewPasswordField;
}
