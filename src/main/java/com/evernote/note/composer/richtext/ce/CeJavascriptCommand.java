/*
 * Builds the JavaScript strings that drive an editor page inside a web view, and tags each with an
 * id from a shared counter so the page can report back which command it ran. CommandBuilder holds
 * one CeCommand and optional data, serializes the data into a script argument, and wraps the
 * command's script in one of four page callbacks: commandExecuted, commandEnabled, sendState or
 * sendData. The CeCommand enum maps each command to its name in the page and picks the page object
 * ("MP" or "EN") that receives the call. toString keeps data and script out of logs for sensitive
 * commands, and for RTE_CONTENT logs the JSON with only the length of its content.
 */
package com.evernote.note.composer.richtext.ce;

import androidx.annotation.NonNull;

import com.evernote.android.ce.event.ActionNotificationResponse;
import com.evernote.android.ce.event.CeEventKt;
import com.evernote.android.ce.event.ConfirmAlertResponse;
import com.evernote.android.ce.event.CreateSummaryCeEvent;
import com.evernote.android.ce.event.CreateTemplateCeEvent;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.event.OptionsPopupResponse;
import com.evernote.util.AttributeMap;
import com.evernote.util.AccountUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CeJavascriptCommand extends JsScriptCommand
{
    /**
     * The command this script was built for; toString reads its sensitivity to decide how much to
     * log.
     */
    protected final CeCommand ceCommand;

    /**
     * The data as given to the builder, before serialization; the script already holds the
     * serialized form, so this copy is only read by toString.
     */
    private final Object data;

    @Override
    public String toString()
    {
        // The id and command are logged in every case; data and the script are appended only when
        // the command is not sensitive, since the script embeds the serialized data.
        String result = new StringBuilder("CeJavascriptCommand(").append(getId()).append("): ceCommand=").append(ceCommand).toString();

        if (!ceCommand.isSensitive()) {
            result = result + ", data='" + data + "', " + script();
        } else {
            // Of the sensitive commands only RTE_CONTENT logs anything beyond id and command, and
            // only when its data is an AttributeMap.
            if (ceCommand == CeCommand.RTE_CONTENT) {
                if (data instanceof AttributeMap) {
                    try {
                        JSONObject json = ((AttributeMap) data).build();
                        // only the length of the note content is logged
                        if (json.has("content")) {
                            // The text is replaced by its length, so content "hello" is logged as
                            // "content":5.
                            int contentLength = json.getString("content").length();
                            json.remove("content");
                            json.put("content", contentLength);
                        }

                        // The script is not appended here because it carries the full content.
                        result = result + ", data='" + json;
                    } catch (JSONException e) {
                        // ignore
                    }
                }
            }
        }

        // If building or editing the JSON throws, the result stays at the id and command text.
        return result;
    }

    /**
     * Each build call draws a fresh id, so calling build twice on one builder yields two commands
     * with different ids but the same script body.
     */
    public static class CommandBuilder
    {
        /**
         * When true, string data goes into the script as JavaScript source instead of as a quoted
         * string literal; each setter sets it, so the last setter called decides.
         */
        private boolean     rawString;
        private CeCommand   ceCommand;
        private Object      data = null;

        public CommandBuilder(CeCommand ceCommand)
        {
            // Rejecting null here lets serialization and the build methods use the command without
            // checks.
            if (ceCommand == null) {
                throw new IllegalArgumentException("ceCommand can't be null");
            }
            rawString = false;
            this.ceCommand = ceCommand;
        }


        /**
         * Returns the text of the script argument, or null when there is no data, which makes
         * buildScript leave the second argument out.
         */
        private String serializeData()
        {
            if (data == null) {
                return null;
            }

            if (data instanceof AttributeMap) {
                // An AttributeMap becomes a JSON object literal, which the page reads as a
                // JavaScript object.
                return ((AttributeMap)data).build().toString();
            } else if (data instanceof String) {
                if (rawString) {
                    // Raw data is inserted verbatim, so setRawData("42") with FONT_SIZE gives
                    // EN.execCommand('fontsize', 42); the caller must supply valid JavaScript.
                    return (String) data;
                } else {
                    // JSONObject.quote escapes the text and wraps it in double quotes, so the
                    // string a"b becomes the literal "a\"b".
                    return JSONObject.quote((String)data);
                }
            } else {
                // Other types use their toString, so an Integer 3 becomes 3 and a Boolean becomes
                // true or false.
                return data.toString();
            }
        }


        public CeJavascriptCommand build()
        {
            // getAndIncrement hands out the value before incrementing, so the first command gets
            // the counter's starting value.
            int id = CommandCounter.counter.getAndIncrement();
            // The execute call comes first and the callback runs after it; for BOLD with no data
            // and id 7 this gives EN.execCommand('bold');noteEditor.commandExecuted(7); and
            // Locale.US keeps the digits ASCII.
            String script = String.format(Locale.US, "%s;noteEditor.commandExecuted(%d);", ceCommand.jsExec(serializeData()), id);
            return new CeJavascriptCommand(data, ceCommand, script, id);
        }

        /**
         * Like the other builders this one takes the value before incrementing, so the id is the
         * counter value it read.
         */
        public CeJavascriptCommand buildEnabledCommand()
        {
            int id = CommandCounter.counter.getAndIncrement();
            // Unlike build, the query result is passed into the callback; for BOLD with id 8 this
            // gives noteEditor.commandEnabled(8, EN.queryCommandEnabled('bold'));
            String jsQuery = String.format(Locale.US, "noteEditor.commandEnabled(%d, %s);", id, ceCommand.jsQueryCommandEnabled(serializeData()));
            return new CeJavascriptCommand(data, ceCommand, jsQuery, id);
        }

        public CeJavascriptCommand buildStateCommand()
        {
            int id = CommandCounter.counter.getAndIncrement();
            // The page returns the command's state to the app through sendState, paired with the
            // id.
            String jsQuery = String.format(Locale.US, "noteEditor.sendState(%d, %s);", id, ceCommand.jsQueryState(serializeData()));
            return new CeJavascriptCommand(data, ceCommand, jsQuery, id);
        }

        public CeJavascriptCommand buildValueCommand()
        {
            int id = CommandCounter.counter.getAndIncrement();
            // The page returns the command's value to the app through sendData, paired with the
            // id.
            String jsQuery = String.format(Locale.US, "noteEditor.sendData(%d, %s);", id, ceCommand.jsQueryValue(serializeData()));
            return new CeJavascriptCommand(data, ceCommand, jsQuery, id);
        }

        public CommandBuilder setData(Object data)
        {
            // Clearing rawString stops an earlier setRawData from leaving this string unquoted.
            rawString = false;
            this.data = data;
            return this;
        }

        public CommandBuilder setRawData(String data)
        {
            // Marks string data for verbatim insertion; see serializeData.
            rawString = true;
            this.data = data;
            return this;
        }
    }


    /**
     * Each constant carries the command name used inside the page script. Some names repeat:
     * UPDATE_USER_INFO and MN_UPDATE_USER_INFO differ only in page object, because just the latter
     * is a media note command, while pairs such as CREATE_LINK and MIND_MAP_CREATE_LINK produce
     * identical scripts and differ only in whether they are logged as sensitive.
     */
    public enum CeCommand
    {
        ACTIVATE_APP        ("activateapp"),
        ENML                ("enml"),
        RTE_CONTENT         ("rte.content"),
        NOTE                ("note"),
        ENV                 ("env"),
        RTE_CHANGES         ("rte.changes"),
        FIND                ("find"),
        COUNT               ("count"),
        ACCENTUATE          ("accentuate"),
        STATS               ("stats"),
        ACTIVE              ("content.active"),
        DELETE              ("rte.delete"),
        MARGIN              ("margin"),
        SETMARGIN           ("setmargin"),
        ANNOTATE            ("annotate"),
        MERGE_CELLS         ("mergecells"),
        BOLD                ("bold"),
        FONT_NAME           ("fontname"),
        FONT_SIZE           ("fontsize"),
        HIGHLIGHT           ("highlight"),
        SUPERSCRIPT         ("superscript"),
        SUBSCRIPT           ("subscript"),
        STRIKETHROUGH       ("strikethrough"),
        INDENT              ("indent"),
        INSERT_HTML         ("inserthtml"),
        INSERT_HORIZONTAL_RULE("inserthorizontalrule"),
        INSERT_LINE_BREAK   ("insertlinebreak"),
        INSERT_ORDERED_LIST ("insertorderedlist"),
        INSERT_PARAGRAPH    ("insertparagraph"),
        INSERT_TODO         ("inserttodo"),
        INSERT_UNORDERED_LIST("insertunorderedlist"),
        ITALIC              ("italic"),
        OUTDENT             ("outdent"),
        RESOURCES           ("resources"),
        UNDERLINE           ("underline"),
        CREATE_LINK         ("createlink"),
        UN_LINK             ("unlink"),
        COPY                ("copy"),
        CUT                 ("cut"),
        PASTE               ("paste"),
        RTE_INSERT_TEXT     ("rte.inserttext"),
        SIMPLE_TEXT         ("simpletext"),
        FORE_COLOR          ("forecolor"),
        REMOVE_FORMAT       ("removeformat"),
        BLOCK_QUOTE         ("blockquote"),
        CODE_BLOCK          ("codeblock"),
        CODE                ("code"),
        JUSTIFY_RIGHT       ("justifyright"),
        JUSTIFY_LEFT        ("justifyleft"),
        JUSTIFY_FULL        ("justifyfull"),
        JUSTIFY_CENTER      ("justifycenter"),
        REDO                ("content.redo"),
        UNDO                ("content.undo"),
        FOCUS               ("focus"),
        RTE_FOCUS           ("rte.focus"),
        BLUR                ("rte.blur"),
        EDITABLE            ("editable"),
        CRYPT               ("crypt"),
        REFRESH_RICHLINKS   ("richlinks.refresh"),
        AUTH_TOKEN          ("authtoken"),
        OPTION_SELECTED     ("richlinks.optionselected"),
        CACHED_DATA         ("richlinks.cacheddata"),
        CREATE_NEW_DRIVE_LINK ("google-drive.createdrivelink"),
        /**
         * These names are taken from event classes through CeEventKt.messageId instead of
         * literals.
         */
        CREATE_TEMPLATE     (CeEventKt.messageId(CreateTemplateCeEvent.class)),
        CREATE_SUMMARY      (CeEventKt.messageId(CreateSummaryCeEvent.class)),
        RESOLVE_OPTIONS_POPUP(CeEventKt.messageId(OptionsPopupResponse.class)),
        RESOLVE_FORM_DIALOG (CeEventKt.messageId(FormDialogResponse.class)),
        RESOLVE_ACTION_NOTIFICATION(CeEventKt.messageId(ActionNotificationResponse.class)),
        RESOLVE_CONFIRM_ALERT(CeEventKt.messageId(ConfirmAlertResponse.class)),
        HAS_CHANGES         ("changes"),
        RENAME_ATTACHMENT   ("renameattachment"),
        LINE_HEIGHT         ("lineheight"),
        SUPER_NOTE_BlOCK_COPY ("copyblock"),
        SUPER_NOTE_BlOCK_DELETE     ("deleteblock"),
        CODE_BLOCK_LANGUAGE_SELECT  ("languageselect"),
        AUDIO_WAVE_DATA ("audiowavedata"),
        CALL_OUT            ("callout"),
        BOOKMARK            ("bookmark"),
        ONLINE_VIDEO        ("onlinevideo"),
        HEADING             ("heading"),
        INSERT_TODOLIST     ("inserttodolist"),
        DATE                ("date"),
        TASK_TIME_SELECTED  ("timeSelected"),
        DATE_TASK_INFO      ("datetaskinfo"),
        INSERT_TABLE        ("inserttable"),
        DELETE_TABLE        ("deletetable"),
        INSERT_SMART_TABLE  ("insertsmarttable"),
        DELETE_SMART_TABLE  ("deletesmarttable"),
        SMART_TABLE_COLUMN_HEADER_NAME  ("columnheadername"),
        SMART_TABLE_COLUMN_HEADER_BOLD  ("columnheaderbold"),
        SMART_TABLE_COLUMN_HEADER_ITALICS  ("columnheaderitalic"),
        SMART_TABLE_COLUMN_HEADER_UNDERLINE  ("columnheaderunderline"),
        SMART_TABLE_COLUMN_HEADER_STRIKE_THROUGH  ("columnheaderstrikethrough"),
        SMART_TABLE_COLUMN_HEADER_FONT_SIZE  ("columnheaderfontsize"),
        SMART_TABLE_COLUMN_HEADER_FORE_COLOR ("columnheaderforecolor"),
        SMART_TABLE_COLUMN_HEADER_HIGHLIGHT ("columnheaderhighlight"),
        SMART_TABLE_COLUMN_HEADER_TEXT_ALIGN ("columnheadertextalign"),
        SMART_TABLE_COLUMN_HEADER_BACKGROUND_COLOR ("columnheaderbackgroundcolor"),
        SMART_TABLE_DEACTIVE  ("smarttabledeactive"),
        SMART_TABLE_MORE_ACTION ("smarttablemoreaction"),
        SMART_TABLE_TOGGLE_STATISTICS ("smarttablestatistics"),
        PLACE_INSERT_BLOCK  ("placeinsertblock"),
        CONVERT_BLOCK       ("convertblock"),
        UN_SELECT           ("unselect"),
        CONFIRM_AUDIO_MARK       ("confirmaudiomark"),
        RTE_VERSION         ("ixtera"),
        RESTORE_VERSION     ("restore_version"),
        MIND_MAP_INCREASEINDENT("increaseindent"),
        MIND_MAP_DESCREASEINDENT("decreaseindent"),
        MIND_MAP_ADD_SIBLING("addSiblingNode"),
        MIND_MAP_ADD_CHILD  ("addchildnode"),
        MIND_MAP_DELETE_NODE("deletenode"),
        MIND_MAP_UNDO       ("undo"),
        MIND_MAP_REDO       ("redo"),
        MIND_MAP_EXPORT_AS_IMAGE("exportimage"),
        MIND_MAP_ROOT_NODE_TEXT("rootnodetitle"),
        MIND_MAP_SWITCH_MODE("switchmode"),
        MIND_MAP_SWITCH_THEME("switchtheme"),
        MIND_MAP_ACCOUNT_TYPE("userlevelchanged"),
        MIND_MAP_UNLINK     ("unlink"),
        MIND_MAP_CREATE_LINK("createlink"),
        MIND_MAP_EDIT_NODE  ("editnode"),
        MIND_MAP_COPY_NODE  ("copy"),
        MIND_MAP_CUT_NODE   ("cutnode"),
        MIND_MAP_PASTE_NODE ("paste"),
        MIND_MAP_OPEN_NODE_ICON   ("opennodeiconselector"),
        MIND_MAP_EDIT_NODE_ICON ("editnodeicon"),
        MIND_MAP_DEL_NODE_ICON ("deletenodeicon"),
        MIND_MAP_ALIGN_NODE ("editnodeblock"),
        MIND_MAP_STYLE_NODE("editnodemark"),
        MIND_MAP_NODE_TYPE("editnodetype"),
        MIND_MAP_NODE_FINISHED ("editfinished"),
        MIND_MAP_INSERT_SUMMARY("insertSummary"),
        MIND_MAP_INSERT_REMARK  ("editnoderemark"),
        MIND_MAP_MODE   ("mode"),
        MIND_MAP_SET_RESOURCES_BASE_URLLIST   ("setResourcesBaseUrlList"),
        START_SET_TEXT_COLOR("startsettextcolor"),
        QUERY_MIND_MAP_BLOCK_EDITOR_MODULE ("mindmapmodule"),
        SET_CLOUD_FONT_INFO  ("setFontsInfo"),
        UPDATE_USER_INFO  ("updateUserInfo"),
        HIDE_SMART_TABLE_MENU("hidesmarttablemenu"),
        SNAPSHOT_START        ("snapshotStart"),
        SNAPSHOT_FINISH       ("snapshotFinish"),
        DARK_MODE             ("darkmode"),
        MATH_BLOCK            ("mathblock"),
        LATEX_SETUP           ("setup"),
        LATEX_INPUT           ("latex"),
        LATEX_INSERT          ("insert"),
        SET_SELECTIONAT_END ("setselectionatend"),
        YSELECTION("ySelection"),
        ADDTHREAD("addThread"),
        REPLYTHREAD ("replyThread"),
        GETTHREADLIST ("getThreadList"),
        GETTHREAD("getThread"),
        RESOLVETHREAD ("resolveThread"),
        REOPENTHREAD("reOpenThread"),
        DELETETHERAD("deleteThread"),
        DELETECOMMENT("deleteComment"),
        EDITCOMMENT  ("editComment"),
        SCROLLTOTHREADBLOCK  ("scrollToThreadBlock"),
        THREADCOUNT  ("threadCount"),
        THREADSTATE  ("threadState"),
        UPDATE_PAGENUM("updatepagenum"),
        UPDATE_BOOKINFO("setbookcover"),
        SCREENSHOT_MODE ("screenshotmode"),
        CYRILIN      ("cyrilin"),
        SCROLL_TO_BOTTOM("scrolleditortobottom"),
        AI_MENU("aiMenu"),
        AI_WRITE_RESULT ("aiWriteResult"),
        AI_INSERT_RESULT ("aiInsertResult"),
        AI_CONTINUE ("aiContinue"),
        AI_STOP  ("aiStop"),
        AI_REQUEST ("aiRequest"),
        AI_REQUEST_PARAMS ("aiRequestParams"),
        AI_CLIENT_ENABLE ("aiClientEnable"),
        AI      ("ai"),
        TITLE   ("title"),
        BLUR_PESO   ("blur"),
        AI_CONFIG("ai_config"),
        INSERT_LINE ("insertLine"),
        CANCEL_EDITING("cancelediting"),
        HEADING_STATE("headingState"),
        PRINT_MODE     ("printmode"),
        CODE_BLOCK_COPY     ("copyCodeBlock"),
        CODE_BLOCK_DELETE  ("deleteblock"),
        CODE_BLOCK_CONVERT  ("convertblock"),
        CODE_BLOCK_SETTING   ("codeblockSetting"),
        INSERT_EMPTY_BLOCK_TO_TOP ("insertEmptyBlockToTop"),
        SHOW_NOTE_DIR         ("tablecontent"),
        DISPLAY_COUNTER ("displayCounter"),
        // Media note commands starts
        SETUP_MEDIA_PAGE           ("setupMediaPage"),
        SET_MEDIA_DATA             ("setMediaData"),
        SET_ORIGINAL_CONTENT_DATA  ("setOriginalContentData"),
        START_EDITING              ("startEditing"),
        END_EDITING                ("endEditing"),
        BACKWARD                   ("backward"),
        SET_PROTECTED_RESOURCES    ("setProtectedResources"),
        STATUS_CHANGE              ("statusChange"),
        DARK_MODE_ENABLED          ("darkmodeEnabled"),
        DARK_MODE_DISABLED         ("darkmodeDisabled"),
        LANG                       ("lang"),
        MN_UPDATE_USER_INFO        ("updateUserInfo");

        /**
         * The name placed in single quotes as the first script argument and used as the key in
         * isOn.
         */
        private final String jsCommandName;

        /**
         * Enum static fields are initialized after all constants, so the constants can be
         * referenced here; the double-brace form fills an anonymous HashSet before it is wrapped
         * read-only.
         */
        private static final Set<CeCommand> SENSITIVE_COMMANDS = Collections.unmodifiableSet( new HashSet<CeCommand>() {{
            add(CeCommand.AUTH_TOKEN);
            add(CeCommand.CACHED_DATA);
            add(CeCommand.CREATE_LINK);
            add(CeCommand.RTE_CONTENT);
            add(CeCommand.CREATE_NEW_DRIVE_LINK);
            add(CeCommand.CRYPT);
            add(CeCommand.PASTE);
            add(CeCommand.RTE_INSERT_TEXT);
            add(CeCommand.SIMPLE_TEXT);
            add(CeCommand.INSERT_HTML);
            add(CeCommand.ACCENTUATE);
            add(CeCommand.NOTE);
            add(CeCommand.ENML);
            add(CeCommand.FIND);
        }});

        /**
         * Membership here switches the script's page object from "EN" to "MP".
         */
        private static final Set<CeCommand> MEDIA_NOTE_COMMANDS = Collections.unmodifiableSet( new HashSet<CeCommand>() {{
            add(CeCommand.SETUP_MEDIA_PAGE);
            add(CeCommand.SET_MEDIA_DATA);
            add(CeCommand.SET_ORIGINAL_CONTENT_DATA);
            add(CeCommand.START_EDITING);
            add(CeCommand.END_EDITING);
            add(CeCommand.BACKWARD);
            add(CeCommand.SET_PROTECTED_RESOURCES);
            add(CeCommand.STATUS_CHANGE);
            add(CeCommand.DARK_MODE_ENABLED);
            add(CeCommand.DARK_MODE_DISABLED);
            add(CeCommand.LANG);
            add(CeCommand.MN_UPDATE_USER_INFO);
        }});

        /**
         * Lets isSensitive exempt RTE_CONTENT when the account feature is enabled.
         */
        private static final Set<CeCommand> RTE_CONTENT_ONLY_COMMANDS = Collections.unmodifiableSet( new HashSet<CeCommand>() {{
            add(CeCommand.RTE_CONTENT);
        }});

        private CeCommand(String commandName)
        {
            jsCommandName = commandName;
        }

        public boolean isSensitive()
        {
            // RTE_CONTENT with the feature enabled gives true && (false || false) = false, so it
            // is not sensitive; with it disabled it is. Every other member of SENSITIVE_COMMANDS
            // stays sensitive whatever the flag, and every non-member gives false.
            return SENSITIVE_COMMANDS.contains(this) && (!AccountUtils.features().isEnabled() || !RTE_CONTENT_ONLY_COMMANDS.contains(this));
        }

        public boolean isMediaNoteCommand()
        {
            return MEDIA_NOTE_COMMANDS.contains(this);
        }

        private String buildScript(String method, String argument) {
            // Media note commands go to "MP" and all others to "EN".
            String base = isMediaNoteCommand() ? "MP" : "EN";
            if (argument == null) {
                // With no argument BOLD gives EN.execCommand('bold'); with argument 3 FONT_SIZE
                // gives EN.execCommand('fontsize', 3), where the argument is inserted as already
                // serialized.
                return String.format(Locale.US, base + ".%s('%s')", method, jsCommandName);
            } else {
                return String.format(Locale.US, base + ".%s('%s', %s)", method, jsCommandName, argument);
            }
        }

        /**
         * The four wrappers differ only in the page method called.
         */
        String jsExec(String param)             { return buildScript("execCommand", param);}
        String jsQueryCommandEnabled(String p)  { return buildScript("queryCommandEnabled", p);}
        String jsQueryValue(String p)           { return buildScript("queryCommandValue", p);}
        String jsQueryState(String p)           { return buildScript("queryCommandState", p);}


        public boolean isOn(@NonNull JSONObject stateDataMap) throws JSONException
        {
            // A command absent from the map counts as on; when present, optBoolean yields true
            // only for boolean true or the string "true", so {} gives true, {"bold":false} gives
            // false and {"bold":"yes"} gives false.
            return !stateDataMap.has(jsCommandName) || stateDataMap.optBoolean(jsCommandName);
        }


        /**
         * Returns the page names in array order, duplicates kept.
         */
        public static List<String> Convert2CommandList(@NonNull CeCommand[] commands)
        {
            List<String> result = new ArrayList<>();
            for (CeCommand command : commands) {
                result.add(command.jsCommandName);
            }
            return result;
        }

        /**
         * Same names as a JSON array string, so {BOLD, ITALIC} gives ["bold","italic"].
         */
        public static String toCommandList(@NonNull CeCommand[] commands)
        {
            JSONArray result = new JSONArray();
            for (CeCommand command : commands) {
                result.put(command.jsCommandName);
            }
            return result.toString();
        }
    }


    /**
     * Only the builders create instances, each with the id already written into the script.
     */
    protected CeJavascriptCommand(Object data, CeCommand ceCommand, String jsCommand, int id)
    {
        super(jsCommand, id);
        this.ceCommand = ceCommand;
        this.data = data;
    }
}
